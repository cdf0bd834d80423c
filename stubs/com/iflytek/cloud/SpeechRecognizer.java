// Stand-in for the speech cloud SDK's SpeechRecognizer, whose jar and cloud can't be had here.
package com.iflytek.cloud;

import android.content.Context;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Hears tone speech (see ToneSpeech) from the WAV file named by the system property "mic" (silence
 * when unset, and after its end), a 40 ms frame at a time of main-looper time.
 */
public class SpeechRecognizer extends SpeechEngine {

    private static final long FRAME_MS = 40;

    private RecognizerListener listener;
    private short[] mic;
    /** Samples taken from the microphone in this session. */
    private int read;
    private boolean listening;
    private boolean speech;
    /** Ms of silence since the last speech frame. */
    private long quiet;

    private SpeechRecognizer(InitListener listener) {
        super(listener);
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        return new SpeechRecognizer(listener);
    }

    /**
     * Returns nothing here, while the SDK's startListening returns an int error code. In this stub
     * every failure comes only through onError.
     */
    public void startListening(RecognizerListener listener) {
        end();
        this.listener = listener;
        SpeechError error = noAppId();
        if (error == null && !Arrays.asList("zh_cn", "en_us").contains(params.get(SpeechConstant.LANGUAGE))) {
            error = new SpeechError(10109, "language not served");
        }
        if (error != null) {
            SpeechError ended = error;
            listening = false;
            post(0, () -> listener.onError(ended));
            return;
        }
        // The SDK records from the device microphone. This stub instead takes samples from the WAV
        // named by the mic property.
        String path = System.getProperty("mic");
        mic = path == null ? new short[0] : ToneSpeech.read(path);
        read = 0;
        speech = false;
        quiet = 0;
        listening = true;
        post(FRAME_MS, this::frame);
    }

    private void frame() {
        byte[] data = new byte[2 * ToneSpeech.TONE];
        double sum = 0;
        for (int i = 0; i < ToneSpeech.TONE; i++, read++) {
            short sample = read < mic.length ? mic[read] : 0;
            sum += sample * sample;
            data[2 * i] = (byte) sample;
            data[2 * i + 1] = (byte) (sample >> 8);
        }
        int rms = (int) Math.sqrt(sum / ToneSpeech.TONE);
        listener.onVolumeChanged(Math.min(30, rms / 256), data);
        if (rms >= 500) {
            quiet = 0;
            if (!speech) {
                speech = true;
                listener.onBeginOfSpeech();
            }
        } else {
            quiet += FRAME_MS;
        }
        if (!speech && read * 1000L / ToneSpeech.RATE >= Long.parseLong(params.get(SpeechConstant.VAD_BOS))) {
            listening = false;
            listener.onError(new SpeechError(10118, "no speech heard"));
        } else if (speech && quiet >= Long.parseLong(params.get(SpeechConstant.VAD_EOS))) {
            listening = false;
            finish();
        } else {
            post(FRAME_MS, this::frame);
        }
    }

    /** Writes what was heard to ASR_AUDIO_PATH and gives what it decodes, a result a unit. */
    private void finish() {
        listener.onEndOfSpeech();
        short[] heard = Arrays.copyOf(mic, read);
        ToneSpeech.write(params.get(SpeechConstant.ASR_AUDIO_PATH), heard, null);
        String text = ToneSpeech.decode(heard);
        if (text.isEmpty()) {
            listener.onError(new SpeechError(10118, "no speech heard"));
        }
        for (int k = 1; k <= text.length(); k++) {
            boolean last = k == text.length();
            listener.onResult(new RecognizerResult("{\"sn\":" + k + ",\"ls\":" + last + ",\"ws\":[{\"cw\":[{\"w\":"
                    + JSONObject.quote(text.substring(k - 1, k)) + "}]}]}"), last);
        }
    }

    /** While listening: ends the session as at the end of speech. */
    public void stopListening() {
        if (listening) {
            end();
            listening = false;
            post(0, this::finish);
        }
    }

    public void destroy() {
        end();
        listening = false;
    }
}
