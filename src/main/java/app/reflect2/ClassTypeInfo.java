package app.reflect2;

import java.lang.reflect.Type;
import java.util.Collection;

import collections.EmptyValues;

import model.TypeInfo;

public final class ClassTypeInfo extends TypeBase implements TypeInfo {
    public final Class rawClass;

    public ClassTypeInfo(Class cls) {
        this.rawClass = cls;
    }

    /**
     * Always the shared empty list, whatever class this wraps, so no annotations are ever
     * reported.
     */
    @Override
    public final Collection getAnnotations() {
        return EmptyValues.LIST;
    }

    @Override
    public final Type getRawClass() {
        return this.rawClass;
    }
}
