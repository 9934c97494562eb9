package app.reflect2;

import java.lang.annotation.Annotation;

import names.Name;

import model.Element;

/**
 * Element pairing one annotation instance with the name it came from.
 */
public final class AnnotationElement extends ElementBase implements Element {
    public final Annotation annotation;

    public AnnotationElement(Name source, Annotation annotation) {
        super(source);
        this.annotation = annotation;
    }
}
