package app.reflect;

import java.lang.reflect.Field;

/**
 * Adds nothing to FieldAccessMember except implementing BoundMember. forceAccess passes through
 * unchanged.
 */
public final class FieldMember extends FieldAccessMember implements BoundMember {
    public FieldMember(Field field, boolean forceAccess) {
        super(field, forceAccess);
    }
}
