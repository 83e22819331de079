package com.zenvovio.keenasr;

/**
 * KASRAlternativePronunciation represents a single alternative pronunciation for a word. KASRAlternativePronunciations are used
 * as optional arguments for creating a decoding graph with KASRDecodingGraph class.
 */
public class KASRAlternativePronunciation {
    /**
     * Fields are set only in the constructors and there are no setters, so an instance does not
     * change after it is built.
     */
    private String word;
    private String pronunciation; // phones separated by space, for example "AO L D OW L D SH IH P"
    private String tag;
    /**
     * Constructs object for representing the alternative pronunciation
     * @param word for which alternative pronunciation applies
     * @param pronunciation alternative pronunciation
     * @param tag text token associated with this alternative pronunciation
     */
    public KASRAlternativePronunciation(String word, String pronunciation, String tag) {
        this.word = word;
        this.pronunciation = pronunciation;
        this.tag = tag;
    }

    /**
     * This form stores an empty tag, so getTag never returns null here; the three-argument form
     * stores whatever tag is passed, null included.
     */
    public KASRAlternativePronunciation(String word, String pronunciation) {
        this.word = word;
        this.pronunciation = pronunciation;
        this.tag = "";
    }

    /**
     * Returns the word for which alternative pronunciation is defined
     * @return alternative pronunciation's word as a string
     */
    public final String getWord() {return this.word;}

    /**
     * Returns the pronunciation string
     * @return alternative pronunciation (a list of phones separated by space)
     */
    public final String getPronunciation() {return this.pronunciation;}

    /**
     * Returns the tag for the pronunciation
     * @return tag of the alternative pronunciation, empty if none was given
     */
    public final String getTag() {return this.tag;}

}
