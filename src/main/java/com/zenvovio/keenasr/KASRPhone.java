package com.zenvovio.keenasr;

/**
 * KASRPhone represents a phone in a phone alignment.
 */
public class KASRPhone {

    /**
     * Set only in the constructor; there are no setters.
     */
    private float startTime;
    private float duration;
    private float pronunciationScore;
    private String text;

    /**
     * Argument order (text, score, start, duration) differs from the field order, so callers must
     * pass the score before the times.
     */
    protected KASRPhone(String text, float pronunciationScore, float startTime, float duration) {
        this.text = text;
        this.startTime = startTime;
        this.duration = duration;
        this.pronunciationScore = pronunciationScore;
    }

    /**
     * Returns the text of the phone (for example, "AA0")
     *
     * @return A string representing the phone
     */
    public String getText() {
        return text;
    }
    /**
     * Returns the start time for the phone
     *
     * @return The start time for the phone
     */
    public float getStartTime() {
        return startTime;
    }
    /**
     * Returns the duration of the phone as indicated by the phone alignment.
     *
     * @return The duration of the phone
     */
    public float getDuration() {
        return duration;
    }

    /**
     * Returns pronunciation score associated with the phone.
     *
     * @return The pronunciation score for the phone
     */
    public float getPronunciationScore() {
        return pronunciationScore;
    }

    /**
     * Returns a descriptor of the phone, which includes the text, start time, duration and pronunciation score
     *
     * @return String representing the phone
     */
    @Override
    public String toString() {
        // Text "AA0", start 1.5, duration 0.25 and score 0.8 give "AA0 s:1.5, dur:0.25,
        // pronScore:0.8".
        return this.text + " s:" + this.startTime + ", dur:" + this.duration + ", pronScore:" +
                this.pronunciationScore;
    }
}
