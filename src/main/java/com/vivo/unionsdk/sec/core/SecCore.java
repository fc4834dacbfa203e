package com.vivo.unionsdk.sec.core;

/**
 * Types shared by the security core: its checks, their records and the loader of its native
 * library (see BuildVersion.libraryLoader).
 */
public final class SecCore {

    /**
     * A holder for nested types only; the private constructor keeps it from being made.
     */
    private SecCore() {
    }

    /**
     * A check the core runs; handed to SecCoreCallback when it starts and ends.
     */
    public static class CheckItem {
    }

    /**
     * The outcome of a check, wrapped by SecCoreCallback.CheckRecordWrapper.
     */
    public static class CheckRecord {
    }

    /**
     * Loads the native library the core's native methods (Ruler) need.
     */
    public interface LibraryLoader {
        /**
         * Must run before any native method of the core is called.
         */
        void load();
    }
}
