package app.reflect2;

import names.Name;

import model.Element;

/**
 * Common base that keeps the source name for every element kind.
 */
public abstract class ElementBase implements Element {
    public final Name source;

    public ElementBase(Name source) {
        this.source = source;
    }
}
