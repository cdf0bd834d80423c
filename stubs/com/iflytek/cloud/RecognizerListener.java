// Stand-in for the speech cloud SDK's RecognizerListener, whose jar can't be had here.
package com.iflytek.cloud;

import android.os.Bundle;

/** Told what a dictation session hears, on the main looper. */
public interface RecognizerListener {
    void onVolumeChanged(int volume, byte[] data);

    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onResult(RecognizerResult result, boolean isLast);

    void onError(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
