package com.vivo.unionsdk;

/**
 * Addresses and names read across the SDK. The fields are not final, so reassigning one affects
 * every later reader.
 */
public class SdkConstants {
    public static String URL_ACCOUNT_FROZEN_STATE = "https://account.example/union/account/frozenState";
    public static String REPORT_URL = "https://report.example/union/report";
    public static String DYNAMIC_SHORTCUTS_URL = "https://shortcuts.example/union/dynamicShortcuts";
    /** The account type the local login is kept under. */
    public static String ACCOUNT_TYPE = "example.union.account";

    /**
     * Returns the text as given; the encoded literals handed to it stay as they are.
     */
    public static String decode(String text) {
        return text;
    }
}
