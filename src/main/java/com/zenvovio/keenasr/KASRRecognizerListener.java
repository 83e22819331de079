package com.zenvovio.keenasr;

/**
 * Listener interface for KASRRecognizer object events
 */


public interface KASRRecognizerListener {
    /**
     * Partial result callback method, called during speech processing.
     * @param src The KASRRecognizer that generated the callback
     * @param result The KASRResult containing the partial result.
     */
    void onPartialResult(KASRRecognizer src,
                         KASRResult result
    );

    /**
     * Final response callback method, called after the final recognition result is generated.
     * @param src The KASRRecognizer that generated the callback
     * @param response The KASRResponse containing the recognition result.
     */
    void onFinalResponse(KASRRecognizer src,
                         KASRResponse response
    );

}
