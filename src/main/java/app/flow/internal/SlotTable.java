package app.flow.internal;

import app.flow.SlotHolder;

/**
 * Fields are public and unguarded, so callers must keep size and head consistent with slots.
 */
public abstract class SlotTable {
    public SlotHolder[] slots;
    public int size;
    public int head;
}
