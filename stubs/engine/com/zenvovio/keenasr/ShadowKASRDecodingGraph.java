// Stand-in for the native decoding graph builder behind KASRDecodingGraph (not the real engine):
// Robolectric shadow of its jni* natives, writing and finding the plain-text graph files of Graph
// at <directory 2>/<dgName>-<bundleName>.
package com.zenvovio.keenasr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@Implements(value = KASRDecodingGraph.class, isInAndroidSdk = false)
public class ShadowKASRDecodingGraph {

    private static boolean create(String dgName, Object[] phrases, int[] groups, int task,
            float weight, Object[] altWords, Object[] altProns, Object[] altTags, String trigger) {
        if (!ShadowKASRRecognizer.initialized || ShadowKASRRecognizer.dirs[2] == null
                || dgName == null || dgName.isEmpty() || phrases == null || phrases.length == 0) {
            ShadowKASRRecognizer.log(4, "Unable to create decoding graph '" + dgName + "'");
            return false;
        }
        Graph g = new Graph();
        g.name = dgName;
        g.bundle = ShadowKASRRecognizer.bundleName;
        g.task = task;
        g.weight = weight;
        g.trigger = trigger;
        for (Object phrase : phrases) {
            g.phrases.add(phrase == null ? "" : phrase.toString());
        }
        for (int start : groups == null ? new int[] {0} : groups) {
            g.groups.add(start);
        }
        g.addAlternatives(altWords, altProns, altTags);
        File file = ShadowKASRRecognizer.graphFile(dgName);
        ShadowKASRRecognizer.log(3, "Writing decoding graph " + file);
        return g.write(file);
    }

    @Implementation
    protected static boolean jniCreateDecodingGraph(String dgName, String[] phrases,
            int speakingTaskId, float weight, Object[] altPronunWordsObj,
            Object[] altPronunPrnsObj, Object[] altPronunTagsObj) {
        return create(dgName, phrases, null, speakingTaskId, weight,
                altPronunWordsObj, altPronunPrnsObj, altPronunTagsObj, null);
    }

    @Implementation
    protected static boolean jniCreateContextualDecodingGraph(String dgName, Object[] phrases,
            int[] phrasesIndex, int speakingTaskId, float weight, Object[] altPronunWordsObj,
            Object[] altPronunPrnsObj, Object[] altPronunTagsObj) {
        return create(dgName, phrases, phrasesIndex, speakingTaskId, weight,
                altPronunWordsObj, altPronunPrnsObj, altPronunTagsObj, null);
    }

    @Implementation
    protected static boolean jniCreateDecodingGraphWithTriggerPhrase(String dgName,
            String[] phrases, String triggerPhrase) {
        return create(dgName, phrases, null, 0, 0.5f, null, null, null, triggerPhrase);
    }

    @Implementation
    protected static boolean jniDecodingGraphWithNameExists(String dgName) {
        return ShadowKASRRecognizer.initialized && ShadowKASRRecognizer.dirs[2] != null
                && dgName != null && ShadowKASRRecognizer.graphFile(dgName).isFile();
    }

    @Implementation
    protected static boolean jniDecodingGraphExistsAtPath(String path) {
        return path != null && new File(path).isFile();
    }

    /** True when every phone (at least one) is a phone of the bundle's lexicon. */
    @Implementation
    protected static boolean jniValidatePronunciation(String pronunciation, String asrBundlePath) {
        Map<String, String[]> lexicon = Graph.readLexicon(asrBundlePath);
        if (lexicon == null || pronunciation == null || pronunciation.trim().isEmpty()) {
            return false;
        }
        Set<String> phones = new HashSet<>();
        lexicon.values().forEach(p -> Collections.addAll(phones, p));
        for (String phone : pronunciation.trim().split("\\s+")) {
            if (!phones.contains(phone)) {
                return false;
            }
        }
        return true;
    }
}
