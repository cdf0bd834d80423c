/*
 * Exposes iFlytek speech recognition and synthesis to a uni-app page: init registers the app ID
 * with SpeechUtility, createIat and createTts build the Iat and Tts helpers, and most other JS
 * methods forward to them. Call init, then the matching create method, before the rest, because
 * the forwarding methods use mIat and mTts without a null check. Permission requests made by the
 * helpers are answered in onRequestPermissionsResult, which restarts the interrupted call.
 */
package com.fentero.xf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.fentero.xf.actions.Iat;
import com.fentero.xf.actions.Tts;
import com.iflytek.cloud.SpeechUtility;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class SRModule extends UniModule {

    Iat mIat;
    Tts mTts;

    @UniJSMethod
    public void init(String appId){
        Log.e("SRModule","appId = "+appId);
        SpeechUtility.createUtility(mUniSDKInstance.getContext(), "appid=" + appId);
    }

    @UniJSMethod
    public void createIat(UniJSCallback callback) {
        mIat = new Iat();
        mIat.createIat(mUniSDKInstance.getContext(), callback);
    }

    @UniJSMethod
    public void createTts(UniJSCallback callback) {
        mTts = new Tts();
        mTts.createTts(mUniSDKInstance.getContext(), callback);
    }

    @UniJSMethod
    public void destroy() {
        if (mTts != null) {
            mTts.destroy();
        }
        if (mIat != null) {
            mIat.destroy();
        }
    }


    @UniJSMethod
    public void getIatPath(UniJSCallback callback) {
        // Gives the same file that Iat.setParams sets as ASR_AUDIO_PATH; getExternalFilesDir
        // returns null when external storage is unavailable, which makes this throw.
        callback.invoke(mUniSDKInstance.getContext().getExternalFilesDir("msc").getAbsolutePath() + "/iat.wav");
    }

    @UniJSMethod
    public void getTtsPath(UniJSCallback callback) {
        callback.invoke(mUniSDKInstance.getContext().getExternalFilesDir("msc").getAbsolutePath() + "/tts.wav");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mUniSDKInstance.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            if (requestCode != 1001 && ContextCompat.checkSelfPermission(mUniSDKInstance.getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        if (requestCode==1001) {
            mTts.textToVoice();
        }else if (requestCode==1002){
            mIat.voiceToText();
        }
    }

    @UniJSMethod
    public void pauseSpeaking() {
        mTts.pauseSpeaking();
    }

    @UniJSMethod
    public void resumeSpeaking() {
        mTts.resumeSpeaking();
    }


    @UniJSMethod
    public void setLanguage(String language){
        mIat.setLanguage(language);
    }


    @UniJSMethod
    public void setSpeaker(String speaker) {
        mTts.setSpeaker(speaker);
    }


    @UniJSMethod
    public void setVadBos(int vad_bos) {
        mIat.setVadBos(vad_bos);
    }

    @UniJSMethod
    public void setVadEos(int vad_eos) {
        mIat.setVadEos(vad_eos);
    }

    @UniJSMethod
    public void stopListening() {
        mIat.stopListening();
    }

    @UniJSMethod
    public void stopSpeaking() {
        mTts.stopSpeaking();
    }

    @UniJSMethod
    public void textToVoice(String text, UniJSCallback callback) {
        mTts.textToVoice(text, callback);
    }

    @UniJSMethod
    public void voiceToText(UniJSCallback callback) {
        mIat.voiceToText(callback);
    }
}
