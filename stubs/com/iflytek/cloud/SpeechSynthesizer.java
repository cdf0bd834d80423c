// Stand-in for the speech cloud SDK's SpeechSynthesizer, whose jar and cloud can't be had here.
package com.iflytek.cloud;

import android.content.Context;
import android.os.SystemClock;

/**
 * Speaks text as tone speech (see ToneSpeech), written to TTS_AUDIO_PATH with the VOICE_NAME
 * named in it. A unit takes 200 ms of main-looper time.
 */
public class SpeechSynthesizer extends SpeechEngine {

    private static final long UNIT_MS = 200;

    private SynthesizerListener listener;
    private int unit;
    private int units;
    /** Uptime at which the current unit ends; 0 when not speaking. */
    private long due;
    /** While paused, the ms left of the current unit; else -1. */
    private long left = -1;
    private final Runnable tick = this::tick;

    private SpeechSynthesizer(InitListener listener) {
        super(listener);
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        return new SpeechSynthesizer(listener);
    }

    /**
     * Returns nothing here, while the SDK's startSpeaking returns an int error code. In this stub
     * failures come only through onCompleted.
     */
    public void startSpeaking(String text, SynthesizerListener listener) {
        stopSpeaking();
        this.listener = listener;
        SpeechError error = noAppId();
        if (error == null && (text == null || text.isEmpty())) {
            error = new SpeechError(20009, "empty text");
        }
        if (error != null) {
            SpeechError ended = error;
            post(0, () -> listener.onCompleted(ended));
            return;
        }
        int n = text.length();
        for (int i = 0; i < n; i++) {
            int begin = i;
            post(0, () -> listener.onBufferProgress((begin + 1) * 100 / n, begin, begin + 1, null));
        }
        // Unlike the SDK, nothing is played. The tone speech is only written to the file, and
        // progress follows the main-looper clock.
        ToneSpeech.write(params.get(SpeechConstant.TTS_AUDIO_PATH), ToneSpeech.encode(text),
                params.get(SpeechConstant.VOICE_NAME));
        post(0, listener::onSpeakBegin);
        unit = 0;
        units = n;
        schedule(UNIT_MS);
    }

    private void schedule(long ms) {
        due = SystemClock.uptimeMillis() + ms;
        post(ms, tick);
    }

    private void tick() {
        listener.onSpeakProgress((unit + 1) * 100 / units, unit, unit + 1);
        if (++unit < units) {
            schedule(UNIT_MS);
        } else {
            due = 0;
            listener.onCompleted(null);
        }
    }

    /** While speaking: the clock stops. */
    public void pauseSpeaking() {
        if (due != 0 && left < 0) {
            left = due - SystemClock.uptimeMillis();
            handler.removeCallbacks(tick);
            post(0, listener::onSpeakPaused);
        }
    }

    /** While paused: the clock goes on. */
    public void resumeSpeaking() {
        if (left >= 0) {
            post(0, listener::onSpeakResumed);
            schedule(left);
            left = -1;
        }
    }

    public void stopSpeaking() {
        end();
        due = 0;
        left = -1;
    }

    public void destroy() {
        stopSpeaking();
    }
}
