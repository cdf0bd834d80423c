/*
 * Drives one iFlytek SpeechSynthesizer for the uni-app bridge. textToVoice(text, callback) stores
 * the text and callback, asks for storage permission if missing, and otherwise starts speaking at
 * once. Each start reapplies parameters through setParams, so a setSpeaker call affects only later
 * starts. Playback events reach the stored callback as ResultHelper codes.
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

import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class Tts extends UniModule {


    SpeechSynthesizer mTts;
    String speaker = "xiaoyan";
    /**
     * Kept so a start deferred until permission is granted speaks the same text.
     */
    String texts;
    Context context;

    /**
     * Set only by textToVoice(text, callback); stopSpeaking and the listener events use it, so
     * they need such a call first.
     */
    UniJSCallback jsCallback;

    /**
     * The lambda sends the engine's init code through the callback, which invokeAndKeepAlive keeps
     * usable for later calls.
     */
    public void createTts(Context context, UniJSCallback callback) {
        Log.e("SRModule","createTts>>");
        this.context = context;
        // 初始化合成对象
        mTts = SpeechSynthesizer.createSynthesizer(context, code -> callback.invokeAndKeepAlive(ResultHelper.buildResult(code)));
    }

    private void setParams() {
        // 清空参数
        mTts.setParameter(SpeechConstant.PARAMS, null);
        // 根据合成引擎设置相应参数
        mTts.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);

        mTts.setParameter(SpeechConstant.TTS_DATA_NOTIFY, "1");
        // 设置在线合成发音人
        mTts.setParameter(SpeechConstant.VOICE_NAME, this.speaker);
        //设置合成语速
        mTts.setParameter(SpeechConstant.SPEED, "50");
        //设置合成音调
        mTts.setParameter(SpeechConstant.PITCH, "50");
        //设置合成音量
        mTts.setParameter(SpeechConstant.VOLUME, "50");
        //设置播放器音频流类型
        mTts.setParameter(SpeechConstant.STREAM_TYPE, "3");
        // 设置播放合成音频是否打断音乐播放
        mTts.setParameter(SpeechConstant.KEY_REQUEST_FOCUS, "false");
        // 设置音频保存格式和路径
        mTts.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        // Same path that SRModule.getTtsPath reports.
        mTts.setParameter(SpeechConstant.TTS_AUDIO_PATH, context.getExternalFilesDir("msc").getAbsolutePath() + "/tts.wav");
    }

    /**
     * After this, mTts is null, and createTts must run again before any other call; a second destroy
     * does nothing.
     */
    public void destroy() {
        if (mTts == null) {
            return;
        }
        mTts.stopSpeaking();
        mTts.destroy();
        mTts = null;
    }

    public void pauseSpeaking() {
        // pauseSpeaking and resumeSpeaking use mTts without a null check, so they need createTts
        // first and fail after destroy.
        mTts.pauseSpeaking();
    }

    public void resumeSpeaking() {
        mTts.resumeSpeaking();
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public void stopSpeaking() {
        mTts.stopSpeaking();
        // Sends 1007 at once, not from a listener event.
        jsCallback.invokeAndKeepAlive(ResultHelper.buildResult(1007));
    }

    public void textToVoice() {
        // 设置参数
        setParams();

        // Listener events map to codes: 1001 began, 1002 paused, 1003 resumed, 1004 buffer
        // progress, 1005 play progress, then 1006 or 1010 on completion.
        mTts.startSpeaking(texts, new SynthesizerListener() {
            @Override
            public void onSpeakBegin() {
                jsCallback.invokeAndKeepAlive(ResultHelper.buildResult(1001));
            }

            @Override
            public void onSpeakPaused() {
                jsCallback.invokeAndKeepAlive(ResultHelper.buildResult(1002));
            }

            @Override
            public void onSpeakResumed() {
                jsCallback.invokeAndKeepAlive(ResultHelper.buildResult(1003));
            }


            @Override
            public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {

            }

            @Override
            public void onBufferProgress(int percent, int beginPos, int endPos,
                                         String info) {
                // Only the positions reach JS, as "begin,end"; percent and info are dropped, so
                // beginPos 0 and endPos 12 send "0,12".
                jsCallback.invokeAndKeepAlive(ResultHelper.buildResult(1004, beginPos + "," + endPos));
            }

            @Override
            public void onSpeakProgress(int percent, int beginPos, int endPos) {
                jsCallback.invokeAndKeepAlive(ResultHelper.buildResult(1005, beginPos + "," + endPos));
                Log.e("SRModule", "onSpeakProgress："+ResultHelper.buildResult(1005, beginPos + "," + endPos));
            }

            @Override
            public void onCompleted(SpeechError error) {
                //播放完毕才触发，这里判断是否错误
                if (error != null && error.getErrorCode() != 0) {
                    // A null error or code 0 counts as success and sends 1006; otherwise 1010
                    // carries "code-description".
                    jsCallback.invokeAndKeepAlive(ResultHelper.buildResult(1010, error.getErrorCode() + "-" + error.getErrorDescription()));
                } else {
                    jsCallback.invokeAndKeepAlive(ResultHelper.buildResult(1006));
                }
            }
        });

    }


    public void textToVoice(String text, UniJSCallback callback) {
        this.texts = text;
        this.jsCallback = callback;
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Synthesis needs only write-storage; code 1001 makes SRModule call textToVoice() with
            // the stored texts once the user answers. The cast requires the context to be an
            // Activity.
            ActivityCompat.requestPermissions((Activity) context, permissions, 1001);
            return;
        }
        textToVoice();
    }

}
