package app.reflect2;

import model.Node;

/**
 * Empty abstract base; subclasses supply the whole Node implementation.
 */
public abstract class ReflectBase implements Node {
}
