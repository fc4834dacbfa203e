/*
 * Declares two private native methods and a nested callback interface.
 */
package com.vivo.unionsdk.sec.core;

final class Ruler {
    private static native void m2();

    private static native void m1(float scale);

    private interface Callback2 {
        void run();
    }
}
