package com.zenvovio.keenasr;

/**
 * Class that encapsulates timing and confidence of individual recognized words
 */

public class KASRWord {
    private String text;
    private float startTime;
    private float duration;
    private float confidence;
    /**
     * No constructor or setter here assigns tag, so it starts as false.
     */
    private boolean tag;
    private KASRPhone[] phones;


    /**
     * The parameter order is confidence first, then startTime and duration, unlike the field
     * order.
     */
    protected KASRWord(String text, float confidence, float startTime, float duration, KASRPhone[] phones)
    {
        this.text = text;
        this.startTime = startTime;
        this.duration = duration;
        this.confidence = confidence;
        this.phones = phones;
    }

    /**
     * Leaves phones null, so getPhones returns null until setPhones is called.
     */
    protected KASRWord(String text, float confidence, float startTime, float duration)
    {
        this.text = text;
        this.startTime = startTime;
        this.duration = duration;
        this.confidence = confidence;
        this.phones = null;
    }

    protected void setPhones(KASRPhone[] phones) {
        this.phones = phones;
    }

    /**
     * Get text of this word.
     * @return Text corresponding to the current word
     */
    public String getText() {
        return text;
    }

    /**
     * Get start time for this word.
     * @return Start time in seconds
     */
    public float getStartTime() {
        return startTime;
    }

    /**
     * Get duration for this word.
     * @return Duration in seconds
     */
    public float getDuration() {
        return duration;
    }

    /**
     * Get confidence score for this word.
     * @return Confidence score corresponding to the current word
     */
    public float getConfidence() {
        return confidence;
    }

    /**
     * Determine whether this KASRWord instance represents a tag
     * @return boolean indicating whether this KASRWord object represents a tag
     */
    public boolean isTag() {
        return tag;
    }

    /**
     * Get the string description of KASRWord object
     * @return A String description of the word
     */
    @Override
    public String toString() {
        // For example, "hello s:0.5, dur:0.3, conf:0.9, tag:false".
        return text + " s:" + startTime + ", dur:" + duration + ", conf:" + confidence +
                ", tag:" + tag;
    }

    /**
     * Get list of phone objects
     * @return An array of KASRPhone objects, or null if no phone information
     * is available
     */
    public KASRPhone[] getPhones() {
        return phones;
    }
}
