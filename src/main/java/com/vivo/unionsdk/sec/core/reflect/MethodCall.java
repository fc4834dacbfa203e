package com.vivo.unionsdk.sec.core.reflect;

public class MethodCall {
    public final String name;
    public final Class<?>[] paramTypes;
    public final Object[] args;
    public final boolean setTargetToReturn;

    public MethodCall(String n,Class<?>[] pt,Object[] a,boolean s) {
        // Null type and argument arrays become empty arrays, so a no-argument call is found and
        // invoked without extra null checks.
        name=n; paramTypes = pt == null ? new Class<?>[0] : pt; args = a == null ? new Object[0] : a; setTargetToReturn = s;
    }
}
