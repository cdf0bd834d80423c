// Stand-in for the speech cloud SDK's RecognizerResult, whose jar can't be had here.
package com.iflytek.cloud;

/** One piece of what the recognizer heard, as JSON text. */
public class RecognizerResult {

    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
