// Stand-in for the speech cloud SDK's SpeechUtility, whose jar can't be had here.
package com.iflytek.cloud;

import android.content.Context;

/** The SDK's set-up: keeps the appid that recognizers and synthesizers created later need. */
public class SpeechUtility {

    static String appId;

    /** Reads comma-separated key=value pairs, such as "appid=abc". */
    public static SpeechUtility createUtility(Context context, String params) {
        appId = null;
        for (String pair : params.split(",")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2 && keyValue[0].trim().equals("appid")) {
                appId = keyValue[1].trim();
            }
        }
        return new SpeechUtility();
    }
}
