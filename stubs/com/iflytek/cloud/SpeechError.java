// Stand-in for the speech cloud SDK's SpeechError, whose jar can't be had here.
package com.iflytek.cloud;

/** Why a session ended without its result. */
public class SpeechError {

    private final int code;
    private final String description;

    public SpeechError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorDescription() {
        return description;
    }
}
