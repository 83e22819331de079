package com.zenvovio.keenasr;

import android.content.Context;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * The central class of the KeenASR Android SDK, which provides the interface to interact with
 * the ASR engine.
 * <p>
 * The KASRRecognizer is implemented as a singleton, although this is not exposed by the
 * object API of KASRRecognizer. It is not safe to create more than one instance of KASRRecognizer
 * within one application at this time. The static factory initWithASRBundleAtPath method
 * creates a singleton instance of KASRRecognizer and ensures only one instance is ever allocated
 * and returned (or null upon unsuccessful creation).
 * <p>
 *  The class has no public constructors, and should be created using initWithASRBundleAtPath
 *  method. The latter creates a singleton instance of KASRRecognizer and ensures that only one
 *  instance is ever allocated.
 */

public class KASRRecognizer {
    /**
     * Tag for every Log call in this class, including the one in KASRRecognizerLogLevel.intValue.
     */
    private static String LOG_TAG = "KeenASR.KASRRecognizer";
    /**
     * Tag given to the partial wake lock that startListening creates the first time it runs.
     */
    private static String WAKELOCK_TAG = "KeenASR:StartListeningWakeLock";

    /**
     * Set only at the very end of a fully successful initWithASRBundleAtPath and cleared by
     * teardown; while it is non-null, further init calls return false.
     */
    private static KASRRecognizer  sharedInstance;

    /**
     * Shared by all instances. Assigned before the bundle path and directories are checked, so it
     * stays set even when initialization fails after that point.
     */
    private static Context appContext = null;

    /**
     * Created lazily in startListening and never reference counted, so one release undoes any
     * number of acquires.
     */
    private PowerManager.WakeLock wakeLock;

    private String asrBundlePath;

    private String asrBundleName;

    /**
     * Boxed, so it is null until setRescore is called; this class only stores and returns it.
     */
    private Boolean rescore;

    /**
     * Possible states the KASRRecognizer can be in.
     */
    public enum KASRRecognizerState
    {
        /**
         * New decoding graph needs to be loaded
         */
        KASRRecognizerStateNeedsDecodingGraph(0),

        /**
         * Ready to start listening
         */
        KASRRecognizerStateReadyToListen(1),

        /**
         * Listening
         */
        KASRRecognizerStateListening(2),

        /**
         * Currently calculating final result
         */
        KASRRecognizerStateFinalProcessing(3);

        /**
         * Matches the integers returned by jniGetRecognizerState, which getRecognizerState maps
         * back to these constants.
         */
        private final int value;
        KASRRecognizerState(int value) {
            this.value = value;
        }
        /**
         * Get an integer value of the state
         * @return int representation of the state
         */
        public int intValue() {
            return value;
        }
    }

    /**
     * Engine log levels; the numeric value, not the ordinal, is what setLogLevel sends to the
     * native layer.
     */
    public enum KASRRecognizerLogLevel
    {
        KASRRecognizerLogLevelDebug(2),

        KASRRecognizerLogLevelInfo(3),

        KASRRecognizerLogLevelWarning(4);

        private int value;
        KASRRecognizerLogLevel(int value) {
            this.value = value;
        }

        public int intValue() {
            // Every call writes an info line; setLogLevel reads the field directly and so does not
            // produce it.
            Log.i(KASRRecognizer.LOG_TAG, "returning log level " + this.value);
            return this.value;
        }
    }

    /**
     * VAD (voice activity detection) parameters.
     */
    public enum KASRVadParameter
    {
        /**
         * No-speech timeout.
         */
        KASRVadTimeoutForNoSpeech(0),

        /**
         * Timeout for an end silence at which a good match will be generated.
         */
        KASRVadTimeoutEndSilenceForGoodMatch(1),

        /**
         * Timeout for an end silence at which a match will be generated in any case.
         */
        KASRVadTimeoutEndSilenceForAnyMatch(2),

        /**
         * Maximum duration of speech allowed in the audio stream.
         */
        KASRVadTimeoutMaxDuration(3),
        /**
         * The semicolon ends the constant list; new constants go above it, each with its own
         * explicit value.
         */
        ;

        /**
         * Sent as the parameter type to jniSetVADParameter, so constants are identified by this
         * value rather than by their order.
         */
        private final int value;
        /**
         * Get an integer value of the parameter
         * @return int representation of the parameter
         */
        public int intValue() {
            return value;
        }

        KASRVadParameter(int value) {
            this.value = value;
        }
    }


    /**
     * Sets hold each listener once, so adding the same listener twice gives one callback;
     * notification order is not defined. Add and remove lock on the set itself.
     */
    private final Collection<KASRRecognizerListener> listeners = new HashSet<>();
    private final Collection<KASRRecognizerTriggerPhraseListener> triggerPhraselisteners = new HashSet<>();

    /**
     * Constructor saves the path to asrBundle
     * @param path Path to asrBundle
     */
    private KASRRecognizer(String path)
    {
        this.asrBundlePath = path;
        // Last path component; for example "/sdcard/models/bundleA" and "/sdcard/models/bundleA/"
        // both give "bundleA".
        this.asrBundleName = new File(path).getName();
    }

    /**
     * Static method that returns shared instance of the recognizer that has previously been
     * created by initWithASRBundleAtPath method
     * @return Singleton instance of KASRRecognizer
     */
    public static KASRRecognizer sharedInstance()
    {
        // Null before a successful initWithASRBundleAtPath and again after teardown.
        return sharedInstance;
    }

    /**
     * Loads the native libraries and sets up native logging
     */
    static {
        // Runs once, when the class is first initialized. If any library fails to load,
        // System.loadLibrary throws UnsatisfiedLinkError and the class cannot be used.
        Log.i(LOG_TAG, "Loading shared libraries");

        System.loadLibrary("c++_shared");
        System.loadLibrary("ssl");
        System.loadLibrary("crypto");
        System.loadLibrary("keenasr-jni");
        System.loadLibrary("onnxruntime");

        Log.i(LOG_TAG, "Loaded shared libraries");
        // Native, so it can only run after the libraries above are loaded.
        jniSetStdErrLogger();
    }

    /**
     * Static factory method to create a KASRRecognizer object
     * @param pathToASRBundle Path to asrBundle
     * @param appContext Android Activity Context
     * @return True if successful
     */
    public static boolean initWithASRBundleAtPath(String pathToASRBundle, Context appContext) {
        // The public entry always passes true for overwriteInstance.
        return initWithASRBundleAtPath(pathToASRBundle, appContext, true);
    }

    /**
     * Logs a warning if the sharedInstance has already been initialized, and
     * otherwise continues to create the KASRRecognizer
     * @param pathToASRBundle A path to ASR bundle
     * @param inputContext A reference to application context
     * @param overwriteInstance flag passed to the native initialization
     * @return True on successful recognizer creation, false otherwise
     */
    protected static boolean initWithASRBundleAtPath(String pathToASRBundle, Context inputContext, boolean overwriteInstance)
    {
        // A repeat call is rejected before any argument is checked, so it returns false even with
        // valid arguments.
        if (sharedInstance != null) {
            Log.w(LOG_TAG, "KeenASR SDK has already been initialized, ignoring this call");
            return false;
        }

        if (pathToASRBundle == null || pathToASRBundle.length() == 0) {
            Log.e(LOG_TAG, "Cannot pass null or empty pathToASRBundle to initWithASRBundleAtPath");
            return false;
        }

        if (inputContext == null) {
            Log.e(LOG_TAG, "Cannot pass null context to initWithASRBundleAtPath");
            return false;
        }

        KASRRecognizer.appContext = inputContext;

        File file = new File(pathToASRBundle);
        // A path that does not exist also fails canRead.
        if (!file.canRead()) {
            Log.e(LOG_TAG, String.format("asrBundle path %s is not readable", pathToASRBundle));
            return false;
        }

        Log.i(LOG_TAG, "KeenASR Android SDK version " + version());

        // Sends, for example, "google: Pixel 7" as the device string and "34" as the OS version.
        jniSetDeviceInfo(android.os.Build.BRAND + ": " + android.os.Build.MODEL,
                String.valueOf(android.os.Build.VERSION.SDK_INT));

        String packageName = inputContext.getPackageName();
        Log.i(LOG_TAG, "package name: " + packageName);
        jniSetPackageName(packageName);

        // Temp files go under the app cache directory as <cacheDir>/keenasr-tmp; failure aborts
        // initialization.
        if (!jniSetTempDirPath(KASRRecognizer.appContext.getCacheDir().getAbsolutePath()
                + "/keenasr-tmp")) {
            Log.w(LOG_TAG, "Unable to set tmp directory for KeenASR SDK");
            return false;
        }

        // The decoding graph directory has to exist before its root path is given to the native
        // layer as directory 2 below.
        if (!KASRDecodingGraph.createDecodingGraphDirectory(KASRRecognizer.appContext)) {
            Log.e(LOG_TAG, "Unable to create directory where decoding graphs will be stored. SDK can't be initialized");
            return false;
        }

        // Directory numbers as used here, judging by the log messages: 0 recordings, 1 speaker
        // profiles, 2 decoding graph root, 3 misc data. A failure here only disables persistence
        // of profiles.
        if (!jniSetDirectory(1,
                KASRRecognizer.appContext.getFilesDir().getAbsolutePath()
                        + "/keenasr-speaker-profiles/")) {
            Log.w(LOG_TAG, "Unable to set speaker profiles directory for KeenASR SDK. ASR will work but speaker adaptation profiles won't persist across sessions");
        }

        // Unlike directory 1, a failure here aborts initialization.
        if (!jniSetDirectory(2,
                KASRDecodingGraph.getDecodingGraphRootPath(KASRRecognizer.appContext))) {
            Log.w(LOG_TAG, "Unable to set decoding graph root directory for KeenASR SDK}");
            return false;
        }

        Log.i(LOG_TAG, "Initializing KeenASR SDK version " + KASRVersion.getVersion());

        // Temp directory, directory 1 and directory 2 are set before jniInitialize; directories 0
        // and 3 are set only after it succeeds.
        if (!jniInitialize(pathToASRBundle, overwriteInstance)) {
            Log.e(LOG_TAG,"Unable to initialize KeenASR SDK");
            return false;
        }

        if (!jniSetDirectory(0,
                KASRRecognizer.appContext.getFilesDir().getAbsolutePath() + "/keenasr-responses/")) {
            Log.w(LOG_TAG, "Unable to set recordings directory for KeenASR SDK. ASR will work but audio recordings may not be stored");
        }

        // If misc data directory cannot be set, we tear down and fail
        if (!jniSetDirectory(3, KASRRecognizer.appContext.getDataDir() + "/keenasr-misc")) {
            Log.w(LOG_TAG, "Unable to set misc data directory for KeenASR SDK");
            jniTeardown();
            return false;
        }

        // Priority is only logged; it is not changed.
        int prio = android.os.Process.getThreadPriority(android.os.Process.myTid());
        Log.i(LOG_TAG, "Priority is " + prio);

        // The Java instance exists only once every native step above has succeeded.
        KASRRecognizer.sharedInstance = new KASRRecognizer(pathToASRBundle);

        // Registers this instance with the native layer, which delivers partial results, final
        // responses and trigger phrases through the private on* methods below.
        jniRegisterCallback(KASRRecognizer.sharedInstance);

        return true;
    }

     /**
     * Teardown KASRRecognizer SDK and clear the shared instance.
     *
     * @return True if successful
     */
    public static boolean teardown() {
        Log.i(LOG_TAG, "Attempting to teardown the recognizer");
        // A recognizer torn down while listening gets no final response to release its wake lock.
        if (KASRRecognizer.sharedInstance != null && KASRRecognizer.sharedInstance.wakeLock != null) {
            KASRRecognizer.sharedInstance.wakeLock.release();
        }
        // Cleared before the native teardown, so sharedInstance() returns null and init can be
        // called again even when jniTeardown reports failure.
        KASRRecognizer.sharedInstance = null;
        return jniTeardown();
    }


    /**
     * Activate audio stack.
     * @return True if successful
     */
    public  boolean activateAudioStack() {
        return jniActivateAudioStack();
    }


    /**
     * Deactivate audio stack.
     * @return True if successful
     */
    public  boolean deactivateAudioStack() {
        return jniDeactivateAudioStack();
    }

    /**
     * Prepare for listening with decoding graph name
     * @param name The name of the decoding graph
     * @param noErrorOnNotFound Do not return error if the decoding graph name is not found
     * @return True if successful
     */
    public boolean prepareForListeningWithDecodingGraphWithName(String name, boolean noErrorOnNotFound)
    {
        // Resolves the graph name to a full path under the decoding graph root, then loads it
        // through the path-based method.
        String decodingGraphFullPath = KASRDecodingGraph.getDecodingGraphPath(
                KASRDecodingGraph.getDecodingGraphRootPath(appContext),
                name,
                this);
        return this.prepareForListeningWithDecodingGraphAtPath(decodingGraphFullPath, noErrorOnNotFound);
    }

    /**
     * Prepare for listening with decoding graph file
     * @param filename The name of the decoding graph file
     * @param noErrorOnNotFound Do not return error if the decoding graph name is not found
     * @return True if successful
     */
    public  boolean prepareForListeningWithDecodingGraphAtPath(String filename, boolean noErrorOnNotFound)
    {
        return jniPrepareForListening(filename, noErrorOnNotFound);
    }

    /**
     * Prepare for listening with contextual decoding graph file
     * @param name The name of the decoding graph file
     * @param contextId user-defined context ID
     * @param noErrorOnNotFound Do not return error if the decoding graph name is not found
     * @return True if successful
     */
    public boolean prepareForListeningWithContextualDecodingGraphWithName(String name, Integer contextId, boolean noErrorOnNotFound) {
        // Unlike the path-based variant, this one rejects a null or empty name and a negative
        // contextId before calling native code.
        if (name == null || name.length() == 0) {
            Log.w(LOG_TAG, "Decoding graph name cannot be null or empty");
            return false;
        }

        if (contextId < 0) {
            Log.w(LOG_TAG, "contextId parameter cannot be negative");
            return false;
        }

        return jniPrepareForListeningWithContextualGraphWithName(name, contextId, noErrorOnNotFound);
    }

    /**
     * Prepare for listening with contextual decoding graph file
     * @param filename The name of the decoding graph file
     * @param contextId user-defined context ID
     * @param noErrorOnNotFound Do not return error if the decoding graph name is not found
     * @return True if successful
     */
    public boolean prepareForListeningWithContextualDecodingGraphAtPath(String filename, Integer contextId, boolean noErrorOnNotFound)
    {
        // Arguments are passed to the native layer without checks here.
        return jniPrepareForListeningWithContextualGraphAtPath(filename, contextId, noErrorOnNotFound);
    }

    /**
     * Set the rescore option.
     * @param rescore A Boolean that controls whether rescore is enabled
     */
    public void setRescore(Boolean rescore) {
        this.rescore = rescore;
    }

    /**
     * Get the state of the rescore option.
     * @return The value last passed to setRescore, or null if it was never set
     */
    public Boolean getRescore() {
        return this.rescore;
    }

    /**
     * Start listening for speech
     * @return True if successful
     */
    public boolean startListening()
    {
        // A partial wake lock keeps the CPU running while listening, even with the screen off. It
        // is acquired without a timeout and released in stopListening, when the final response
        // arrives, when the start fails or at teardown.
        if (wakeLock == null) {
            Log.i(LOG_TAG, "Creating wakeLock");
            PowerManager pm = (PowerManager)appContext.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_TAG);
            wakeLock.setReferenceCounted(false);
        }
        wakeLock.acquire();
        // A start that fails delivers no final response, so the lock is released here.
        boolean started = jniStartListening();
        if (!started) {
            wakeLock.release();
        }
        return started;
    }


    /**
     * Stop listening for speech.
     * @return True if successful
     */
    public boolean stopListening()
    {
        // Null when startListening has never run.
        if (wakeLock != null) {
            wakeLock.release();
        }
        return jniStopListening();
    }

    /**
     * Get the recognizer state
     * @return Recognizer state.
     */
    public KASRRecognizerState getRecognizerState() {
        // Any value outside 0..3 is logged and reported as KASRRecognizerStateNeedsDecodingGraph.
        int state = jniGetRecognizerState();
        switch (state) {
            case 0:
                return KASRRecognizerState.KASRRecognizerStateNeedsDecodingGraph;
            case 1:
                return KASRRecognizerState.KASRRecognizerStateReadyToListen;
            case 2:
                return KASRRecognizerState.KASRRecognizerStateListening;
            case 3:
                return KASRRecognizerState.KASRRecognizerStateFinalProcessing;
            default:
                Log.w(LOG_TAG,"Unknown recognizer state (" + state + ")");
                return KASRRecognizerState.KASRRecognizerStateNeedsDecodingGraph;
        }
    }

    /**
     * Get the name of the currently loaded decoding graph.
     * @return the name of the currently loaded decoding graph
     */
    public String getDecodingGraphName()
    {
        return jniGetDecodingGraphName();
    }


    /********************************************************************************************
     Listener-related methods
     =====

     ********************************************************************************************/

    /**
     * Add delegate for recognizer callbacks
     * @param listener A listener that reports events to the application layer at the different
     *                 stages of listening
     */
    public void addListener(KASRRecognizerListener listener)
    {
        // Null is refused so the callback loops never meet a null entry.
        if (listener == null) {
            Log.w(LOG_TAG, "Ignoring null listener");
            return;
        }
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Remove given listener from the recognizer.
     * WARNING: this method should be used with caution because there
     * currently is no guaranteed prevention against deleting a listener while the JNI layer is in the middle
     * of processing a message (e.g. in the onFinalResponse method).
     *
     * @param listener Listener to remove
     */
    public void removeListener(KASRRecognizerListener listener)
    {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Add trigger phrase listener
     * @param listener A listener that's called when trigger phrase is recognized
     */
    public void addTriggerPhraseListener(KASRRecognizerTriggerPhraseListener listener)
    {
        if (listener == null) {
            Log.w(LOG_TAG, "Ignoring null listener");
            return;
        }
        synchronized (triggerPhraselisteners) {
            triggerPhraselisteners.add(listener);
        }
    }

    /**
     * Remove Trigger phrase listener
     * WARNING: this method should be used with caution because there
     * currently is no guaranteed prevention against deleting a listener while the JNI layer is in the middle
     * of processing a message.
     * @param listener Listener to remove
     */
    public void removeTriggerPhraseListener(KASRRecognizerTriggerPhraseListener listener)
    {
        synchronized (triggerPhraselisteners) {
            triggerPhraselisteners.remove(listener);
        }
    }

    /********************************************************************************************
     Recognition result handling
     =====

     ********************************************************************************************/

    @Deprecated
    /**
     * Stop listening for speech and return final result
     * @return always null; final results are delivered through listeners
     * @deprecated Use stopListening() and the listener-based interface
     */
    public KASRResult stopListeningAndReturnFinalResult() {
        // Always returns null; final results arrive only through
        // KASRRecognizerListener.onFinalResponse.
        return null;
    }

    /**
     * Copy of a listener set, taken under the lock that addListener and removeListener hold, so
     * listeners may be added or removed while the copy is iterated.
     */
    private static <T> Collection<T> copyOf(Collection<T> listeners) {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    /**
     * Method called from JNI every time we receive a partial result.
     * WARNING: this method should be called directly only from the JNI layer.
     * @param result Partial result
     */
    private void onPartialResult(KASRResult result)
    {
        for (KASRRecognizerListener listener : copyOf(this.listeners)) {
            listener.onPartialResult(this, result);
        }
    }

    /**
     * Method called from JNI every time we receive a final response
     * WARNING: this method should be called directly only from JNI layer
     * @param response Final response
     */
    private void onFinalResponse(KASRResponse response)
    {
        // Releases the wake lock as soon as recognition produces its final response, before
        // listeners run, so the lock is not held while the app is not calling stopListening.
        if (wakeLock != null) {
            wakeLock.release();
        }
        for (KASRRecognizerListener listener : copyOf(this.listeners)) {
            listener.onFinalResponse(this, response);
        }
    }

    /**
     * Method called from JNI when trigger phrase is recognized
     * WARNING: this method should be called directly only from JNI layer
     */
    private void onTriggerPhrase() {
        for (KASRRecognizerTriggerPhraseListener listener : copyOf(this.triggerPhraselisteners)) {
            listener.onTriggerPhrase(this);
        }
    }

    /**
     * Get filepath to the ASR bundle used to initialize the SDK
     * @return Path to the ASR bundle used to initialize the SDK.
     */
    public String getAsrBundlePath() {
        return this.asrBundlePath;
    }
    
    /**
     * Get the name of the ASR bundle used to initialize the SDK
     * @return Name of the ASR bundle used to initialize the SDK.
     */
    public String getAsrBundleName() {
        return this.asrBundleName;
    }


    /********************************************************************************************
     Speaker adaptation
     =====

     ********************************************************************************************/

    /**
     * Adapt to a speaker.
     *
     * This call should be made before every call that explicitly initializes decoding graph
     * (e.g. prepareForListeningWithDecodingGraphWithName)
     *
     * @param speakerName String representing speaker. Typically this will be a username or something similar.
     */
    public void adaptToSpeakerWithName(String speakerName)
    {
        // A null or empty name only logs a warning; the native layer is not called.
        if (speakerName != null && speakerName.length() != 0) {
            jniAdaptToSpeakerWithName(speakerName);
        } else {
            Log.w(LOG_TAG, "Can't call adaptToSpeakerWithName with null or empty speaker name");
        }
    }

    /**
     * Reset speaker adaptation state without destroying it in permanent storage
     */
    public void resetSpeakerAdaptation()
    {
        jniResetSpeakerAdaptation();
    }

    /**
     * Save current speaker adaptation state (if any) in permanent storage.
     */
    public void saveSpeakerAdaptation()
    {
        jniSaveSpeakerAdaptation();
    }

    /**
     * Remove speaker adaptation profiles for all speakers.
     * Cannot be called in listening or final processing state; in that case
     * a warning is logged and the method has no effect
     * @return True if successful (there was either no adaptation saved after this call, or it was
     * successfully deleted)
     */
    public boolean removeAllSpeakerAdaptationProfiles()
    {
        // Profiles are refused while the state is listening or final processing; both checks query
        // the native state again.
        if (getRecognizerState() == KASRRecognizerState.KASRRecognizerStateListening ||
            getRecognizerState() == KASRRecognizerState.KASRRecognizerStateFinalProcessing ) {
            Log.w(LOG_TAG, "Can't remove adaptation profiles while KASRRecognizer is in listening or final processing state");
            return false;
        }

        Log.i(LOG_TAG, "Attempting to remove all adaptation profiles");

        String speakerProfilesDir = jniGetSpeakerProfilesDir();
        if (speakerProfilesDir == null || speakerProfilesDir.length() == 0) {
            Log.w(LOG_TAG, "Unabled to obtain speaker profiles dir");
            return false;
        }

        File[] fileList = new File(speakerProfilesDir).listFiles();
        // Without the directory there is no profile to remove; one that can't be listed fails.
        if (fileList == null) {
            return !new File(speakerProfilesDir).exists();
        }
        // Only regular files are deleted and subdirectories are skipped. The loop stops at the
        // first file it cannot delete, and files deleted before that stay deleted.
        for (File file : fileList) {
            if (file.isFile()) {
                Log.i(LOG_TAG, "Removing profile " + file.getName());
                if (!file.delete()) {
                    Log.w(LOG_TAG, "Unable to delete file " + file.getAbsolutePath());
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Remove speaker adaptation profiles for the given speaker.
     * Cannot be called in listening or final processing state; in that case
     * a warning is logged and the method has no effect
     * @param speakerName String representing speaker. Typically this will be a username or something similar.
     * @return True if successful (there was either no adaptation saved after this call, or it was
     * successfully deleted)
     */
    public boolean removeSpeakerAdaptationProfiles(String speakerName)
    {
        if (getRecognizerState() == KASRRecognizerState.KASRRecognizerStateListening ||
                getRecognizerState() == KASRRecognizerState.KASRRecognizerStateFinalProcessing ) {
            Log.w(LOG_TAG, "Can't remove adaptation profiles for speaker ' " + speakerName + "' while KASRRecognizer is in listening or final processing state");
            return false;
        }

        Log.i(LOG_TAG, "Attempting to remove adaptation profiles for speaker " + speakerName);

        String speakerProfilesDir = jniGetSpeakerProfilesDir();
        if (speakerProfilesDir == null || speakerProfilesDir.length() == 0) {
            Log.w(LOG_TAG, "Unabled to obtain speaker profiles dir");
            return false;
        }

        File[] fileList = new File(speakerProfilesDir).listFiles();
        // Without the directory there is no profile to remove; one that can't be listed fails.
        if (fileList == null) {
            return !new File(speakerProfilesDir).exists();
        }
        for (File file : fileList) {
            if (file.isFile()) {
                // The prefix includes the dash, so speaker "ann" matches "ann-1" but not "anna-1".
                // The deletion has the same stop-on-first-failure behaviour as
                // removeAllSpeakerAdaptationProfiles.
                if (file.getName().startsWith(speakerName + "-")) {
                    Log.i(LOG_TAG, "Removing profile " + file.getName());
                    if (!file.delete()) {
                        Log.w(LOG_TAG, "Unable to delete file " + file.getAbsolutePath());
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /********************************************************************************************
     Logging instructions
     =====

     ********************************************************************************************/

    /**
     * Set log level for the engine logging
     * @param logLevel Log level. Valid values are KASRRecognizerLogLevelDebug, KASRRecognizerLogLevelInfo,
     *                 KASRRecognizerLogLevelWarning.
     */
    public static void setLogLevel(KASRRecognizerLogLevel logLevel) {
        // Reads the field directly, bypassing intValue and its log line.
        jniSetLogLevel(logLevel.value);
    }

    /********************************************************************************************
     Other recognizer configuration
     =====

     ********************************************************************************************/

    /**
     * Enable or disable VAD (voice activity detection) gating.
     * @param enabled True for enabling, false for disabling
     * @return True if successful
     */
    public boolean setVADGating(boolean enabled) {
        Log.i(LOG_TAG, "Setting VAD gating " + enabled);
        return jniSetVADGating(enabled);
    }

    /**
     * Method to set VAD parameters
     * @param paramType VAD parameter type
     * @param value Parameter value
     */
    public void setVADParameter(KASRVadParameter paramType, float value) {
        Log.i(LOG_TAG, "Setting parameter " + paramType + " to value " + value);
        // Sends the constant's explicit value, not its ordinal.
        jniSetVADParameter(paramType.intValue(), value);
    }

    /**
     * Get input audio level.
     * @return Input audio peak level
     */
    public float getInputLevel() {
        return jniGetInputPeakLevel();
    }

    /**
     * Method can be used to check if performing echo cancellation is possible on the device.
     * Note that if this method returns true, performEchoCancellation call may still fail.
     * @return True if AcousticEchoCanceler is available on the device.
     */
    public boolean isEchoCancellationAvailable() {
        // Answered by the Android platform class, not by the native layer.
        return AcousticEchoCanceler.isAvailable();
    }

    /**
     * Enable or disable echo cancellation.
     * @param enableAEC Can use true to enable echo cancellation, false to disable
     * @return True if successful
     */
    public boolean performEchoCancellation(boolean enableAEC) {
        return jniPerformEchoCancellation(enableAEC);
    }

    /**
     * Method to get SDK version string
     * @return Current version of KeenASR SDK
     */
    public static String version() {
        return KASRVersion.getVersion();
    }

    /**
     * Returns the static context set by initWithASRBundleAtPath, shared by all instances.
     */
    protected Context getAppContext() {
        return appContext;
    }

    // Native method declarations
    private static native void jniSetStdErrLogger ();

    private static native void jniSetPackageName(String packageName);

    private static native boolean jniInitialize(String pathToASRBundle, boolean overwrite);

    private static native boolean jniTeardown();

    private static native int jniGetRecognizerState();

    private static native void jniSetDeviceInfo(String devideInfo, String osVersion);

    private static native String jniGetRecordingsDirectory();

    private static native String jniGetSpeakerProfilesDir();

    private static native boolean jniSetTempDirPath(String path);
    /**
     * The int selects which directory is set; see the numbering used in initWithASRBundleAtPath.
     */
    private static native boolean jniSetDirectory(int directory, String path);

    private static native boolean jniActivateAudioStack();
    private static native boolean jniDeactivateAudioStack();

    private static native boolean jniPrepareForListening(String filename, boolean noErrorOnNotFound);

    private static native boolean jniPrepareForListeningWithContextualGraphWithName (String name, int contextId, boolean noErrorOnNotFound);

    private static native boolean jniPrepareForListeningWithContextualGraphAtPath (String filename, int contextId, boolean noErrorOnNotFound);

    private static native boolean jniStartListening();

    private static native boolean jniStopListening();

    private static native String jniGetDecodingGraphName();

    /**
     * Receives the instance whose private callback methods the native layer invokes.
     */
    private static native void jniRegisterCallback(Object callbackDelegate);

    private static native void jniSetLogLevel(int logLevel);

    // Speaker adaptation functions
    private static native void jniAdaptToSpeakerWithName(String speakerName);
    private static native void jniResetSpeakerAdaptation();
    private static native void jniSaveSpeakerAdaptation();


    private static native boolean jniSetVADGating(boolean enabled);
    private static native void jniSetVADParameter(int paramType, float value);


    // Miscellaneous ASR tuning methods
    private static native float jniGetInputPeakLevel();
    private static native boolean jniIsEchoCancellationAvailable();
    private static native boolean jniPerformEchoCancellation(boolean requestEchoCancellation);
}
