/*
 * Drives SRModule end to end under Robolectric and checks the JSON strings its callbacks deliver.
 * Every callback appends to got, and time moves only through pass, which runs the main looper for
 * exact ms. Each assertion therefore fixes what must have arrived by a given moment. Speech
 * synthesized to tts.wav can be set as the mic property and then dictated back, so one test checks
 * text through both engines. setUp inits with a nonempty appid and throws away the init results,
 * so each test starts with ready engines.
 */
package com.fentero.xf;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

/** Each job through SRModule as the host joins it: an Activity context, the stand-ins, the main looper's clock. */
@RunWith(RobolectricTestRunner.class)
public class SRModuleTest {

    /**
     * A fresh folder for each test, used as external storage, so the WAV files one test writes are
     * gone for the next.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private Activity activity;
    private SRModule module;
    /**
     * Results in arrival order. Both callback methods append, and String.valueOf turns null data
     * into "null".
     */
    private final List<String> got = new ArrayList<>();
    private final UniJSCallback callback = new UniJSCallback() {
        @Override
        public void invoke(Object data) {
            got.add(String.valueOf(data));
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            got.add(String.valueOf(data));
        }
    };

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.getRoot().toPath());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new SRModule();
        module.mUniSDKInstance = new UniSDKInstance(activity);
        // The init results are cleared so that each test's got starts empty.
        start("5f00aa11");
        got.clear();
    }

    @After
    public void tearDown() {
        // The mic property is global to the JVM, and its file lies in this test's temporary
        // folder, which is deleted. A later dictation would otherwise try to read a file that no
        // longer exists.
        System.clearProperty("mic");
    }

    private void start(String appId) {
        module.init(appId);
        module.createIat(callback);
        module.createTts(callback);
        // The init results are posted with no delay, so nothing reaches callback until this
        // pass(0).
        pass(0);
    }

    /**
     * idleFor(0) runs only steps already due. A larger value also runs every step falling due
     * within that time.
     */
    private void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void grant(String... permissions) {
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    private String path(boolean tts) {
        if (tts) {
            module.getTtsPath(callback);
        } else {
            module.getIatPath(callback);
        }
        // Takes the newest result as the path, so the path must arrive during the call itself,
        // with no looper pass. If nothing arrived, this throws.
        return got.remove(got.size() - 1);
    }

    /** Speaks text to tts.wav and makes that file the microphone. */
    private void speakToMic(String text) {
        grant(WRITE_EXTERNAL_STORAGE, RECORD_AUDIO);
        module.textToVoice(text, callback);
        // Each UTF-16 unit takes 200 ms to speak, so "ab" needs pass(400) to reach completion.
        pass(200 * text.length());
        System.setProperty("mic", path(true));
        got.clear();
    }

    private List<String> dictated() {
        List<String> ends = new ArrayList<>(got);
        // Volume reports (1008) arrive every 40 ms frame, so they are dropped to leave the
        // session's other results.
        ends.removeIf(result -> result.startsWith("{\"code\":1008"));
        return ends;
    }

    @Test
    public void initCodesFollowTheAppId() {
        start("5f00aa11");
        assertEquals(List.of("{\"code\":0}", "{\"code\":0}"), got);
        got.clear();
        // An empty appid makes both engines report 21001. The sessions then end in 1010 with the
        // code and description joined by a hyphen.
        start("");
        assertEquals(List.of("{\"code\":21001}", "{\"code\":21001}"), got);
        got.clear();
        grant(WRITE_EXTERNAL_STORAGE, RECORD_AUDIO);
        module.textToVoice("a", callback);
        module.voiceToText(callback);
        pass(0);
        assertEquals(List.of("{\"code\":1010,\"data\":\"21001-no appid\"}", "{\"code\":1010,\"data\":\"21001-no appid\"}"), got);
    }

    @Test
    public void speechWrittenIsDictatedBack() throws Exception {
        grant(WRITE_EXTERNAL_STORAGE);
        // "你好，world" is 8 UTF-16 units. This gives eight buffer results 1004, "0,1" to "7,8", at
        // indices 0 to 7, then speak begin 1001 at index 8. Eight 200 ms progress results 1005
        // follow during the 1600 ms, ending at index 16, with completion 1006 at 17.
        module.textToVoice("你好，world", callback);
        pass(0);
        assertEquals("{\"code\":1004,\"data\":\"0,1\"}", got.get(0));
        assertEquals("{\"code\":1004,\"data\":\"7,8\"}", got.get(7));
        assertEquals("{\"code\":1001}", got.get(8));
        pass(1600);
        assertEquals("{\"code\":1005,\"data\":\"7,8\"}", got.get(16));
        assertEquals("{\"code\":1006}", got.get(17));
        String tts = path(true);
        assertTrue(tts.endsWith("/msc/tts.wav") && new File(tts).isFile());

        System.setProperty("mic", tts);
        got.clear();
        grant(RECORD_AUDIO);
        module.voiceToText(callback);
        pass(40);
        // After one 40 ms frame of the tone speech: a sine of amplitude 8000 has an RMS of about
        // 5657, and 5657 / 256 gives volume 22. The loud frame also gives begin of speech 1001.
        assertEquals(List.of("{\"code\":1008,\"data\":\"22\"}", "{\"code\":1001}"), got);
        pass(1600 + 1000);
        // The 1600 ms of speech plus enough trailing silence end the session with end of speech
        // 1006 and the decoded text 1009.
        assertEquals(List.of("{\"code\":1001}", "{\"code\":1006}", "{\"code\":1009,\"data\":\"你好，world\"}"), dictated());
        String iat = path(false);
        // At 16000 Hz with 2 bytes a sample there are 32 bytes per ms, so the recording holds more
        // than the 1600 ms of speech.
        assertTrue(iat.endsWith("/msc/iat.wav") && Files.size(new File(iat).toPath()) > 1600 * 32);
    }

    @Test
    public void permissionsAreAskedAndAnswered() {
        // With nothing granted, dictation asks with code 1002 for storage and microphone, and
        // speech asks with 1001 for storage only. No callback comes until an answer arrives.
        module.voiceToText(callback);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1002, request.requestCode);
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE, RECORD_AUDIO}, request.requestedPermissions);
        module.textToVoice("a", callback);
        request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1001, request.requestCode);
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        pass(5000);
        assertTrue(got.isEmpty());

        // A denial of 1001, and a 1002 with the microphone denied, both start nothing.
        module.onRequestPermissionsResult(1001, request.requestedPermissions, new int[] {-1});
        grant(WRITE_EXTERNAL_STORAGE);
        module.onRequestPermissionsResult(1002, new String[] {WRITE_EXTERNAL_STORAGE, RECORD_AUDIO}, new int[] {0, -1});
        pass(5000);
        assertTrue(got.isEmpty());

        module.onRequestPermissionsResult(1001, request.requestedPermissions, new int[] {0});
        pass(200);
        // The granted 1001 starts speaking "a", whose single 200 ms unit completes with 1006.
        assertEquals("{\"code\":1006}", got.get(got.size() - 1));
        got.clear();
        grant(RECORD_AUDIO);
        module.onRequestPermissionsResult(1002, new String[] {WRITE_EXTERNAL_STORAGE, RECORD_AUDIO}, new int[] {0, 0});
        pass(40);
        // With no mic property the microphone is silent, so one frame reports volume 0.
        assertEquals(List.of("{\"code\":1008,\"data\":\"0\"}"), got);
    }

    @Test
    public void silenceEndsAfterVadBosInRange() {
        grant(WRITE_EXTERNAL_STORAGE, RECORD_AUDIO);
        module.setVadBos(2000);
        module.setVadBos(999);
        module.setVadBos(10001);
        module.voiceToText(callback);
        pass(1960);
        // Only 2000 is kept, because 999 and 10001 lie out of range. 1960 ms is 49 frames of 40
        // ms, so 49 volume reports. Frame 50 reaches 2000 ms and ends in 10118.
        assertEquals(49, got.size());
        pass(40);
        assertEquals("{\"code\":1010,\"data\":\"10118-no speech heard\"}", got.get(got.size() - 1));
    }

    @Test
    public void speechEndsAfterVadEosInRange() {
        speakToMic("a");
        module.setVadEos(3000);
        module.setVadEos(999);
        module.setVadEos(10001);
        module.voiceToText(callback);
        // Of the 200 ms of "a", frames 1 to 4 are loud. Silence then counts from frame 5 and
        // reaches 3000 ms at frame 79, which is 3160 ms. At 3120 only begin of speech has come,
        // and the next 40 ms ends it.
        pass(3120);
        assertEquals(List.of("{\"code\":1001}"), dictated());
        pass(40);
        assertEquals(List.of("{\"code\":1001}", "{\"code\":1006}", "{\"code\":1009,\"data\":\"a\"}"), dictated());
    }

    @Test
    public void stopListeningEndsTheDictation() {
        speakToMic("ab");
        module.setVadEos(10000);
        module.voiceToText(callback);
        // With an end-of-speech wait of 10000, silence cannot end the session, so at 600 ms it is
        // still listening.
        pass(600);
        module.stopListening();
        // The stop result 1007 arrives during the call. End of speech and the text come only on
        // the next pass.
        assertEquals("{\"code\":1007}", got.get(got.size() - 1));
        pass(0);
        assertEquals(List.of("{\"code\":1001}", "{\"code\":1007}", "{\"code\":1006}", "{\"code\":1009,\"data\":\"ab\"}"), dictated());
    }

    @Test
    public void unservedLanguageAndEmptyTextEndIn1010() {
        grant(WRITE_EXTERNAL_STORAGE, RECORD_AUDIO);
        module.setLanguage("fr_fr");
        module.voiceToText(callback);
        module.textToVoice("", callback);
        pass(0);
        // fr_fr is outside zh_cn and en_us, and empty text is refused. Both errors are posted with
        // no delay.
        assertEquals(List.of("{\"code\":1010,\"data\":\"10109-language not served\"}",
                "{\"code\":1010,\"data\":\"20009-empty text\"}"), got);
    }

    @Test
    public void speakingPausesResumesAndStops() {
        grant(WRITE_EXTERNAL_STORAGE);
        module.textToVoice("ab", callback);
        // Unit one ends at 200 ms, and unit two is due at 400. Pausing at 300 therefore leaves 100
        // ms, which runs out only 100 ms after resuming.
        pass(300);
        got.clear();
        module.pauseSpeaking();
        pass(5000);
        module.resumeSpeaking();
        pass(0);
        assertEquals(List.of("{\"code\":1002}", "{\"code\":1003}"), got);
        pass(99);
        assertEquals(2, got.size());
        pass(1);
        assertEquals(List.of("{\"code\":1005,\"data\":\"1,2\"}", "{\"code\":1006}"), got.subList(2, 4));

        got.clear();
        module.textToVoice("ab", callback);
        pass(100);
        // Stopping mid-speech leaves 1007 last, even after 5000 ms: no progress or completion
        // follows it.
        module.stopSpeaking();
        pass(5000);
        assertEquals("{\"code\":1007}", got.get(got.size() - 1));
    }

    @Test
    public void speakerNamesTheVoiceOfTheNextSpeech() throws Exception {
        grant(WRITE_EXTERNAL_STORAGE);
        module.setSpeaker("xiaofeng");
        module.textToVoice("a", callback);
        // The WAV is read right after textToVoice with no pass, so it is written during the call.
        // ISO-8859-1 maps each byte to one char, so contains works on the raw bytes.
        String wav = new String(Files.readAllBytes(new File(path(true)).toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(wav.contains("IART") && wav.contains("xiaofeng") && !wav.contains("xiaoyan"));
    }

    @Test
    public void destroyEndsBothSessions() {
        speakToMic("a");
        module.voiceToText(callback);
        module.textToVoice("ab", callback);
        pass(40);
        got.clear();
        // A second destroy must not throw, and no result arrives afterwards. This means both
        // sessions' pending steps are gone.
        module.destroy();
        module.destroy();
        pass(5000);
        assertTrue(got.isEmpty());
    }
}
