// Part of the stand-in for the speech cloud SDK, whose jar and cloud can't be had here.
package com.iflytek.cloud;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;

/** What the recognizer and the synthesizer share: parameters, the appid check, the main looper. */
abstract class SpeechEngine {

    final Handler handler = new Handler(Looper.getMainLooper());
    final HashMap<String, String> params = new HashMap<>();
    /** 0, or 21001 when createUtility had no appid: every session then ends in that error. */
    final int initCode;

    SpeechEngine(InitListener listener) {
        initCode = SpeechUtility.appId == null || SpeechUtility.appId.isEmpty() ? 21001 : 0;
        handler.post(() -> listener.onInit(initCode));
    }

    /** Keeps the value; PARAMS with null clears them all. */
    public void setParameter(String key, String value) {
        if (key.equals(SpeechConstant.PARAMS) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
    }

    /** The error that a session starts with, or null when it may run. */
    SpeechError noAppId() {
        return initCode == 0 ? null : new SpeechError(initCode, "no appid");
    }

    /** Runs a step of the current session after delay ms of main-looper time. */
    void post(long delay, Runnable step) {
        handler.postAtTime(step, this, SystemClock.uptimeMillis() + delay);
    }

    /** Ends the current session: none of its steps runs any more. */
    void end() {
        handler.removeCallbacksAndMessages(this);
    }
}
