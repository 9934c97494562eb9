package app.reflect2;

import java.lang.reflect.Method;

/**
 * Holds a getter and a setter method as given; neither is checked for null.
 */
public final class MethodPair {
    public final Method getter;
    public final Method setter;

    public MethodPair(Method method, Method method2) {
        this.getter = method;
        this.setter = method2;
    }
}
