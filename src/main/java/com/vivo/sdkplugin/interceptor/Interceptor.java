/*
 * One chain step: intercept receives the chain and may call proceed to continue.
 */
package com.vivo.sdkplugin.interceptor;

public interface Interceptor<T extends Interceptor.InterceptorChain> {
    void intercept(T chain);

    public interface InterceptorChain {
        void proceed();
    }
}
