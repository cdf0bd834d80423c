// Stand-in for the speech cloud SDK's InitListener, whose jar can't be had here.
package com.iflytek.cloud;

/** Told the init code of a new recognizer or synthesizer: 0 when it is ready. */
public interface InitListener {
    void onInit(int code);
}
