/*
 * Drives the keenASR Lua plug-in the way an app does. CoronaHost launches a runtime whose LuaState
 * L runs each chunk; the module is loaded as the global keenASR, and the Lua function listener
 * appends every event it receives to the global table events. eval wraps an expression in
 * tostring, stores it in the global result and reads it back off the stack, so every check
 * compares strings. Speech comes from the keenasr.speech property, and host.runTasks drains
 * pending work so events have arrived before asserts. The tests cover the plug-in's jobs first,
 * then the permission and argument rules they rest on.
 */
package plugin.keenASR;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import com.ansca.corona.CoronaHost;
import com.naef.jnlua.LuaState;
import com.zenvovio.keenasr.KASRDecodingGraph;
import com.zenvovio.keenasr.KASRRecognizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The plug-in's Lua calls, made from Lua code as an app makes them, on the Corona runtime, JNLua
 * and engine stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest {
    private final CoronaHost host = new CoronaHost();
    private LuaState L;

    @Before
    public void setUp() {
        // Cleared so that speech set by an earlier test is not heard here.
        System.clearProperty("keenasr.speech");
        L = host.launch();
        host.run("keenASR = require 'plugin.keenASR'\n"
                + "events = {}\n"
                + "function listener(event) events[#events + 1] = event end", "setUp");
        // tearDown pairs exiting with an SDK teardown, so the shared recognizer does not carry
        // over into the next test.
        host.activity.getRuntime().started();
    }

    @After
    public void tearDown() {
        host.activity.getRuntime().exiting();
        KASRRecognizer.teardown();
    }

    private String eval(String expression) {
        // tostring turns booleans, nil and numbers into "true", "nil", "0.5" and so on; the pop
        // removes the value that getGlobal pushed, which keeps the stack balanced across calls.
        host.run("result = tostring(" + expression + ")", "eval");
        L.getGlobal("result");
        String result = L.toString(-1);
        L.pop(1);
        return result;
    }

    private void lua(String chunk) {
        host.run(chunk, "test");
    }

    /** Initializes the plug-in with the example bundle, the microphone permission granted. */
    private void init() {
        lua("keenASR.initWithASRBundleAtPath('asr_bundle_en_us')");
        // Init finishes only after queued tasks run; microphonePermissionAskedThenGranted shows
        // there is no recognizer before runTasks.
        host.runTasks();
    }

    private void initWithCommands() {
        init();
        // The four phrases are given with no alternative pronunciations. prepare must return true,
        // so every test that calls this starts in the ReadyToListen state.
        lua("keenASR.createDecodingGraphFromPhrases({'hello world', 'yes', 'no', 'stop'}, {}, 'commands', 'default', 0.5)");
        assertEquals("true", eval("keenASR.prepareForListeningWithDecodingGraphWithName('commands', false)"));
    }

    private void listen(String speech, String options) {
        System.setProperty("keenasr.speech", speech);
        // The options table is passed as a second Lua argument only when one is given; for
        // example, "{saveAudio = true}" produces startListening(listener, {saveAudio = true}).
        lua("keenASR.startListening(listener" + (options == null ? "" : ", " + options) + ")");
        host.runTasks();
    }

    private File tmpDir() {
        // The tests look for saved audio and JSON files in this cache subdirectory.
        return new File(host.activity.getCacheDir(), "tmp");
    }

    private String dataDir() {
        return host.activity.getApplicationInfo().dataDir;
    }

    // Jobs

    @Test
    public void initWithASRBundleAtPathInstallsTheBundleAndStartsTheRecognizer() {
        init();
        assertTrue(new File(dataDir(), "asr_bundle_en_us/lexicon.txt").isFile());
        // The Lua state names carry the KIOS prefix, not the SDK's enum names.
        assertEquals("KIOSRecognizerStateNeedsDecodingGraph", eval("keenASR.recognizerState()"));
    }

    @Test
    public void createDecodingGraphFromPhrasesMakesAGraphWithItsAlternativePronunciations() {
        init();
        // The alternative gives "yes" the phones Y AE S, and the recognized word's first three
        // phones match them; "please" is not in the graph and is dropped.
        lua("keenASR.createDecodingGraphFromPhrases({'hello world', 'yes'},"
                + " {{word = 'yes', pronunciation = 'Y AE S', tag = 'casual'}}, 'greetings', 'default', 0.5)");
        assertEquals("true", eval("keenASR.decodingGraphWithNameExists('greetings')"));
        lua("keenASR.prepareForListeningWithDecodingGraphWithName('greetings', false)");
        listen("yes please", null);
        assertEquals("yes", eval("events[#events].text"));
        assertEquals("Y AE S", eval("events[#events].words[1].phones[1].text .. ' ' .. events[#events].words[1].phones[2].text"
                + " .. ' ' .. events[#events].words[1].phones[3].text"));
    }

    @Test
    public void createContextualDecodingGraphFromPhrasesKeepsEachGroup() {
        init();
        lua("keenASR.createContextualDecodingGraphFromPhrases({{'hello world'}, {}, {'yes', 'no'}}, {}, 'contexts', 'default', 0.2)");
        // Group indexes count from zero: 2 selects {'yes', 'no'}, so "hello" is dropped and the
        // text is "yes no".
        assertEquals("true", eval("keenASR.prepareForListeningWithContextualDecodingGraphWithName('contexts', 2, false)"));
        listen("hello yes no", null);
        assertEquals("yes no", eval("events[#events].text"));
        // The empty group starts where the next one does, and holds no phrase
        assertEquals("true", eval("keenASR.prepareForListeningWithContextualDecodingGraphWithName('contexts', 1, false)"));
        listen("hello yes no", null);
        assertEquals("", eval("events[#events].text"));
    }

    @Test
    public void prepareForListeningWithDecodingGraphWithNameLoadsTheGraph() {
        initWithCommands();
        assertEquals("KIOSRecognizerStateReadyToListen", eval("keenASR.recognizerState()"));
        // The custom form loads the same graph. A missing name returns false when the second
        // argument is false but true when it is true, and either way the loaded graph is still
        // "commands".
        assertEquals("true", eval("keenASR.prepareForListeningWithCustomDecodingGraphWithName('commands', false)"));
        assertEquals("false", eval("keenASR.prepareForListeningWithDecodingGraphWithName('missing', false)"));
        assertEquals("true", eval("keenASR.prepareForListeningWithDecodingGraphWithName('missing', true)"));
        assertEquals("commands", eval("keenASR.currentDecodingGraphName()"));
    }

    @Test
    public void prepareForListeningWithDecodingGraphAtPathLoadsTheGraphFile() {
        init();
        lua("keenASR.createDecodingGraphFromPhrases({'stop'}, {}, 'halt', 'default', 0.5)");
        // Graph files are kept under dataDir/keenasr-decoding-graphs as the graph name, a dash and
        // the bundle name; loading by path reports the graph's own name.
        String path = dataDir() + "/keenasr-decoding-graphs/halt-asr_bundle_en_us";
        assertEquals("true", eval("keenASR.prepareForListeningWithDecodingGraphAtPath('" + path + "', false)"));
        assertEquals("halt", eval("keenASR.currentDecodingGraphName()"));
    }

    @Test
    public void prepareForListeningWithContextualDecodingGraphAtPathLoadsOneGroup() {
        init();
        lua("keenASR.createContextualDecodingGraphFromPhrases({{'stop'}, {'hello world'}}, {}, 'contexts', 'default', 0.2)");
        String path = dataDir() + "/keenasr-decoding-graphs/contexts-asr_bundle_en_us";
        // Index 1 selects the second group, {'hello world'}, so "stop" is ignored.
        assertEquals("true", eval("keenASR.prepareForListeningWithContextualDecodingGraphAtPath('" + path + "', 1, false)"));
        listen("stop hello world", null);
        assertEquals("hello world", eval("events[#events].text"));
        // The custom path form takes the first group
        assertEquals("true", eval("keenASR.prepareForListeningWithCustomDecodingGraphAtPath('" + path + "', false)"));
        listen("stop hello world", null);
        assertEquals("stop", eval("events[#events].text"));
    }

    @Test
    public void startListeningSendsPartialAndFinalEventsAndWritesTheChosenFiles() {
        initWithCommands();
        lua("keenASR.createDataUploadThreadForRecognizer('" + new File(dataDir(), "uploaded") + "')");
        // The uploader is paused so the queued files stay in the queue directory and can be
        // counted below.
        lua("keenASR.pause()");
        listen("hello big world", "{saveAudio = true, saveJson = true, queueForUpload = true}");

        // "big" is not in the graph. There are three events: the first is a partial "hello" with
        // no responseId, and the last is the final "hello world".
        assertEquals("3", eval("#events"));
        assertEquals("partial hello", eval("events[1].phase .. ' ' .. events[1].text"));
        assertEquals("nil", eval("events[1].responseId"));
        assertEquals("final hello world", eval("events[3].phase .. ' ' .. events[3].text"));
        assertEquals("W ER L D", eval("events[3].words[2].phones[1].text .. ' ' .. events[3].words[2].phones[2].text"
                + " .. ' ' .. events[3].words[2].phones[3].text .. ' ' .. events[3].words[2].phones[4].text"));
        // The second word starts later than the first.
        assertEquals("true", eval("events[3].words[2].startTime > events[3].words[1].startTime"));
        assertEquals("commands asr_bundle_en_us false", eval("events[3].decodingGraphName .. ' ' .. events[3].asrBundleName"
                + " .. ' ' .. tostring(events[3].isEmpty)"));

        // More than 44 bytes, the size of a standard PCM WAV header, means the audio file holds
        // samples.
        assertTrue(new File(tmpDir(), eval("events[3].audioFilename")).length() > 44);
        assertTrue(new File(tmpDir(), eval("events[3].jsonFilename")).isFile());
        File queue = new File(host.activity.getFilesDir(), "keenasr-responses");
        // The one response queued for upload leaves two entries in the queue directory.
        assertEquals(2, queue.list().length);
    }

    @Test
    public void startListeningWithoutOptionsWritesNoFiles() {
        initWithCommands();
        listen("yes", "{saveAudio = true}");
        listen("yes", null);
        // Only the first call asks to save audio; the second call, without options, adds nothing,
        // so options do not carry over from one call to the next.
        assertEquals(1, tmpDir().list().length);
    }

    @Test
    public void startListeningLogsTheTriggerPhrase() {
        init();
        KASRDecodingGraph.createDecodingGraphFromPhrasesWithTriggerPhrase(new String[]{"yes"}, "hey computer",
                KASRRecognizer.sharedInstance(), "wake");
        lua("keenASR.prepareForListeningWithDecodingGraphWithName('wake', false)");
        listen("hey computer yes", null);
        // The trigger is logged under the tag keenASRPlugin exactly once.
        assertEquals(1, ShadowLog.getLogsForTag("keenASRPlugin").stream()
                .filter(log -> log.msg.equals("Trigger phrase occurred!")).count());
        assertEquals("yes", eval("events[#events].text"));
    }

    @Test
    public void stopListeningEndsWithTheWordsHeardSoFar() {
        initWithCommands();
        System.setProperty("keenasr.speech", "hello world");
        lua("keenASR.startListening(listener)");
        assertEquals("KIOSRecognizerStateListening", eval("keenASR.recognizerState()"));
        // Idling 700 ms lets the recognizer take in only part of the speech, so stopping yields a
        // final "hello" and the state returns to ReadyToListen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        lua("keenASR.stopListening()");
        host.runTasks();
        assertEquals("final hello", eval("events[#events].phase .. ' ' .. events[#events].text"));
        assertEquals("KIOSRecognizerStateReadyToListen", eval("keenASR.recognizerState()"));
    }

    @Test
    public void decodingGraphExistsByNameAndPath() {
        initWithCommands();
        assertEquals("true false", eval("tostring(keenASR.decodingGraphWithNameExists('commands')) .. ' ' .. "
                + "tostring(keenASR.decodingGraphWithNameExists('other'))"));
        String path = dataDir() + "/keenasr-decoding-graphs/commands-asr_bundle_en_us";
        // The check is for a file at that exact path; appending "x" gives false.
        assertEquals("true false", eval("tostring(keenASR.decodingGraphAtPathExists('" + path + "')) .. ' ' .. "
                + "tostring(keenASR.decodingGraphAtPathExists('" + path + "x'))"));
    }

    @Test
    public void decodingGraphCreationDateGivesTheMonthAndTheTwentyFourHourTime() {
        initWithCommands();
        File graph = new File(dataDir(), "keenasr-decoding-graphs/commands-asr_bundle_en_us");
        long written = new GregorianCalendar(2026, Calendar.DECEMBER, 17, 15, 7, 9).getTimeInMillis();
        // The reported date is the graph file's modification time, shown as year-month-day and
        // 24-hour time with no zone; an unknown graph gives an empty string.
        assertTrue(graph.setLastModified(written));
        assertEquals("2026-12-17 15:07:09", eval("keenASR.decodingGraphCreationDate('commands')"));
        assertEquals("", eval("keenASR.decodingGraphCreationDate('other')"));
    }

    @Test
    public void isValidPronunciationChecksThePhonesOfTheBundle() {
        init();
        // "QQ" is not a phone of this bundle, so the second pronunciation is rejected.
        assertEquals("true false", eval("tostring(keenASR.isValidPronunciation('HH EH L OW')) .. ' ' .. "
                + "tostring(keenASR.isValidPronunciation('HH EH QQ'))"));
    }

    @Test
    public void asrBundlePathAndName() {
        init();
        assertEquals(dataDir() + "/asr_bundle_en_us", eval("keenASR.asrBundlePath()"));
        assertEquals("asr_bundle_en_us", eval("keenASR.asrBundleName()"));
    }

    @Test
    public void rescoreIsKept() {
        init();
        // Rescoring starts off and stays on once it is set.
        assertEquals("false", eval("keenASR.getRescore()"));
        lua("keenASR.rescore(true)");
        assertEquals("true", eval("keenASR.getRescore()"));
    }

    @Test
    public void setVADGatingKeepsOnlyTheSpeechInTheAudio() {
        initWithCommands();
        listen("yes", "{saveAudio = true}");
        long whole = new File(tmpDir(), eval("events[#events].audioFilename")).length();
        // With gating on, the saved audio keeps only the speech, so the second file is smaller
        // than the first.
        assertEquals("true", eval("keenASR.setVADGating(true)"));
        listen("yes", "{saveAudio = true}");
        long gated = new File(tmpDir(), eval("events[#events].audioFilename")).length();
        assertTrue(gated < whole);
    }

    @Test
    public void setVADParameterSetsTheEndSilenceTimeout() {
        initWithCommands();
        // With a 5 s end-silence timeout, the result is still partial at 4 s and final by 6 s.
        lua("keenASR.setVADParameter('KIOSVadTimeoutEndSilenceForGoodMatch', 5)");
        System.setProperty("keenasr.speech", "yes");
        lua("keenASR.startListening(listener)");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("partial", eval("events[#events].phase"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("final", eval("events[#events].phase"));
    }

    @Test
    public void versionIsTheSdkVersion() {
        init();
        assertEquals(KASRRecognizer.version(), eval("keenASR.version()"));
    }

    @Test
    public void speakerAdaptationProfileIsSavedAndReset() throws Exception {
        initWithCommands();
        // After one "yes", the saved profile ann-asr_bundle_en_us counts one word; after a reset,
        // saving again writes a count of zero.
        lua("keenASR.adaptToSpeakerWithName('ann')");
        listen("yes", null);
        lua("keenASR.saveSpeakerAdaptationProfile()");
        File profile = new File(host.activity.getFilesDir(), "keenasr-speaker-profiles/ann-asr_bundle_en_us");
        assertTrue(new String(Files.readAllBytes(profile.toPath())).contains("words\t1\nyes"));
        lua("keenASR.resetSpeakerAdaptation()");
        lua("keenASR.saveSpeakerAdaptationProfile()");
        assertTrue(new String(Files.readAllBytes(profile.toPath())).contains("words\t0"));
    }

    @Test
    public void removeSpeakerAdaptationProfilesTakesTheNamePrefix() throws Exception {
        init();
        File profiles = new File(host.activity.getFilesDir(), "keenasr-speaker-profiles");
        for (String name : new String[]{"ann-asr_bundle_en_us", "anna-asr_bundle_en_us", "bob-asr_bundle_en_us"}) {
            assertTrue(new File(profiles, name).createNewFile());
        }
        // "ann" removes only ann-asr_bundle_en_us; the profiles for anna and bob remain until
        // everything is removed.
        lua("keenASR.removeSpeakerAdaptationProfiles('ann')");
        assertArrayEquals(new String[]{"anna-asr_bundle_en_us", "bob-asr_bundle_en_us"},
                java.util.Arrays.stream(profiles.list()).sorted().toArray());
        lua("keenASR.removeAllSpeakerAdaptationProfiles()");
        assertEquals(0, profiles.list().length);
    }

    @Test
    public void inputLevelFollowsTheMicrophone() {
        initWithCommands();
        // The level is 0 before listening and above 0 after 400 ms of speech.
        assertEquals("0", eval("keenASR.inputLevel()"));
        System.setProperty("keenasr.speech", "hello world");
        lua("keenASR.startListening(listener)");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("true", eval("keenASR.inputLevel() > 0"));
    }

    @Test
    public void performEchoCancellationMarksTheResponse() {
        initWithCommands();
        // Only the type is checked, since availability depends on the device; the response then
        // reports echo cancellation as true.
        assertEquals("boolean", eval("type(keenASR.echoCancellationAvailable())"));
        lua("keenASR.performEchoCancellation(true)");
        listen("yes", null);
        assertEquals("true", eval("events[#events].echoCancellation"));
    }

    @Test
    public void listeningNeedsAnActiveAudioStack() {
        initWithCommands();
        assertEquals("true", eval("keenASR.deactivateAudioStack()"));
        // With the audio stack deactivated, startListening leaves the state at ReadyToListen;
        // after reactivating and reinitializing, listening works again.
        lua("keenASR.startListening(listener)");
        assertEquals("KIOSRecognizerStateReadyToListen", eval("keenASR.recognizerState()"));
        assertEquals("true", eval("keenASR.activateAudioStack()"));
        lua("keenASR.reinitAudioStack()");
        listen("stop", null);
        assertEquals("stop", eval("events[#events].text"));
    }

    @Test
    public void uploadThreadMovesQueuedResponsesWhileNotPaused() {
        initWithCommands();
        File uploaded = new File(dataDir(), "uploaded");
        assertEquals("true", eval("keenASR.createDataUploadThreadForRecognizer('" + uploaded + "')"));
        // While paused, nothing reaches the uploaded directory; after resume and runTasks, the two
        // queued entries are moved there.
        assertEquals("true", eval("keenASR.pause()"));
        listen("yes", "{queueForUpload = true}");
        assertEquals(0, uploaded.list().length);
        assertEquals("true", eval("keenASR.resume()"));
        host.runTasks();
        assertEquals(2, uploaded.list().length);
    }

    @Test
    public void getDeviceVolumeIsTheMediaVolumeFraction() {
        AudioManager audio = (AudioManager) host.activity.getSystemService(Context.AUDIO_SERVICE);
        // A volume of 5 out of a maximum of 10 gives 5 / 10 = 0.5.
        shadowOf(audio).setStreamMaxVolume(10);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        assertEquals("0.5", eval("keenASR.getDeviceVolume()"));
    }

    @Test
    public void phoneCallStatesReachTheSystemCallEventListener() {
        // This RINGING arrives before any listener is set and is lost; the count of 2 below shows
        // that only the later two states arrive, each as a callEvent whose phase is the state.
        host.sendPhoneState("RINGING");
        host.runTasks();
        lua("keenASR.setSystemCallEventListener(listener)");
        host.sendPhoneState("RINGING");
        host.sendPhoneState("IDLE");
        host.runTasks();
        assertEquals("2 callEvent RINGING IDLE", eval("#events .. ' ' .. events[1].name .. ' ' .. events[1].phase .. ' ' .. events[2].phase"));
    }

    @Test
    public void checkPhonePermissionsAsksForThePhoneState() {
        // Called directly on the loader's static instance, which has no Lua entry point here.
        LuaLoader.instance.checkPhonePermissions();
        ShadowActivity.PermissionsRequest request = shadowOf(host.activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);
    }

    // Rules the jobs rest on

    @Test
    public void microphonePermissionBranches() {
        // Asked, then denied: nothing starts, and the gated calls give nothing
        host.grantPermissions = false;
        // With permissions refused, the request is denied. select('#') counts returned values, so
        // "0" means the call returns nothing at all, not nil.
        init();
        assertNull(KASRRecognizer.sharedInstance());
        assertEquals("0", eval("select('#', keenASR.recognizerState())"));
        // Denied for good: not asked again
        ShadowActivity.PermissionsRequest denied = shadowOf(host.activity).getLastRequestedPermission();
        lua("keenASR.initWithASRBundleAtPath('asr_bundle_en_us')");
        // The same request object means no new request was made.
        assertTrue(denied == shadowOf(host.activity).getLastRequestedPermission());
        // Granted now: starts without asking
        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        lua("keenASR.initWithASRBundleAtPath('asr_bundle_en_us')");
        assertTrue(denied == shadowOf(host.activity).getLastRequestedPermission());
        // With the permission already granted, init completes without asking and without runTasks.
        assertEquals("asr_bundle_en_us", eval("keenASR.asrBundleName()"));
    }

    @Test
    public void microphonePermissionAskedThenGranted() {
        lua("keenASR.initWithASRBundleAtPath('asr_bundle_en_us')");
        // Until the queued tasks run, there is no recognizer even though the request was made.
        assertNull(KASRRecognizer.sharedInstance());
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(host.activity).getLastRequestedPermission().requestedPermissions[0]);
        host.runTasks();
        assertEquals("asr_bundle_en_us", KASRRecognizer.sharedInstance().getAsrBundleName());
    }

    @Test
    public void microphonePermissionMissingFromTheManifest() {
        // With RECORD_AUDIO absent from the manifest's requested permissions, init asks nothing
        // and starts nothing.
        shadowOf(host.activity.getPackageManager()).getInternalMutablePackageInfo(host.activity.getPackageName())
                .requestedPermissions = new String[0];
        lua("keenASR.initWithASRBundleAtPath('asr_bundle_en_us')");
        assertNull(shadowOf(host.activity).getLastRequestedPermission());
        assertNull(KASRRecognizer.sharedInstance());
    }

    @Test
    public void wrongArgumentCountsGiveNothing() {
        lua("keenASR.initWithASRBundleAtPath()");
        // A call with no arguments makes no permission request.
        assertNull(shadowOf(host.activity).getLastRequestedPermission());
        initWithCommands();
        // Each call here has one argument too few and returns nothing; the three-argument create
        // makes no graph, so "go" does not exist afterwards.
        assertEquals("0 0 0", eval("select('#', keenASR.prepareForListeningWithDecodingGraphWithName('commands')) .. ' ' .. "
                + "select('#', keenASR.decodingGraphWithNameExists()) .. ' ' .. "
                + "select('#', keenASR.createDecodingGraphFromPhrases({'go'}, {}, 'go'))"));
        assertEquals("false", eval("keenASR.decodingGraphWithNameExists('go')"));
    }
}
