// Part of the stand-in for the speech cloud SDK, whose jar and cloud can't be had here: "tone
// speech", the audio that its synthesizer writes and its recognizer reads back.
package com.iflytek.cloud;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Each UTF-16 unit of a text is its four hex digits, most significant first, each a 40 ms sine of
 * 600 + 100 x digit Hz, then 40 ms of silence. WAV, PCM 16-bit, mono, 16000 Hz.
 */
final class ToneSpeech {

    static final int RATE = 16000;
    /** Samples of one tone (40 ms) and of one unit (200 ms). */
    static final int TONE = 640;
    static final int UNIT = 5 * TONE;

    private ToneSpeech() {
    }

    static short[] encode(String text) {
        short[] samples = new short[text.length() * UNIT];
        for (int unit = 0; unit < text.length(); unit++) {
            for (int d = 0; d < 4; d++) {
                int digit = text.charAt(unit) >> (12 - 4 * d) & 0xF;
                for (int i = 0; i < TONE; i++) {
                    samples[unit * UNIT + d * TONE + i] =
                            (short) Math.round(8000 * Math.sin(2 * Math.PI * hz(digit) * i / RATE));
                }
            }
        }
        return samples;
    }

    /** From each onset, four tones make one unit; the next onset is looked for past them. */
    static String decode(short[] samples) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; ; i += 4 * TONE) {
            while (i < samples.length && Math.abs(samples[i]) < 1000) {
                i++;
            }
            if (i >= samples.length) {
                return text.toString();
            }
            int unit = 0;
            for (int d = 0; d < 4; d++) {
                unit = unit << 4 | loudest(samples, i + d * TONE);
            }
            text.append((char) unit);
        }
    }

    private static int hz(int digit) {
        return 600 + 100 * digit;
    }

    /** The digit whose tone has the greatest Goertzel power in the window from {@code from}. */
    private static int loudest(short[] samples, int from) {
        int best = 0;
        double bestPower = -1;
        for (int digit = 0; digit < 16; digit++) {
            double coeff = 2 * Math.cos(2 * Math.PI * hz(digit) / RATE);
            double s1 = 0;
            double s2 = 0;
            for (int j = from; j < from + TONE; j++) {
                double s0 = (j < samples.length ? samples[j] : 0) + coeff * s1 - s2;
                s2 = s1;
                s1 = s0;
            }
            double power = s1 * s1 + s2 * s2 - coeff * s1 * s2;
            if (power > bestPower) {
                bestPower = power;
                best = digit;
            }
        }
        return best;
    }

    /** Writes a WAV file, folders made; a non-null artist is named in a LIST/INFO IART chunk. */
    static void write(String path, short[] samples, String artist) {
        byte[] name = artist == null ? null : (artist + "\0").getBytes(StandardCharsets.UTF_8);
        int list = name == null ? 0 : 20 + (name.length + 1) / 2 * 2;
        ByteBuffer wav = ByteBuffer.allocate(44 + list + 2 * samples.length).order(ByteOrder.LITTLE_ENDIAN);
        wav.put(ascii("RIFF")).putInt(wav.capacity() - 8).put(ascii("WAVEfmt ")).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(2 * RATE)
                .putShort((short) 2).putShort((short) 16);
        if (name != null) {
            wav.put(ascii("LIST")).putInt(list - 8).put(ascii("INFOIART")).putInt(name.length)
                    .put(Arrays.copyOf(name, list - 20));
        }
        wav.put(ascii("data")).putInt(2 * samples.length).asShortBuffer().put(samples);
        File file = new File(path);
        file.getParentFile().mkdirs();
        try {
            Files.write(file.toPath(), wav.array());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The samples of a WAV file's data chunk; other chunks are skipped. */
    static short[] read(String path) {
        ByteBuffer wav;
        try {
            wav = ByteBuffer.wrap(Files.readAllBytes(new File(path).toPath())).order(ByteOrder.LITTLE_ENDIAN);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        wav.position(12);
        while (true) {
            byte[] id = new byte[4];
            wav.get(id);
            int size = wav.getInt();
            if (Arrays.equals(id, ascii("data"))) {
                short[] samples = new short[Math.min(size, wav.remaining()) / 2];
                wav.asShortBuffer().get(samples);
                return samples;
            }
            wav.position(wav.position() + size + (size & 1));
        }
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }
}
