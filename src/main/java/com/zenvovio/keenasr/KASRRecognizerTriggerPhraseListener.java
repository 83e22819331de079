package com.zenvovio.keenasr;

/**
 * Listener interface for trigger phrase events of KASRRecognizer
 */


public interface KASRRecognizerTriggerPhraseListener {
    /**
     * Trigger phrase callback method, called when the trigger phrase is recognized.
     * @param src The KASRRecognizer that generated the callback
     */
    void onTriggerPhrase(KASRRecognizer src);

}
