/*
 * Calls the KASR SDK directly under Robolectric. setUp installs and initializes the example
 * bundle, each test acts on the shared recognizer, and tearDown releases it. Speech is supplied
 * through the keenasr.speech system property: listen sets it, starts listening and drains the main
 * looper, so results and callbacks have arrived before any assert. Recorder collects final
 * responses and counts trigger phrases for the listener tests. The remaining tests check refusals,
 * cleanup, and how results and responses format or parse their values.
 */
package com.zenvovio.keenasr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's public calls that the plug-in does not make, and the rules under its jobs.
 */
@RunWith(RobolectricTestRunner.class)
public class KASRRecognizerTest {
    /**
     * dataDir is the app's data directory, where setUp installs the bundle and where several tests
     * write files.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private String dataDir;
    private KASRRecognizer recognizer;

    /** Records the final responses and trigger phrases it is told of. */
    private static class Recorder implements KASRRecognizerListener, KASRRecognizerTriggerPhraseListener {
        final List<KASRResponse> responses = new ArrayList<>();
        int triggers = 0;

        /**
         * Partial results are ignored, so responses holds only final responses.
         */
        @Override
        public void onPartialResult(KASRRecognizer src, KASRResult result) {
        }

        @Override
        public void onFinalResponse(KASRRecognizer src, KASRResponse response) {
            responses.add(response);
        }

        @Override
        public void onTriggerPhrase(KASRRecognizer src) {
            triggers++;
        }
    }

    @Before
    public void setUp() throws IOException {
        // Cleared so that speech set by an earlier test cannot reach this test's listening.
        System.clearProperty("keenasr.speech");
        dataDir = context.getApplicationInfo().dataDir;
        // installASRBundle copies the named bundle into dataDir, and initWithASRBundleAtPath then
        // loads it from dataDir/asr_bundle_en_us, so the install must come first.
        assertTrue(new KASRBundle(context).installASRBundle("asr_bundle_en_us", dataDir));
        assertTrue(KASRRecognizer.initWithASRBundleAtPath(dataDir + "/asr_bundle_en_us", context));
        recognizer = KASRRecognizer.sharedInstance();
    }

    @After
    public void tearDown() {
        // Teardown clears the shared instance so the next setUp can initialize again; a second
        // init without teardown is refused, as initWithASRBundleAtPathRefusals shows.
        KASRRecognizer.teardown();
    }

    private void listen(String speech) {
        System.setProperty("keenasr.speech", speech);
        assertTrue(recognizer.startListening());
        // Running the main looper to the end of its queued tasks delivers the callbacks for the
        // speech synchronously, so the asserts that follow can see them.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    @Test
    public void installASRBundleCopiesTheBundleAndRefusesAMissingOne() {
        // The copied bundle has a non-empty lexicon, while a bundle that does not exist throws
        // IOException instead of returning false.
        assertTrue(new File(dataDir, "asr_bundle_en_us/lexicon.txt").length() > 0);
        try {
            new KASRBundle(context).installASRBundle("no_such_bundle", dataDir);
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void initWithASRBundleAtPathRefusals() {
        // setUp has already initialized, so a second init returns false. After teardown, an empty
        // path and an absent bundle are also refused and leave no shared instance.
        assertFalse(KASRRecognizer.initWithASRBundleAtPath(dataDir + "/asr_bundle_en_us", context));
        KASRRecognizer.teardown();
        assertFalse(KASRRecognizer.initWithASRBundleAtPath("", context));
        assertFalse(KASRRecognizer.initWithASRBundleAtPath(dataDir + "/no_such_bundle", context));
        assertNull(KASRRecognizer.sharedInstance());
    }

    @Test
    public void teardownAllowsANewStart() {
        // A fresh init after teardown starts with no graph loaded, in the NeedsDecodingGraph
        // state.
        assertTrue(KASRRecognizer.teardown());
        assertNull(KASRRecognizer.sharedInstance());
        assertTrue(KASRRecognizer.initWithASRBundleAtPath(dataDir + "/asr_bundle_en_us", context));
        assertEquals(KASRRecognizer.KASRRecognizerState.KASRRecognizerStateNeedsDecodingGraph,
                KASRRecognizer.sharedInstance().getRecognizerState());
    }

    @Test
    public void removedListenerIsNoLongerCalled() {
        KASRDecodingGraph.createDecodingGraphFromPhrases(new String[]{"yes", "no"}, recognizer, "answers");
        recognizer.prepareForListeningWithDecodingGraphWithName("answers", false);
        Recorder kept = new Recorder();
        Recorder removed = new Recorder();
        recognizer.addListener(kept);
        recognizer.addListener(removed);
        // The listener is removed before listening starts, so only kept receives the final "no".
        recognizer.removeListener(removed);
        listen("no");
        assertEquals(1, kept.responses.size());
        assertEquals("no", kept.responses.get(0).getAsrResult().getText());
        assertEquals(0, removed.responses.size());
    }

    @Test
    public void listenersMayRemoveThemselvesWhenCalled() {
        KASRDecodingGraph.createDecodingGraphFromPhrases(new String[]{"yes"}, recognizer, "answers");
        recognizer.prepareForListeningWithDecodingGraphWithName("answers", false);
        List<KASRResponse> heard = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Each listener removes itself from inside its own callback, and both are still called
            // once, giving 2 responses. Removing one listener during delivery does not make the
            // other one miss the response.
            recognizer.addListener(new Recorder() {
                @Override
                public void onFinalResponse(KASRRecognizer src, KASRResponse response) {
                    heard.add(response);
                    src.removeListener(this);
                }
            });
        }
        listen("yes");
        assertEquals(2, heard.size());
    }

    @Test
    public void startListeningThatFailsHoldsNoWakeLock() {
        // No graph has been prepared in this test, so startListening fails, and the wake lock must
        // not be held afterwards.
        assertFalse(recognizer.startListening());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void triggerPhraseIsAnnouncedThenWhatFollowsIsRecognized() {
        assertTrue(KASRDecodingGraph.createDecodingGraphFromPhrasesWithTriggerPhrase(
                new String[]{"yes", "no"}, "hey computer", recognizer, "wake"));
        assertTrue(recognizer.prepareForListeningWithDecodingGraphWithName("wake", false));
        Recorder kept = new Recorder();
        Recorder removed = new Recorder();
        recognizer.addListener(kept);
        recognizer.addTriggerPhraseListener(kept);
        recognizer.addTriggerPhraseListener(removed);
        recognizer.removeTriggerPhraseListener(removed);
        // In "no hey computer yes" the trigger fires once, and the first final response is "yes",
        // the word after the trigger; "no", spoken before it, is not that response.
        listen("no hey computer yes");
        assertEquals(1, kept.triggers);
        assertEquals(0, removed.triggers);
        assertEquals("yes", kept.responses.get(0).getAsrResult().getText());
    }

    @Test
    public void deprecatedSentenceFormsMakeGraphs() {
        assertTrue(KASRDecodingGraph.createDecodingGraphFromSentences(new String[]{"stop"}, recognizer, "old"));
        assertTrue(KASRDecodingGraph.createDecodingGraphFromSentencesWithTriggerPhrase(
                new String[]{"go"}, "hey", recognizer, "oldTrigger"));
        assertTrue(KASRDecodingGraph.decodingGraphWithNameExists("old", recognizer));
        assertTrue(KASRDecodingGraph.decodingGraphWithNameExists("oldTrigger", recognizer));
    }

    @Test
    public void uploaderStopsOnce() {
        // stop returns false before any uploader exists, true once after createDataUploader, and
        // false again after that; pause also returns false once the uploader is stopped.
        assertFalse(KASRUploader.stop());
        assertTrue(KASRUploader.createDataUploader(recognizer, dataDir + "/uploaded"));
        assertTrue(KASRUploader.stop());
        assertFalse(KASRUploader.stop());
        assertFalse(KASRUploader.pause());
    }

    @Test
    public void responseSavesRefuseAMissingDirectory() {
        KASRDecodingGraph.createDecodingGraphFromPhrases(new String[]{"yes"}, recognizer, "answers");
        recognizer.prepareForListeningWithDecodingGraphWithName("answers", false);
        Recorder recorder = new Recorder();
        recognizer.addListener(recorder);
        listen("yes");
        KASRResponse response = recorder.responses.get(0);
        File missing = new File(dataDir, "missing");
        // Saving into a directory that does not exist returns false, while saveJson into dataDir
        // writes a file named by getJsonFilename.
        assertFalse(response.saveAudio(missing));
        assertFalse(response.saveJson(missing));
        assertTrue(response.saveJson(new File(dataDir)));
        assertTrue(new File(dataDir, response.getJsonFilename()).isFile());
    }

    @Test
    public void speakerProfilesAreNotRemovedWhileListening() {
        KASRDecodingGraph.createDecodingGraphFromPhrases(new String[]{"yes"}, recognizer, "answers");
        recognizer.prepareForListeningWithDecodingGraphWithName("answers", false);
        // The looper is not drained, so the recognizer is still listening when the removals are
        // tried; both return false, and removal succeeds only after stopListening.
        System.setProperty("keenasr.speech", "yes");
        recognizer.startListening();
        assertFalse(recognizer.removeAllSpeakerAdaptationProfiles());
        assertFalse(recognizer.removeSpeakerAdaptationProfiles("ann"));
        recognizer.stopListening();
        assertTrue(recognizer.removeAllSpeakerAdaptationProfiles());
    }

    @Test
    public void speakerProfilesWithoutTheirDirectoryAreNoneToRemove() {
        // Deletes the profile directory that exists after setUp; with no directory, both removals
        // still return true.
        assertTrue(new File(context.getFilesDir(), "keenasr-speaker-profiles").delete());
        assertTrue(recognizer.removeAllSpeakerAdaptationProfiles());
        assertTrue(recognizer.removeSpeakerAdaptationProfiles("ann"));
    }

    @Test
    public void resultIsEmptyWithoutWordsOrCleanText() {
        KASRWord word = new KASRWord("yes", 1f, 0.2f, 0.4f, new KASRPhone[0]);
        // With no words, the result is empty even though its text is "noise". With one word but an
        // empty clean text it is also empty. Only words together with clean text make it
        // non-empty.
        assertTrue(new KASRResult(new KASRWord[0], "noise", "noise", 0f, "{}").isEmpty());
        assertTrue(new KASRResult(new KASRWord[]{word}, "<tag>", "", 1f, "{}").isEmpty());
        assertFalse(new KASRResult(new KASRWord[]{word}, "yes", "yes", 1f, "{}").isEmpty());
    }

    @Test
    public void resultToStringListsTheWordsOrGivesTheText() {
        KASRWord word = new KASRWord("yes", 0.9f, 0.2f, 0.4f, new KASRPhone[0]);
        // With no words, toString gives the text alone. With words, it lists overall confidence,
        // word count and each word's start, duration, confidence and tag flag; for example, "yes"
        // at 0.2 with length 0.4 and conf 0.9 gives the string below.
        assertEquals("noise", new KASRResult(new KASRWord[0], "noise", "noise", 0f, "{}").toString());
        assertEquals("overall conf: 0.9. Num words: 1 WORDS: [[yes s:0.2, dur:0.4, conf:0.9, tag:false]]",
                new KASRResult(new KASRWord[]{word}, "yes", "yes", 0.9f, "{}").toString());
    }

    @Test
    public void responseWithAnUnparsableStartTimeHasNone() {
        KASRResult result = new KASRResult(new KASRWord[0], "", "", 0f, "{}");
        // A start time that cannot be parsed gives null, while one written as date, 24-hour time
        // and zone offset gives a value.
        assertNull(new KASRResponse("yesterday", "id", "g", "b", "v", "app", "{}", "a.wav", "a.json",
                result, 16000f, 1f, false, 0).getStartTime());
        assertNotNull(new KASRResponse("2026-12-17 15:07:09 +0100", "id", "g", "b", "v", "app", "{}", "a.wav",
                "a.json", result, 16000f, 1f, false, 0).getStartTime());
    }
}
