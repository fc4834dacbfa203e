/*
 * Holds the app's static settings: display name, registration number, company contact, channel,
 * privacy page and four ad placement ids. The fields are public and not final, so any code can
 * reassign them.
 */
package com.game.iesdk;

/** The app's ids and texts. */
public class Constant {
    public static String SoftName = "Game";
    public static String SoftNum = "2024SR000000";
    public static String CompanyName = "company";
    public static String CompanyEmail = "support@company.example";
    public static String Channel = "official";
    public static String PrivacyUrl = "https://privacy.example/";
    public static String InterstitialtId = "0000000000000000000000000000000a";
    public static String RewardId = "0000000000000000000000000000000b";
    public static String BannerId = "0000000000000000000000000000000c";
    public static String NativeId = "0000000000000000000000000000000d";
}
