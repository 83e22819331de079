package com.zenvovio.keenasr;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Supports creation of dynamic decoding graphs for a given KASRRecognizer.
 *
 * A decoding graph's path is computed as dgName + "-" + KASRRecognizer.getAsrBundleName()
 *
 * For example, for dgName="myGraph" and a recognizer initialized using
 * an asset bundle name of "asr_bundle_en_us_8K", the final asset name
 * would be "myGraph-asr_bundle_en_us_8K"
 */
public class KASRDecodingGraph {
    // Speaking task passed to the decoding graph builder
    public enum KASRSpeakingTask {
        /**
         * intValue(), not ordinal(), is what crosses to native code as speakingTaskId, so keep
         * these numbers stable when adding or reordering constants.
         */
        KASRSpeakingTaskDefault(0), KASRSpeakingTaskOralReading(1);
        private int value;

        KASRSpeakingTask(int value) {
            this.value = value;
        }

        public int intValue() {
            return value;
        }
    }

    /**
     * Appended directly to the app data directory, which is why it starts with "/".
     */
    private static String DECODING_GRAPH_DIR = "/keenasr-decoding-graphs";
    private static String LOG_TAG = "KeenASR.KASRDecodingGraph";

    /**
     * Returns true when the root already exists or was just created; false only when mkdirs fails,
     * which is logged.
     */
    protected static boolean createDecodingGraphDirectory(Context context) {
        String decodingGraphPath = getDecodingGraphRootPath(context);
        File dgDir = new File(decodingGraphPath);

        if (dgDir.exists()) {
            return true;
        }

        boolean madeDirectories = dgDir.mkdirs();
        if (madeDirectories == false) {
            Log.e(LOG_TAG, "Unable to create directory for decoding graphs in " + decodingGraphPath);
            return false;
        }
        return true;
    }

    /**
     * Creates a decoding graph using an array of phrases using a default
     * speaking task and default weight.
     * @param phrasesToUse is a list of phrases the user will be speaking
     * @param recognizer KASRRecognizer object being used
     * @param dgName The name of the decoding graph
     * @return True if the decoding graph was successfully created, false otherwise
     */
    public static boolean createDecodingGraphFromPhrases(String[] phrasesToUse, KASRRecognizer recognizer,
                                                         String dgName) {
        // No alternative pronunciations, default speaking task and weight 0.5.
        return createDecodingGraphFromPhrases(phrasesToUse, recognizer, null, KASRSpeakingTask.KASRSpeakingTaskDefault, 0.5f,
                dgName);
    }

    /**
     * Creates a decoding graph using an array of phrases using the specified speaking task and weight.
     * @param phrasesToUse is a list of phrases the user will be speaking
     * @param alternativePronunciations is a list of KASRAlternativePronunciations
     * @param recognizer KASRRecognizer object being used
     * @param dgName The name of the decoding graph
     * @param weight A weight for the dynamic decoding graph
     * @return True if the decoding graph was successfully created, false otherwise
     */
    public static boolean createDecodingGraphFromPhrases(String[] phrasesToUse, KASRRecognizer recognizer,
                                                         ArrayList<KASRAlternativePronunciation> alternativePronunciations,
                                                         KASRSpeakingTask speakingTask, float weight, String dgName) {
        // Null recognizer, missing context or null phrases return false before any native call;
        // the context is only checked, not passed on.
        if (recognizer == null) {
            Log.w(LOG_TAG, "Can't create decoding graph with name '" + dgName + "' for null recognizer");
            return false;
        }
        Context context = recognizer.getAppContext();
        if (context == null) {
            Log.w(LOG_TAG, "Unable to create decoding graph. Context does not appear to be set in recognizer");
            return false;
        }
        if (phrasesToUse == null) {
            Log.w(LOG_TAG, "Can't create decoding graph with name '" + dgName + "' for null phrases argument");
            return false;
        }

        // alternativePronunciations: need to extract words, prns, tags into separate arrays
        ArrayList<String> words = null, prns = null, tags = null;
        // The three lists are parallel: words[i], prns[i] and tags[i] describe the same
        // alternative pronunciation. A null argument passes null arrays; an empty list passes
        // empty arrays.
        if (alternativePronunciations != null) {
            Log.i(LOG_TAG, "Using " + alternativePronunciations.size() + " alternative pronunciations");
            words = new ArrayList<String>();
            prns = new ArrayList<String>();
            tags = new ArrayList<String>();
            for (KASRAlternativePronunciation ap : alternativePronunciations) {
                words.add(ap.getWord());
                prns.add(ap.getPronunciation());
                tags.add(ap.getTag());
            } // for: all alternative pronunciations
        }

        // Java-to-JNI conversion: convert words, prns, tags lists into Object[] that can be converted on JNI side
        // speakingTask must be non-null, since intValue() is called on it unconditionally.
        return jniCreateDecodingGraph(dgName, phrasesToUse, speakingTask.intValue(), weight,
                words != null ? words.toArray() : null,
                prns != null ? prns.toArray() : null,
                tags != null ? tags.toArray() : null);
    }

    /**
     * Creates a contextual decoding graph from groups of phrases
     * @param phrasesToUse is a list of phrase groups the user may speak, each group corresponds to a different context
     * @param alternativePronunciations is a list of KASRAlternativePronunciations
     * @param recognizer KASRRecognizer object being used
     * @param dgName The name of the decoding graph
     * @param weight A weight for the dynamic decoding graph
     * @return True if the decoding graph was successfully created, false otherwise
     */
    public static boolean createContextualDecodingGraphFromPhrases(ArrayList<ArrayList<String>> phrasesToUse,
            KASRRecognizer recognizer, ArrayList<KASRAlternativePronunciation> alternativePronunciations,
            KASRSpeakingTask speakingTask, float weight, String dgName)
    {
        if (recognizer == null) {
            Log.w(LOG_TAG, "Can't create decoding graph with name '" + dgName + "' for null recognizer");
            return false;
        }
        Context context = recognizer.getAppContext();
        if (context == null) {
            Log.w(LOG_TAG, "Unable to create decoding graph. Context does not appear to be set in recognizer");
            return false;
        }
        // Only the outer list must be non-empty; empty inner groups are accepted, but each inner
        // list must be non-null.
        if (phrasesToUse == null || phrasesToUse.size() == 0) {
            Log.w(LOG_TAG, "Contextual phrases ArrayList cannot be null or empty");
            return false;
        }

        // alternativePronunciations: need to extract words, prns, tags into separate arrays
        ArrayList<String> words = null, prns = null, tags = null;
        if (alternativePronunciations != null) {
            Log.i(LOG_TAG, "Using " + alternativePronunciations.size() + " alternative pronunciations");
            words = new ArrayList<String>();
            prns = new ArrayList<String>();
            tags = new ArrayList<String>();
            for (KASRAlternativePronunciation ap : alternativePronunciations) {
                words.add(ap.getWord());
                prns.add(ap.getPronunciation());
                tags.add(ap.getTag());
            } // for: all alternative pronunciations
        }

        // Java-to-JNI conversion of contextual phrases:
        // the ArrayList<ArrayList<String>> phrasesToUse is unpacked into a single Object[] phrases array,
        // and the start index of each phrase group is passed as the integer array phrasesIndex

        ArrayList<String> phrasesToProcess = new ArrayList<String>();
        // Groups [["a","b"],["c"],["d","e","f"]] give phrases [a,b,c,d,e,f] and phrasesIndex
        // [0,2,3]; group k runs from phrasesIndex[k] up to the next start or the end.
        int[] phrasesIndex = new int[phrasesToUse.size()];
        // start_index grows by the size of the group just stored, after its start was written, so
        // an empty group gets the same start as the following one.
        for (int start_index = 0, phrase_index_array_pos = 0;
                phrase_index_array_pos < phrasesToUse.size();
                start_index += phrasesToUse.get(phrase_index_array_pos).size(),
                phrase_index_array_pos++)
        {
            // each element is the index of the first phrase of the corresponding phrase group
            phrasesIndex[phrase_index_array_pos] = start_index;

            ArrayList<String> phrase_group = phrasesToUse.get(phrase_index_array_pos);
            phrasesToProcess.addAll(phrase_group);
        } // for: phrases to use grouped for each contextual dg
        // Phrases go to native code as Object[] holding only Strings.
        return jniCreateContextualDecodingGraph(dgName, phrasesToProcess.toArray(), phrasesIndex,
                speakingTask.intValue(), weight,
                words != null ? words.toArray() : null,
                prns != null ? prns.toArray() : null,
                tags != null ? tags.toArray() : null);
    }

    /**
     * This function differs from the above in that it accepts a trigger phrase and
     * constructs a decoding graph that will listen for a given trigger phrase.
     *
     * @param phrasesToUse list of phrases the user will use
     * @param triggerPhrase phrase to trigger listen mode
     * @param recognizer KASRRecognizer object being used
     * @param dgName name of decoding graph
     * @return true if the decoding graph was successfully created, false otherwise
     */
    public static boolean createDecodingGraphFromPhrasesWithTriggerPhrase(String[] phrasesToUse, String triggerPhrase,
                                                                          KASRRecognizer recognizer, String dgName) {
        // Checks run in order recognizer, context, trigger phrase, phrases; the first failure is
        // logged and returns false. An empty phrases array is accepted, only null is rejected.
        if (recognizer == null) {
            Log.w(LOG_TAG, "Can't create decoding graph with name '" + dgName + "' for null recognizer");
            return false;
        }
        Context context = recognizer.getAppContext();
        if (context == null) {
            Log.w(LOG_TAG, "Unable to create decoding graph. Context does not appear to be set in recognizer");
            return false;
        }
        if (triggerPhrase == null || triggerPhrase.isEmpty() ) {
            Log.w(LOG_TAG, "Unable to create decoding graph with an empty trigger phrase");
            return false;
        }
        if (phrasesToUse == null) {
            Log.w(LOG_TAG, "Can't create decoding graph with name '" + dgName + "' for null phrases argument");
            return false;
        }

        return jniCreateDecodingGraphWithTriggerPhrase(dgName, phrasesToUse, triggerPhrase);
    }

    /**
     * Checks if a decoding graph with the given name exists
     * @param dgName decoding graph name
     * @param recognizer KASRRecognizer object being used
     * @return True if the decoding graph exists, false otherwise
     */
    public static boolean decodingGraphWithNameExists(String dgName, KASRRecognizer recognizer) {
        // The recognizer is not used; the lookup goes by dgName alone.
        return jniDecodingGraphWithNameExists(dgName);
    }

    /**
     * Checks if a decoding graph exists at the given path
     * @param path to decoding graph
     * @return True if the decoding graph exists, false otherwise
     */
    public static boolean decodingGraphExistsAtPath(String path) {
        return jniDecodingGraphExistsAtPath(path);
    }

    /**
     * Returns the creation date for a decoding graph with the specified name and KASRRecognizer
     * @param dgName decoding graph name
     * @param recognizer KASRRecognizer object being used
     * @return A Date object containing the creation date if the decoding graph exists, null otherwise
     */
    public static Date getDecodingGraphCreationDate(String dgName, KASRRecognizer recognizer) {
        // Null is returned for bad arguments and for a missing graph alike, so callers cannot tell
        // these apart from the result.
        if (dgName == null || dgName.length() == 0) {
            Log.w(LOG_TAG, "Unable to check decoding graph creation date. Passed dgName is null or empty");
            return null;
        }
        if (recognizer == null) {
            Log.w(LOG_TAG, "Unable to check decoding graph creation date. Passed recognizer is null");
            return null;
        }
        Context context = recognizer.getAppContext();
        if (context == null) {
            Log.w(LOG_TAG, "Unable to check decoding graph creation date. Context does not appear to be set in recognizer");
            return null;
        }
        String dgRoot = getDecodingGraphRootPath(context);
        // dgName "myGraph" with bundle "asr_bundle_en_us_8K" resolves to
        // "<dataDir>/keenasr-decoding-graphs/myGraph-asr_bundle_en_us_8K".
        String dgPath = getDecodingGraphPath(dgRoot, dgName, recognizer);
        File dgFile = new File(dgPath);
        if (dgFile.exists() == false) {
            Log.i(LOG_TAG, "Decoding graph doesn't exist at path: " + dgPath);
            return null;
        }
        // The file's last-modified time is reported as the creation date, so rewriting the graph
        // changes it.
        return new Date(dgFile.lastModified());
    }

    /**
     * Checks whether a pronunciation is valid or not
     * @param pronunciation Pronunciation to check as a string
     * @param recognizer KASRRecognizer object being used
     * @return True if the pronunciation is valid, false otherwise
     */
    public static boolean isValidPronunciation(String pronunciation, KASRRecognizer recognizer) {
        // recognizer must be non-null; validation is done against its ASR bundle path.
        return jniValidatePronunciation(pronunciation, recognizer.getAsrBundlePath());
    }

    /**
     * Graph names are suffixed with the bundle name, so the same dgName used with different
     * bundles maps to different files.
     */
    static String getDecodingGraphPath(String dgRoot, String dgName, KASRRecognizer recognizer) {
        return dgRoot + "/" + dgName + "-" + recognizer.getAsrBundleName();
    }

    static String getDecodingGraphRootPath(Context context) {
        // dataDir "/data/data/app" gives "/data/data/app/keenasr-decoding-graphs".
        return context.getApplicationInfo().dataDir + DECODING_GRAPH_DIR;
    }


    /**
     * Children are deleted before their directory because File.delete removes only empty
     * directories; delete results are not checked.
     */
    private static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Placeholder to support legacy naming of createDecodingGraphFromPhrases as createDecodingGraphFromSentences.
     * @deprecated Use createDecodingGraphFromPhrases instead.
     */
    @Deprecated
    public static boolean createDecodingGraphFromSentences(String[] phrasesToUse, KASRRecognizer recognizer, String dgName) {
        return createDecodingGraphFromPhrases(phrasesToUse, recognizer, dgName);
    }

    /**
     * Placeholder to support legacy naming of createDecodingGraphFromPhrasesWithTriggerPhrase as
     * createDecodingGraphFromSentencesWithTriggerPhrase.
     * @deprecated Use createDecodingGraphFromPhrasesWithTriggerPhrase instead.
     */
    @Deprecated
    public static boolean createDecodingGraphFromSentencesWithTriggerPhrase(String[] phrasesToUse, String triggerPhrase,
                                                                            KASRRecognizer recognizer, String dgName) {
        return createDecodingGraphFromPhrasesWithTriggerPhrase(phrasesToUse, triggerPhrase, recognizer, dgName);
    }

    /**
     * Names and parameter types must match the native library's functions; any change fails with
     * UnsatisfiedLinkError when the method is first called.
     */
    private static native boolean jniCreateDecodingGraph(String dgName, String[] phrases, int speakingTaskId, float weight,
                                                         Object[] altPronunWordsObj,
                                                         Object[] altPronunPrnsObj,
                                                         Object[] altPronunTagsObj);
    private static native boolean jniCreateContextualDecodingGraph(String dgName, Object[] phrases, int[] phrasesIndex,
                                                                   int speakingTaskId, float weight,
                                                                   Object[] altPronunWordsObj,
                                                                   Object[] altPronunPrnsObj,
                                                                   Object[] altPronunTagsObj);
    private static native boolean jniCreateDecodingGraphWithTriggerPhrase(String dgName, String[] phrases,
                                                                          String triggerPhrase);
    private static native boolean jniDecodingGraphWithNameExists(String dgName);
    private static native boolean jniDecodingGraphExistsAtPath(String path);

    private static native boolean jniValidatePronunciation(String pronunciation, String asrBundlePath);
}
