/*
 * Holds one reflective call: method name, parameter types, arguments, and whether its return value
 * becomes the next target; null arrays become empty ones.
 */
package com.vivo.unionsdk.sec.core.reflect;

public class MethodCall {
    public final String name;
    public final Class<?>[] paramTypes;
    public final Object[] args;
    public final boolean setTargetToReturn;

    public MethodCall(String name,Class<?>[] paramTypes,Object[] args,boolean setTargetToReturn) {
        this.name=name; this.paramTypes = paramTypes == null ? new Class<?>[0] : paramTypes; this.args = args == null ? new Object[0] : args; this.setTargetToReturn = setTargetToReturn;
    }
}
