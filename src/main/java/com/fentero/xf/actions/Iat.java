/*
 * Drives one iFlytek SpeechRecognizer for the uni-app bridge. createIat builds the recognizer;
 * voiceToText(callback) stores the JS callback, asks for storage and microphone permission if
 * either is missing, and otherwise starts a session at once. Each session resets resultString,
 * applies the current language and VAD fields through setParams, and reports engine events to the
 * stored callback as ResultHelper codes. The setters only change fields, so they take effect at
 * the next start.
 */
package com.fentero.xf.actions;

import util.ResultHelper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class Iat extends UniModule {

    private SpeechRecognizer mIat;

    /**
     * Passed as VAD_BOS at each start; setVadBos keeps it within 1000 to 10000.
     */
    int vad_bos = 4000;

    int vad_eos = 1000;

    private String language = "zh_cn";

    private String resultType = "json";

    String resultString = "";

    Context context;

    /**
     * Set only by voiceToText(callback); stopListening and the listener events use it, so they
     * need such a call first.
     */
    UniJSCallback jsCallback;

    public void createIat(Context context, UniJSCallback callback) {
        Log.e("SRModule","createIat>>");
        this.context = context;
        // The lambda sends the engine's init code as a ResultHelper result; invokeAndKeepAlive
        // keeps the callback usable for more calls.
        mIat = SpeechRecognizer.createRecognizer(context, code -> callback.invokeAndKeepAlive(ResultHelper.buildResult(code)));
    }


    @UniJSMethod
    public void voiceToText(UniJSCallback callback) {
        Log.e("SRModule","voiceToText>>");
        // Stored before the permission check so a start deferred to
        // SRModule.onRequestPermissionsResult still reports here.
        this.jsCallback = callback;
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                // Asks for both permissions together at the first missing one; code 1002 makes
                // SRModule call voiceToText() once the user answers. The cast requires the context
                // to be an Activity.
                ActivityCompat.requestPermissions((Activity) context, permissions, 1002);
                return;
            }
        }
        voiceToText();
    }


    /**
     * After this, mIat is null, and createIat must run again before any other call; a second destroy
     * does nothing.
     */
    public void destroy() {
        if (mIat == null) {
            return;
        }
        mIat.stopListening();
        mIat.destroy();
        mIat = null;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setParams() {
        // Clearing PARAMS first drops values left from an earlier session, so only the values
        // below apply.
        mIat.setParameter(SpeechConstant.PARAMS, null);
        mIat.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        mIat.setParameter(SpeechConstant.RESULT_TYPE, this.resultType);
        mIat.setParameter(SpeechConstant.LANGUAGE, this.language);
        mIat.setParameter(SpeechConstant.ACCENT, "mandarin");
        mIat.setParameter("request_audio_focus", "true");
        mIat.setParameter(SpeechConstant.VAD_BOS, this.vad_bos + "");
        mIat.setParameter(SpeechConstant.VAD_EOS, this.vad_eos + "");
        mIat.setParameter(SpeechConstant.ASR_PTT, "1");
        mIat.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, context.getExternalFilesDir("msc").getAbsolutePath() + "/iat.wav");
    }


    public void setVadBos(int vad_bos) {
        // Out-of-range values are ignored: setVadBos(500) keeps the current value, 4000 unless
        // changed before.
        if (vad_bos >= 1000 && vad_bos <= 10000) {
            this.vad_bos = vad_bos;
        }
    }

    public void setVadEos(int vad_eos) {
        if (vad_eos >= 1000 && vad_eos <= 10000) {
            this.vad_eos = vad_eos;
        }
    }

    @UniJSMethod()
    public void stopListening() {
        mIat.stopListening();
        // Sends 1007 at once rather than waiting for a listener event; throws if no
        // voiceToText(callback) has set jsCallback.
        jsCallback.invokeAndKeepAlive(ResultHelper.buildResult(1007));
    }

    public void voiceToText() {
        // 清空结果字符串
        resultString = "";
        // 设置参数
        setParams();

        // Listener events map to codes: 1001 speech began, 1008 volume as a string, 1009 final
        // text, 1010 failure, 1006 speech ended.
        mIat.startListening(new RecognizerListener() {
            @Override
            public void onBeginOfSpeech() {
                Log.e("SRModule","onBeginOfSpeech>>");
                jsCallback.invokeAndKeepAlive(ResultHelper.buildResult(1001));
            }

            /**
             * 声音改变回调.
             * @param volume    对应的是音量大小.
             * @param data      音频数据
             */
            @Override
            public void onVolumeChanged(int volume, byte[] data) {
                // 发送音量给 UniApp
                jsCallback.invokeAndKeepAlive(ResultHelper.buildResult(1008, String.valueOf(volume)));
            }

            /**
             * 识别结果回调.
             * @param result RecognizerResult 识别结果
             * @param isLast 是否是最后一条结果
             */
            @Override
            public void onResult(RecognizerResult result, boolean isLast) {
                try {
                    String text = result.getResultString();
                    String uploadresult = ResultHelper.buildResult(text);
                    // A result that is not JSON throws here and is reported as 1010 with the
                    // exception message.
                    String sn = new JSONObject(result.getResultString()).optString("sn");
                    HashMap<String, String> iatResult = new LinkedHashMap<String, String>();
                    // The map holds just this one entry, so the loop below appends exactly the
                    // wrapped text.
                    iatResult.put(sn, uploadresult);
                    StringBuffer resultBuffer = new StringBuffer();
                    for (String key : iatResult.keySet()) {
                        resultBuffer.append(iatResult.get(key));
                    }
                    resultString = resultString + resultBuffer.toString();
                    Log.e("SRModule", "resultString："   + resultString);
                    // Only the last piece triggers 1009, carrying every piece since the start: for
                    // pieces A then B it sends buildResult(1009, buildResult(A) + buildResult(B)).
                    if (isLast) {
                        Log.e("SRModule", "最终results："   + ResultHelper.buildResult(1009, resultString));
                        jsCallback.invokeAndKeepAlive(ResultHelper.buildResult(1009, resultString));
                    }
                } catch (Exception e) {
                    Log.e("SRModule", "Exception>>");
                    e.printStackTrace();
                    jsCallback.invokeAndKeepAlive(ResultHelper.buildResult(1010, e.getMessage()));
                }
            }

            /**
             * 识别回调错误.
             */
            @Override
            public void onError(SpeechError error) {
                Log.e("SRModule","onError>>");
                jsCallback.invokeAndKeepAlive(ResultHelper.buildResult(1010, error.getErrorCode() + "-" + error.getErrorDescription()));
            }

            @Override
            public void onEndOfSpeech() {
                Log.e("SRModule","onEndOfSpeech>>");
                jsCallback.invokeAndKeepAlive(ResultHelper.buildResult(1006));
            }

            /**
             * 扩展用接口（没用到）
             */
            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            }

        });

    }
}
