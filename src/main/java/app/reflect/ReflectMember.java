package app.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Type;
import java.util.List;

public interface ReflectMember {
    Member getMember();

    Type getReturnType();

    List getParameterTypes();

    /**
     * call may throw the reflective access, instantiation and invocation exceptions.
     */
    Object call(Object[] args) throws IllegalAccessException, InstantiationException, InvocationTargetException;
}
