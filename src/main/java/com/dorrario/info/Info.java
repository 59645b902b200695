package com.dorrario.info;

/**
 * Fields are static and not final, so any code can reassign them at runtime.
 */
public class Info {

    // Station Name
    public static String StationName = "Example Radio";

    // Radio Station URL
    public static String StationURL = "http://stream.example";

    // Webview URL (note: include http://)
    public static String WebviewURL = "http://radio-station.example";

    // Google Play Link for Your App
    public static String GooglePlayURL = "https://play.google.com/store/apps/details?id=com.dorrario";
    public static String EmailSubject = "From Android App";
    public static String EmailId = "mail@radio-station.example";
    public static String MobileNo = "+15550100";
    public static String metaDataNoti = "avoid bid'ah \u00b7 follow truth";


}
