// Stand-in for the speech cloud SDK's SynthesizerListener, whose jar can't be had here.
package com.iflytek.cloud;

import android.os.Bundle;

/** Told how a synthesis session goes, on the main looper. */
public interface SynthesizerListener {
    void onSpeakBegin();

    void onBufferProgress(int percent, int beginPos, int endPos, String info);

    void onSpeakPaused();

    void onSpeakResumed();

    void onSpeakProgress(int percent, int beginPos, int endPos);

    void onCompleted(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
