// Stand-in for Baidu speech synthesis (com.baidu.tts.client): only the members this app calls.
package com.baidu.tts.client;

public enum TtsMode { ONLINE }
