package app.reflect;

import java.lang.reflect.Member;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import state.BaseState;

import internal.ListBuilder;

import collections.ArrayUtils;

import collections.ListFactory;

public abstract class AbstractReflectMember implements ReflectMember {
    public final Member member;
    public final Type returnType;
    public final List parameterTypes;
    public final Class ownerClass;

    /**
     * With a non-null ownerClass the list has one extra leading entry. For example, two declared
     * types yield three entries with the owner at index 0.
     */
    public AbstractReflectMember(Member member, Type returnType, Class ownerClass, Type[] parameterTypes) {
        List list;
        this.member = member;
        this.returnType = returnType;
        this.ownerClass = ownerClass;
        if (ownerClass != null) {
            // the owner class comes first, followed by the declared parameter types
            ListBuilder builder = new ListBuilder(2);
            builder.add(ownerClass);
            builder.addSpread(parameterTypes);
            ArrayList items = (ArrayList) builder.list;
            list = ArrayUtils.listOf(items.toArray(new Type[items.size()]));
        } else {
            list = ListFactory.toList(parameterTypes);
        }
        this.parameterTypes = list;
    }

    @Override
    public final List getParameterTypes() {
        return this.parameterTypes;
    }

    @Override
    public final Member getMember() {
        return this.member;
    }

    public void invokeWithArgs(Object[] args) {
        // The base version only passes the arguments to BaseState.checkArguments.
        BaseState.checkArguments(this, args);
    }

    public final void checkReceiver(Object receiver) {
        // Null always fails. Instances of subclasses of the declaring class pass.
        if (receiver == null || !this.member.getDeclaringClass().isInstance(receiver)) {
            throw new IllegalArgumentException("An object member requires the object instance passed as the first argument.");
        }
    }

    @Override // app.reflect.ReflectMember
    public final Type getReturnType() {
        return this.returnType;
    }
}
