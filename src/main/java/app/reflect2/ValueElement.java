package app.reflect2;

import names.Name;

import model.Element;

/**
 * Element pairing any object, stored by reference, with its source name.
 */
public final class ValueElement extends ElementBase implements Element {
    public final Object value;

    public ValueElement(Name source, Object obj) {
        super(source);
        this.value = obj;
    }
}
