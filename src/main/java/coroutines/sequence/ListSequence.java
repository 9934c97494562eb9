package coroutines.sequence;

import java.util.List;
import L1.Source;

public final class ListSequence extends ListAdapter {
    public final Source source;

    public ListSequence(List list, Source source) {
        // The same source goes to the cursor holder and the public field.
        super(list, new CursorHolder(1, source));
        this.source = source;
    }
}
