// Stand-in for Baidu speech synthesis (com.baidu.tts.client): no audio; speak reports start and finish on the main looper.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "spd_speaker";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_DEFAULT = "DEFAULT";
    public static final String PARAM_VOLUME = "volume";
    public static final String PARAM_SPEED = "speed";
    public static final String PARAM_PITCH = "pitch";
    public static final String PARAM_VOCODER_OPTIM_LEVEL = "vocoder_optim_level";

    private static SpeechSynthesizer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private Context context;
    private SpeechSynthesizerListener listener;
    private String appId, apiKey, secretKey;
    private boolean ready;
    private int utterances;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) instance = new SpeechSynthesizer();
        return instance;
    }

    public void setContext(Context context) { this.context = context; }
    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) { this.listener = listener; }
    public int setAppId(String appId) { this.appId = appId; return 0; }

    public int setApiKey(String apiKey, String secretKey) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
        return 0;
    }

    public int setParam(String key, String value) { params.put(key, value); return 0; }

    public AuthInfo auth(TtsMode mode) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(secretKey)) {
            return new AuthInfo(new AuthInfo.TtsError("appId, apiKey and secretKey must be set before auth"));
        }
        return new AuthInfo(null);
    }

    /** 0 when ready to speak, -1 without a context. */
    public int initTts(TtsMode mode) {
        ready = context != null;
        return ready ? 0 : -1;
    }

    /** Returns 0 and reports onSpeechStart then onSpeechFinish; -1 before initTts or for empty text. */
    public int speak(String text) {
        if (!ready || TextUtils.isEmpty(text)) return -1;
        final String id = String.valueOf(utterances++);
        final SpeechSynthesizerListener l = listener;
        if (l != null) {
            handler.post(() -> l.onSpeechStart(id));
            handler.post(() -> l.onSpeechFinish(id));
        }
        return 0;
    }

    public int stop() {
        handler.removeCallbacksAndMessages(null);
        return 0;
    }

    public void release() {
        stop();
        listener = null;
        context = null;
        ready = false;
    }
}
