// Stand-in for the native speech engine behind KASRRecognizer (not the real engine): Robolectric
// shadow of its jni* natives. It keeps the recognizer state, loads the decoding graph files that
// ShadowKASRDecodingGraph writes and runs a Session for each startListening.
package com.zenvovio.keenasr;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Implements(value = KASRRecognizer.class, isInAndroidSdk = false)
public class ShadowKASRRecognizer {
    static final String LOG_TAG = "KeenASR.Engine";
    /** No-speech timeout, end silence for a good match, for any match, max duration (seconds). */
    static final float[] VAD_DEFAULTS = {5.0f, 1.0f, 2.0f, 20.0f};

    /** Kept across teardown, like the standard-error logger. */
    static int logLevel = 3;
    /** 0 responses (upload queue), 1 speaker profiles, 2 decoding graph root, 3 misc. */
    static final String[] dirs = new String[4];
    static String packageName, deviceInfo, osVersion, bundleName, speaker;
    static boolean initialized, audioActive, gating, echoCancellation;
    static int state;
    static Object callback;
    static Map<String, String[]> lexicon = new HashMap<>();
    static float[] vad = VAD_DEFAULTS.clone();
    static Graph graph;
    static Set<String> vocabulary = Collections.emptySet();
    static Session session;
    /** Adaptation state: words recognized since the speaker was set or reset. */
    static final List<String> adapted = new ArrayList<>();

    /** Engine levels 2 debug, 3 info, 4 warning, 5 error are one below android.util.Log's. */
    static void log(int level, String message) {
        if (level >= logLevel) {
            Log.println(level + 1, LOG_TAG, message);
        }
    }

    /** Calls a private callback method of the registered KASRRecognizer, as native code does. */
    static void call(String name, Object... args) {
        Object target = callback;
        if (target == null) {
            return;
        }
        try {
            Method method = target.getClass().getDeclaredMethod(name,
                    Arrays.stream(args).map(Object::getClass).toArray(Class[]::new));
            method.setAccessible(true);
            method.invoke(target, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            log(5, "No callback " + name + " on " + target.getClass().getName());
        }
    }

    static File graphFile(String name) {
        return new File(dirs[2], name + "-" + bundleName);
    }

    @Implementation
    protected static void jniSetStdErrLogger() {
        // The stand-in logs through android.util.Log.
    }

    @Implementation
    protected static void jniSetPackageName(String name) {
        packageName = name;
    }

    @Implementation
    protected static void jniSetDeviceInfo(String device, String os) {
        deviceInfo = device;
        osVersion = os;
    }

    /** Makes the folder; true when it exists afterwards. */
    static boolean makeDirectory(String path) {
        return path != null && !path.isEmpty() && (new File(path).mkdirs() || new File(path).isDirectory());
    }

    @Implementation
    protected static boolean jniSetTempDirPath(String path) {
        return makeDirectory(path);
    }

    @Implementation
    protected static boolean jniSetDirectory(int directory, String path) {
        if (directory < 0 || directory >= dirs.length) {
            return false;
        }
        dirs[directory] = path;
        return makeDirectory(path);
    }

    @Implementation
    protected static boolean jniInitialize(String pathToASRBundle, boolean overwrite) {
        Map<String, String[]> words = Graph.readLexicon(pathToASRBundle);
        if ((initialized && !overwrite) || words == null) {
            log(5, "Unable to initialize with bundle " + pathToASRBundle);
            return false;
        }
        stopSession();
        initialized = audioActive = true;
        bundleName = new File(pathToASRBundle).getName();
        lexicon = words;
        graph = null;
        state = 0;
        log(3, "Initialized with bundle " + bundleName + " (" + words.size() + " words)");
        return true;
    }

    @Implementation
    protected static boolean jniTeardown() {
        boolean was = initialized;
        stopSession();
        ShadowKASRUploader.jniStopUploader();
        ShadowKASRResponse.clear();
        initialized = audioActive = gating = echoCancellation = false;
        packageName = deviceInfo = osVersion = bundleName = speaker = null;
        Arrays.fill(dirs, null);
        state = 0;
        callback = null;
        lexicon = new HashMap<>();
        vad = VAD_DEFAULTS.clone();
        graph = null;
        vocabulary = Collections.emptySet();
        adapted.clear();
        return was;
    }

    static void stopSession() {
        if (session != null) {
            session.handler.removeCallbacksAndMessages(null);
            session = null;
        }
    }

    @Implementation
    protected static void jniRegisterCallback(Object callbackDelegate) {
        callback = callbackDelegate;
    }

    @Implementation
    protected static int jniGetRecognizerState() {
        return state;
    }

    @Implementation
    protected static String jniGetSpeakerProfilesDir() {
        return dirs[1];
    }

    @Implementation
    protected static boolean jniActivateAudioStack() {
        audioActive = initialized;
        return initialized;
    }

    @Implementation
    protected static boolean jniDeactivateAudioStack() {
        if (state >= 2) {
            return false;
        }
        audioActive = false;
        return true;
    }

    /** Loads the graph file at path; contextId < 0 loads all of its phrases. */
    static boolean prepare(String path, int contextId, boolean noErrorOnNotFound) {
        if (!initialized || state >= 2) {
            log(4, "Can't prepare for listening in state " + state);
            return false;
        }
        File file = new File(path == null ? "" : path);
        if (!file.isFile()) {
            log(noErrorOnNotFound ? 3 : 5, "No decoding graph at " + path);
            return noErrorOnNotFound;
        }
        Graph g = Graph.read(file);
        Set<String> words = g == null || !bundleName.equals(g.bundle) ? null : g.vocabulary(contextId);
        if (words == null) {
            log(5, "Unable to load decoding graph " + path + " for context " + contextId);
            return false;
        }
        graph = g;
        vocabulary = words;
        state = 1;
        log(3, "Loaded decoding graph " + g.name + " (" + words.size() + " words)");
        return true;
    }

    @Implementation
    protected static boolean jniPrepareForListening(String filename, boolean noErrorOnNotFound) {
        return prepare(filename, -1, noErrorOnNotFound);
    }

    @Implementation
    protected static boolean jniPrepareForListeningWithContextualGraphWithName(String name,
            int contextId, boolean noErrorOnNotFound) {
        String path = dirs[2] == null || name == null ? null : graphFile(name).getPath();
        return prepare(path, contextId, noErrorOnNotFound);
    }

    @Implementation
    protected static boolean jniPrepareForListeningWithContextualGraphAtPath(String filename,
            int contextId, boolean noErrorOnNotFound) {
        return contextId >= 0 && prepare(filename, contextId, noErrorOnNotFound);
    }

    @Implementation
    protected static boolean jniStartListening() {
        if (!initialized || graph == null || state != 1 || !audioActive) {
            log(4, "Can't start listening in state " + state + ", audio active " + audioActive);
            return false;
        }
        session = new Session(System.getProperty(Session.SPEECH_PROPERTY, ""));
        state = 2;
        log(3, "Listening; the microphone hears " + session.heard.size() + " words");
        session.start();
        return true;
    }

    @Implementation
    protected static boolean jniStopListening() {
        if (state != 2 || session == null) {
            return false;
        }
        session.stop();
        return true;
    }

    @Implementation
    protected static String jniGetDecodingGraphName() {
        return graph == null ? null : graph.name;
    }

    @Implementation
    protected static void jniSetLogLevel(int level) {
        logLevel = level;
    }

    @Implementation
    protected static void jniAdaptToSpeakerWithName(String speakerName) {
        speaker = speakerName;
        adapted.clear();
    }

    @Implementation
    protected static void jniResetSpeakerAdaptation() {
        adapted.clear();
    }

    @Implementation
    protected static void jniSaveSpeakerAdaptation() {
        if (!initialized || speaker == null || dirs[1] == null) {
            return;
        }
        String text = "speaker\t" + speaker + "\nbundle\t" + bundleName + "\nwords\t"
                + adapted.size() + "\n" + String.join("\n", adapted) + "\n";
        ShadowKASRResponse.write(new File(dirs[1], speaker + "-" + bundleName),
                text.getBytes(StandardCharsets.UTF_8));
    }

    @Implementation
    protected static boolean jniSetVADGating(boolean enabled) {
        gating = enabled;
        return true;
    }

    @Implementation
    protected static void jniSetVADParameter(int paramType, float value) {
        if (paramType >= 0 && paramType < vad.length) {
            vad[paramType] = value;
        } else {
            log(4, "Unknown VAD parameter " + paramType);
        }
    }

    @Implementation
    protected static float jniGetInputPeakLevel() {
        return state == 2 && session != null ? session.peakLevel() : 0f;
    }

    @Implementation
    protected static boolean jniPerformEchoCancellation(boolean requestEchoCancellation) {
        echoCancellation = requestEchoCancellation;
        return true;
    }
}
