package app.reflect2;

import names.Name;

import model.Element;

/**
 * Element pairing a single enum constant with the name it came from.
 */
public final class EnumElement extends ElementBase implements Element {
    public final Enum enumValue;

    public EnumElement(Name source, Enum enumValue) {
        super(source);
        this.enumValue = enumValue;
    }
}
