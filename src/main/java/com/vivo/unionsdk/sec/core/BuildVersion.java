/*
 * Keeps process-wide static state: boolean flags, an effective SDK level, and a loader whose
 * load() pulls in the native library via System.loadLibrary.
 */
package com.vivo.unionsdk.sec.core;

import android.os.Build;

import java.util.Locale;

public final class BuildVersion {
    public static boolean optionA;
    public static boolean optionB;
    public static boolean optionC;
    public static boolean optionD;
    public static boolean optionE;
    /**
     * Only optionF and optionG default to true.
     */
    public static boolean optionF = true;
    public static boolean optionG = true;

    /**
     * Release builds report codename REL and never match; previews compare case-folded codenames
     * lexicographically, so any codename sorting at or after the candidate counts.
     */
    private static boolean isCodenameAtLeast(String candidate) {
        String codename = Build.VERSION.CODENAME.toUpperCase(Locale.ROOT);
        if ("REL".equals(codename)) {
            return false;
        }
        return codename.compareTo(candidate.toUpperCase(Locale.ROOT)) >= 0;
    }

    public static SecCore.LibraryLoader libraryLoader;

    public static int sdkLevel = Build.VERSION.SDK_INT;

    static {
        // A VanillaIceCream preview build still reports SDK 34; treat it as 35
        if (sdkLevel == 34 && isCodenameAtLeast("VanillaIceCream")) {
            sdkLevel = 35;
        }
        libraryLoader = new SecCore.LibraryLoader() {
            @Override
            public void load() {
                System.loadLibrary("vivo_account_sdk");
            }
        };
    }
}
