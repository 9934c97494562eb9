package app.reflect2;

import names.Name;

import model.Element;

/**
 * Element pairing a raw Class object with the name it came from.
 */
public final class ClassElement extends ElementBase implements Element {
    public final Class type;

    public ClassElement(Name source, Class cls) {
        super(source);
        this.type = cls;
    }
}
