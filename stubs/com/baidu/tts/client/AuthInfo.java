// Stand-in for Baidu speech synthesis (com.baidu.tts.client): only the members this app calls.
package com.baidu.tts.client;

public class AuthInfo {
    public static class TtsError {
        private final String detailMessage;

        TtsError(String detailMessage) { this.detailMessage = detailMessage; }

        public String getDetailMessage() { return detailMessage; }
    }

    private final TtsError ttsError;

    /** error null means the keys were accepted. */
    AuthInfo(TtsError ttsError) { this.ttsError = ttsError; }

    public boolean isSuccess() { return ttsError == null; }
    public TtsError getTtsError() { return ttsError; }
}
