package com.zenvovio.keenasr;

/**
 * Class that encapsulates speech recognition result
 */

public class KASRResult {
    /**
     * Recognized text with auxiliary information kept; cleanText holds the same text with it
     * removed.
     */
    private String text;

    private String cleanText;
    private float confidence;
    private KASRWord[] words;
    private String json;

    /**
     * Word timings come in the same call, unlike the next constructor.
     */
    protected KASRResult(KASRWord[] words, String text, String cleanText, float confidence, String json)
    {
        this.words = words;
        this.text = text;
        this.cleanText = cleanText;
        this.confidence = confidence;
        this.json = json;
    }

    /**
     * Leaves words null until setWords is called.
     */
    protected KASRResult(String text, String cleanText, float confidence, String json) {
        this.text = text;
        this.cleanText = cleanText;
        this.confidence = confidence;
        this.json = json;
    }

    /**
     * All fields keep their Java defaults.
     */
    protected KASRResult() {
    }

    protected void setWords(KASRWord[] words) {
        this.words = words;
    }

    /**
     * Get the string result of the recognition result. Auxiliary information in the text, if such
     * is present, is kept.
     * @return String containing the recognized text.
     */
    public final String getText() {
        return text;
    }

    /**
     * Get the string result of the recognition result. Auxiliary information in the text, if such
     * is present, has been removed.
     * @return String representing the recognized text
     */
    public final String getCleanText() {
        return cleanText;
    }

    /**
     * Get the engine confidence score for the recognition.
     * @return Confidence score as a floating point number
     */
    public float getConfidence() {
        return confidence;
    }

    /**
     * Get word timing details as an array of KASRWord objects.
     * @return Array of KASRWord objects
     */
    public KASRWord[] getWords() {
        return words;
    }

    /**
     * Decoding graph name used to generate this result
     * @return Always an empty string; use KASRResponse instead
     */
    public String getDecodingGraphName() {
        // Always "", whatever the result holds.
        return "";
    }


    /**
     * ASR bundle name used to generate this result
     * @return Always an empty string; use KASRResponse instead
     */
    public String getASRBundleName() {
        return "";
    }


    // Is result empty?
    public boolean isEmpty() {
        // An empty word array makes the result empty whatever the text. Otherwise it is empty only
        // when cleanText is null or "".
        if (words.length == 0) {
            return true;
        }
        if (cleanText != null && cleanText.length() != 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Get the JSON representation of the recognition result.
     * @return String containing the JSON representation of the result
     */
    public String toJSON() {
        return json;
    }

    /**
     * Get a string representation of the recognition result useful for debugging
     * @return String representing recognition result with additional word details
     */
    @Override
    public String toString() {
        // With no words and non-empty text, the text alone is returned. Otherwise two words give
        // "overall conf: 0.8. Num words: 2 WORDS: [[...][...]]", each inner part coming from
        // KASRWord.toString.
        if (words.length == 0 && text.length() > 0)
            return text;
        String result_str = "overall conf: " + confidence + ". Num words: " + words.length  + " WORDS: [";

        for (int i = 0; i < words.length; ++i)
            result_str += "[" + words[i] + "]";
        result_str += "]";

        return result_str;
    }
}
