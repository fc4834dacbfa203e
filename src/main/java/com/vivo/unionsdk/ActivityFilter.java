package com.vivo.unionsdk;

/**
 * Tells the game's activities from the SDK's own pages, which do not count as the game's screen.
 */
public class ActivityFilter {
    /**
     * The trailing dots keep a game package that merely begins with these names from being taken
     * for the SDK.
     */
    private static final String[] SDK_PACKAGES = {"com.vivo.unionsdk.", "com.vivo.sdkplugin."};

    /**
     * True for an activity class of the game; false for the SDK's own activities and for classes
     * with no canonical name.
     */
    public static boolean accept(String className) {
        if (className == null) {
            return false;
        }
        for (String pkg : SDK_PACKAGES) {
            if (className.startsWith(pkg)) {
                return false;
            }
        }
        return true;
    }
}
