/*
 * Exposes a speech-recognition library to Corona Lua code and drives the shared KASRRecognizer
 * behind it. invoke registers one NamedJavaFunction wrapper per Lua function under the library
 * name given to require, and each wrapper calls the instance method of the same name. That method
 * reads its Lua arguments, calls the shared recognizer and pushes at most one result. Setup goes
 * through initWithASRBundleAtPath, which stores the bundle id and settles the RECORD_AUDIO
 * permission, asking for it through a result handler when it may. initializeASRBundle then
 * installs the bundle and creates the recognizer, and most other entry points return nothing until
 * micPermissionGranted is true. Recognizer callbacks and NotificationCenter messages become Lua
 * event tables inside runtime tasks, dispatched to listener references stored by startListening
 * and setSystemCallEventListener.
 */
package plugin.keenASR;

import android.Manifest;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.permissions.PermissionState;
import com.ansca.corona.permissions.PermissionsServices;
import com.ansca.corona.permissions.PermissionsSettings;
import com.zenvovio.keenasr.KASRAlternativePronunciation;
import com.zenvovio.keenasr.KASRBundle;
import com.zenvovio.keenasr.KASRDecodingGraph;
import com.zenvovio.keenasr.KASRPhone;
import com.zenvovio.keenasr.KASRRecognizer;
import com.zenvovio.keenasr.KASRRecognizerListener;
import com.zenvovio.keenasr.KASRRecognizerTriggerPhraseListener;
import com.zenvovio.keenasr.KASRResponse;
import com.zenvovio.keenasr.KASRResult;
import com.zenvovio.keenasr.KASRUploader;
import com.zenvovio.keenasr.KASRWord;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import plugin.library.NotificationCenter;
import plugin.library.NotificationListener;
import plugin.library.VolumeHelper;

/**
 * One object plays five roles: Lua library loader, Corona runtime listener, recognizer result
 * listener, trigger-phrase listener and NotificationCenter listener. The constructor registers the
 * runtime and notification roles, and startListening later hands the static instance to the
 * recognizer for the other two.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class LuaLoader implements JavaFunction, CoronaRuntimeListener, KASRRecognizerListener, KASRRecognizerTriggerPhraseListener, NotificationListener {
    // Name given to each event table built by dispatchEvent and pushListenerCallBack, and the name
    // startListening passes to CoronaLua.isListener when it checks the listener argument.
    private static final String EVENT_NAME = "pluginKeenASR";

    // Registry reference that dispatchEvent targets. -1 marks no reference, and onExiting releases
    // it and puts it back to -1.
    private int fListener = -1;


    // Set to this object in onStarted. startListening passes it to the recognizer as both
    // listeners, so results reach the loader whose runtime started last.
    public static LuaLoader instance;

    private static final String RECORD_AUDIO_PERMISSION = "android.permission.RECORD_AUDIO";
    // Request code that checkPhonePermissions passes to ActivityCompat.requestPermissions for
    // READ_PHONE_STATE.
    private static final int REQUEST_READ_PHONE_STATE = 1;


    // Options that onFinalResponse reads to decide whether to save audio, save JSON and queue the
    // response for upload. Each startListening call that passes its checks reassigns all three, so
    // they hold for one session at a time.
    Boolean saveAudio = false;
    Boolean saveJson = false;
    Boolean queueForUpload = false;


    // Registry reference to the Lua listener for recognition events, with -1 meaning none.
    // startListening releases the old reference before storing a new one, pushListenerCallBack
    // dispatches to it, and onExiting releases it.
    int callbackListener = -1;
    // -1000 is the unset value that onNotificationReceived tests before dispatching.
    // setSystemCallEventListener replaces it with a registry reference, or with -1 when its
    // argument is not a listener.
    int systemEventsCallbackListener = -1000;

    // Bundle name taken from initWithASRBundleAtPath. initializeASRBundle stops while it is empty,
    // and uses it both as the bundle to install and as the directory name under the app data
    // directory.
    String asrBundleId = "";

    // Gate checked first by most Lua entry points, which return nothing to Lua while it is false.
    // It becomes true when RECORD_AUDIO reads GRANTED, either during initWithASRBundleAtPath or in
    // the permission result handler, and nothing in this class sets it back to false.
    private Boolean micPermissionGranted = false;
    private Boolean micPermissionDenied = false;
    private Boolean phoneStatePermissionGranted = false;

    String TAG = "keenASRPlugin";

    // Forwards a phase string from NotificationCenter to the listener stored by
    // setSystemCallEventListener, as an event named "callEvent" whose only field is phase. The
    // message is only logged while the reference still holds -1000, and it is dropped when no
    // CoronaActivity is available.
    @Override
    public void onNotificationReceived(final String phase) {
        Log.i(TAG, "Received notification : " +  phase);
        
        if (systemEventsCallbackListener == -1000){
            Log.i(TAG, "systemEventsCallbackListener is not receiving events at this time.");
        } else {
            final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
                return;
            }

            // The event is built inside a runtime task so the LuaState is only used within
            // executeUsing. The captured phase is fixed at this point, but
            // systemEventsCallbackListener is read when the task runs, so a listener set in
            // between receives the event.
            activity.getRuntimeTaskDispatcher().send(new CoronaRuntimeTask() {
                @Override
                public void executeUsing(CoronaRuntime runtime) {
                    LuaState L = runtime.getLuaState();
                    // newEvent leaves the new event table on top of the stack. That is why each
                    // field value is pushed and then stored with setField at index -2, leaving the
                    // table on top for dispatchEvent.
                    CoronaLua.newEvent(L, "callEvent");

                    L.pushString(phase);
                    L.setField(-2, "phase");
                    // A failing dispatch is logged and swallowed, so an error in the Lua listener
                    // does not escape the runtime task.
                    try {
                        CoronaLua.dispatchEvent(L, systemEventsCallbackListener, 0);
                    } catch (Exception ex) {
                        Log.w("Corona", "systemEventsCallbackListener Failed to send response back");
                    }
                }
            });
        }     
    }

    // Registration happens as soon as the loader object is created, before invoke runs. As a
    // result, notifications can arrive before Lua has called setSystemCallEventListener and are
    // then only logged. instance is set later, in onStarted.
    public LuaLoader() {
        CoronaEnvironment.addRuntimeListener(this);
        NotificationCenter.getInstance().addListener(this);
    }

    // Corona calls this when Lua requires the plugin. It builds one wrapper per exported function
    // and registers all of them in a single table. Removing a wrapper from the array removes that
    // function from the Lua API, even though its method stays in the class.
    @SuppressWarnings("unused")
    @Override
    public int invoke(LuaState L) {
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[]{
            new InitWithASRBundleWrapper(),                                     // initWithASRBundle
            new InitWithASRBundleAtPathWrapper(),                               // initWithASRBundleAtPath
            new CreateContextualDecodingGraphFromPhrasesWrapper(),              // createContextualDecodingGraphFromPhrases
            new CreateDecodingGraphFromPhrasesWrapper(),                        // createDecodingGraphFromPhrases
            new PrepareForListeningWithCustomDecodingGraphWithNameWrapper(),    // prepareForListeningWithCustomDecodingGraphWithName
            new PrepareForListeningWithContextualDecodingGraphAtPathWrapper(),  // prepareForListeningWithContextualDecodingGraphAtPath
            new PrepareForListeningWithContextualDecodingGraphWithNameWrapper(),// prepareForListeningWithContextualDecodingGraphWithName
            new PrepareForListeningWithDecodingGraphAtPathWrapper(),            // prepareForListeningWithDecodingGraphAtPath
            new PrepareForListeningWithDecodingGraphWithNameWrapper(),          // prepareForListeningWithDecodingGraphWithName
            new PrepareForListeningWithCustomDecodingGraphAtPathWrapper(),      // prepareForListeningWithCustomDecodingGraphAtPath
            new StartListeningWrapper(),                                        // startListening
            new StopListeningWrapper(),                                         // stopListening
            new CreateDecodingGraphFromSentencesWithTriggerPhraseWrapper(),     // createDecodingGraphFromSentencesWithTriggerPhrase (deprecated, does nothing)
            new DecodingGraphWithNameExistsWrapper(),                           // decodingGraphWithNameExists
            new DecodingGraphAtPathExistsWrapper(),                             // decodingGraphAtPathExists
            new DecodingGraphCreationDateWrapper(),                             // decodingGraphCreationDate
            new IsValidPronunciationWrapper(),                                  // isValidPronunciation
            new RecognizerStateWrapper(),                                       // recognizerState
            new AsrBundlePathWrapper(),                                         // asrBundlePath
            new AsrBundleNameWrapper(),                                         // asrBundleName
            new GetRescoreWrapper(),                                            // getRescore
            new CurrentDecodingGraphNameWrapper(),                              // currentDecodingGraphName
            new RescoreWrapper(),                                               // rescore
            new SetVADGatingWrapper(),                                          // setVADGating
            new AdaptToSpeakerWithNameWrapper(),                                // adaptToSpeakerWithName
            new ResetSpeakerAdaptationWrapper(),                                // resetSpeakerAdaptation
            new SaveSpeakerAdaptationProfileWrapper(),                          // saveSpeakerAdaptationProfile
            new RemoveAllSpeakerAdaptationProfilesWrapper(),                    // removeAllSpeakerAdaptationProfiles
            new RemoveSpeakerAdaptationProfilesWrapper(),                       // removeSpeakerAdaptationProfiles
            new HandleNotificationsWrapper(),                                   // handleNotifications
            new InputLevelWrapper(),                                            // inputLevel
            new EchoCancellationAvailableWrapper(),                             // echoCancellationAvailable
            new PerformEchoCancellationWrapper(),                               // performEchoCancellation
            new EnableBluetoothA2DPOutputWrapper(),                             // enableBluetoothA2DPOutput
            new DeactivateAudioStackWrapper(),                                  // deactivateAudioStack
            new ActivateAudioStackWrapper(),                                    // activateAudioStack
            new ReinitAudioStackWrapper(),                                       // reinitAudioStack
            new VersionWrapper(),                                               // version
            new SetLogLevelWrapper(),                                           // setLogLevel
            new SetVADParameterWrapper(),                                       // setVADParameter
            new CreateDataUploadThreadForRecognizerWrapper(),                   // createDataUploadThreadForRecognizer
            new PauseWrapper(),                                                 // pause
            new ResumeWrapper(),                                                // resume
            new GetDeviceVolumeWrapper(),                                       // getDeviceVolume
            new SetSystemCallEventListenerWrapper(),                            // setSystemCallEventListener
        };

        // Argument 1 is the library name passed by require. register creates the table under that
        // name and leaves it on the stack, so returning 1 hands the table back to require.
        String libName = L.toString(1);
        L.register(libName, luaFunctions);
        return 1;
    }

    @Override
    public void onLoaded(CoronaRuntime runtime) {
    }

    @Override
    public void onStarted(CoronaRuntime runtime) {
        // Publishes this object as the static instance that startListening registers with the
        // recognizer.
        instance = this;
    }

    @Override
    public void onSuspended(CoronaRuntime runtime) {
    }

    @Override
    public void onResumed(CoronaRuntime runtime) {
    }

    @Override
    public void onExiting(CoronaRuntime runtime) {
        // Uses the exiting runtime's LuaState to release both result-listener references before
        // Lua goes away.
        LuaState L = runtime.getLuaState();
        // Releases the registry references and resets them to -1 so the same reference is not
        // released twice.
        CoronaLua.deleteRef(L, fListener);
        fListener = -1;
        CoronaLua.deleteRef(L, callbackListener);
        callbackListener = -1;
    }

    // Helper function to dispatch coronaListener events
    public void dispatchEvent(final String message) {
        // Sends a plugin event whose message field carries the given text to the fListener
        // reference. It returns without queuing anything when no CoronaActivity exists, and the
        // work on the LuaState happens later, inside the runtime task.
        final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if (activity == null) {
            return;
        }
        
        activity.getRuntimeTaskDispatcher().send(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                LuaState L = runtime.getLuaState();
                CoronaLua.newEvent(L, EVENT_NAME);

                L.pushString(message);
                L.setField(-2, "message");

                // Dispatch errors are ignored, so a missing or failing listener does not break the
                // runtime task.
                try {
                    CoronaLua.dispatchEvent(L, fListener, 0);
                } catch (Exception ignored) {
                }
            }
        });
    }

    // Installs the bundle named by asrBundleId into the app data directory, then creates the
    // shared recognizer from the installed copy. It is reached from initWithASRBundleAtPath when
    // the permission is already granted, and from the permission result handler after a grant. It
    // returns early with no activity, without mic permission, or with an empty bundle id.
    public void initializeASRBundle(){ 
        Log.i(TAG, "initializeASRBundle called : " );

        final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        
        if (activity == null) {
            return;
        }

        // This check makes the method safe to reach from both permission paths, because it does
        // nothing until the grant has been recorded.
        if (micPermissionGranted == false){
            Log.i(TAG, "No need to initialize the keen sdk since mic permissions are denied.");
            return;
        }

        if (asrBundleId.isEmpty()){
            Log.i(TAG, "No need to initialize the keen sdk since asrBundleId is empty.");
            return;
        }

        // Install the ASR bundle into the app's data directory
        final String asrBundleName   = asrBundleId;
        KASRBundle bundle = new KASRBundle(activity);

        // The install root and the recognizer path differ only by the bundle name. For example, an
        // asrBundleId of "model" is installed under <dataDir> and then loaded from
        // <dataDir>/model.
        String asrBundleRootPath = activity.getApplicationInfo().dataDir;
        String asrBundlePath = asrBundleRootPath + "/" + asrBundleName;
        Log.i(TAG, "asrBundleRootPath path: " + asrBundleRootPath);
        Log.i(TAG, "asrBundlePath path: " + asrBundlePath);

        boolean installed = false;
        try {
            // Installs the named bundle under asrBundleRootPath. A false result or an IOException
            // is logged, and no recognizer is created from the missing or incomplete bundle.
            installed = bundle.installASRBundle(asrBundleName, asrBundleRootPath);
        if (installed) {
        Log.i(TAG, "ASR bundle installed successfully");
        } else {
            Log.i(TAG, "Failed to install ASR bundle");
            return;
        }

        } catch (IOException e) {    
            Log.i(TAG, "Error occurred when installing ASR bundle" + e);   
            return;
        }
        
        // Create the KASRRecognizer instance with the installed bundle
        KASRRecognizer.initWithASRBundleAtPath(asrBundlePath, activity.getApplicationContext());
    
    }

    // Asks for READ_PHONE_STATE with request code 1 when it is not granted. When it is already
    // granted, it only records that fact in phoneStatePermissionGranted. It does not call
    // initializeASRBundle on either path.
    public void checkPhonePermissions(){
        Log.i(TAG, "checkPhonePermissions called : " );
        final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        
        if (activity == null) {
            return;
        }

        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "phone read permissions not granted. Asking for phone permissions." );
            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
        } else {
            Log.i(TAG, "phone read permissions granted. initializing ASR bundle." );
            phoneStatePermissionGranted = true;
        }
    }

    // [Lua] setLogLevel(level)
    @SuppressWarnings("unchecked")
    public int setLogLevel(LuaState L) {
        // checkString raises a Lua error when argument 1 is neither a string nor a number, so a
        // call with no argument fails here before any level is set.
        String message = L.checkString(1);
        
        if (message == null){
          message = "KIOSRecognizerLogLevelWarning";
        }

        // The accepted names are "KIOSRecognizerLogLevelWarning", "KIOSRecognizerLogLevelInfo" and
        // "KIOSRecognizerLogLevelDebug". For example, "KIOSRecognizerLogLevelDebug" selects
        // KASRRecognizerLogLevelDebug.
        if ("KIOSRecognizerLogLevelWarning".equals(message)){
            KASRRecognizer.setLogLevel(KASRRecognizer.KASRRecognizerLogLevel.KASRRecognizerLogLevelWarning);
        }else if ("KIOSRecognizerLogLevelInfo".equals(message)){
            KASRRecognizer.setLogLevel(KASRRecognizer.KASRRecognizerLogLevel.KASRRecognizerLogLevelInfo);
        } else if ("KIOSRecognizerLogLevelDebug".equals(message)){
            KASRRecognizer.setLogLevel(KASRRecognizer.KASRRecognizerLogLevel.KASRRecognizerLogLevelDebug);
        }

        return 0;
    }

    // [Lua] initWithASRBundleAtPath(bundlePath)
    @SuppressWarnings("unchecked")
    public int initWithASRBundleAtPath(LuaState L) {

        // Setup entry point taking exactly one argument, the bundle name. It stores the name,
        // checks for a microphone and RECORD_AUDIO, and then either starts a permission request or
        // installs the bundle at once. It always returns 0, so Lua learns whether setup worked
        // only through later calls such as recognizerState.
        Log.e("Corona", "keenASR Version : 3.0.0");

        final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if (activity == null) {
            return 0;
        }

        // Check the number of parameters.
        int numArgs = L.getTop();
        // Accepts exactly one argument. A call with none or with two is logged and returns before
        // asrBundleId changes.
        if ((numArgs < 1) || (numArgs > 1)) {
            Log.e(TAG, "initWithASRBundleAtPath Expected 1 arguments, got " + numArgs);
            return 0;
        }

        // A nil argument passes the count check but leaves asrBundleId at its previous value,
        // which is empty on first use. initializeASRBundle then stops at its empty-id check.
        if (L.isNoneOrNil(1) == false) {
            asrBundleId = L.checkString(1);
        }

        boolean noMicrophone = false;
        // On a device without a microphone the permission switch is skipped entirely.
        // micPermissionGranted then stays false unless an earlier call set it, and neither a
        // request nor an install happens.
        if (! CoronaEnvironment.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {
            Log.i(TAG, "Device does not have a microphone");
            noMicrophone = true;
        }

        boolean missingRequiredPermission = false;

        // The permission state comes from PermissionsServices. MISSING, which the log ties to a
        // manifest that lacks RECORD_AUDIO, only logs, so setup goes no further.
        PermissionsServices services = new PermissionsServices(CoronaEnvironment.getApplicationContext());

        // check current permission status
        PermissionState microphoneState = services.getPermissionStateFor(
                Manifest.permission.RECORD_AUDIO);
        if (noMicrophone == false) {
            switch (microphoneState) {
                case MISSING:
                    Log.i(TAG, "Permission is missing from the AndroidManifest file");
                    break;
                case GRANTED:
                    Log.i(TAG, "Permission granted : ");
                    micPermissionGranted = true;
                    Log.i(TAG, "Permission is missing from the AndroidManifest file");
                    break;
                // DENIED splits on shouldNeverAskAgain. If the user may still be asked,
                // missingRequiredPermission triggers the request below. Otherwise
                // micPermissionDenied is recorded and nothing is requested.
                case DENIED:
                    boolean noMoreRequests = services.shouldNeverAskAgain(
                            Manifest.permission.RECORD_AUDIO);

                    if (noMoreRequests == false) {
                        missingRequiredPermission = true;
                    } else {
                        Log.i(TAG, "Permission has been denied and should not be asked again");
                        micPermissionDenied = true;
                    }
                default:
                    break;
            }
        }

        // Request the permission when it isn't granted and may still be asked for,
        // otherwise initialize the SDK when it is granted
        if (micPermissionGranted == false && missingRequiredPermission) {
            Log.i(TAG, "Asking for Mic permission ");
            // The request runs asynchronously. Its outcome reaches
            // MicrophoneRequestPermissionsOnRecordingResultHandler, which calls
            // initializeASRBundle on a grant, while this method has already returned 0.
            services.requestPermissions(new PermissionsSettings(
                            Manifest.permission.RECORD_AUDIO),
                            new MicrophoneRequestPermissionsOnRecordingResultHandler());
        }  else if (micPermissionGranted == true && missingRequiredPermission == false) {
            Log.i(TAG, "Asking for Phone permission ");
            initializeASRBundle();
        }
        
        return 0;
    }

    // [Lua] createContextualDecodingGraphFromPhrases(contextualPhrases, alternativePronunciations, name, speakingTask, subWordBoost)
    @SuppressWarnings("unchecked")
    public int createContextualDecodingGraphFromPhrases(LuaState L) {
        
        // Builds a contextual decoding graph from groups of phrases. Argument 1 is a table of
        // string tables, argument 2 a list of pronunciation records, argument 3 the graph name,
        // argument 4 the speaking task and optional argument 5 the sub-word boost. It accepts 4 or
        // 5 arguments and returns nothing to Lua.
        if (micPermissionGranted == false){
            Log.e(TAG, "createContextualDecodingGraphFromPhrases mic permission not granted" );
            return 0;
        }

        final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if (activity == null) {
            return 0;
        }

        // Check for and get the number of parameters.
        int numArgs = L.getTop();
        // Four arguments are required even though arguments 2 to 4 may be nil. For example, a call
        // with only the phrases table is rejected here.
        if ((numArgs < 4 ) || (numArgs > 5)) {
            Log.e(TAG, "createContextualDecodingGraphFromPhrases Expected 4/5 arguments, got " + numArgs);
            return 0;
        }

        // Get entries function parameter (index 1).
        // L.isTable(index) - Returns true if the value at the given acceptable index is a table
        
        // Create an empty ArrayList to store the phrase lists
        ArrayList<ArrayList<String>> contextualPhrases = new ArrayList<>();
        // Example: {{"red apple", "green apple"}, 7, {"pear", false, 3}} becomes [["red apple",
        // "green apple"], ["pear"]]. The 7 is not a table and adds no group, and false and 3
        // inside the last group are not STRING values and are skipped. An inner table holding no
        // strings still adds an empty group.
        if (L.isTable(1)) {
            int tableLength = L.length(1);
            // Iterate over the table elements
            for (int i = 1; i <= tableLength; i++) {
                // Push the table element onto the stack
                L.rawGet(1, i);

                
                // Check if the element is a table
                ArrayList<String> arrayListString = new ArrayList<>();
                
                // rawGet pushed element i onto the stack. The inner loop pushes and pops each
                // entry of that element, so the group itself stays at -1 at the start of every
                // inner iteration.
                if (L.type(-1) == LuaType.TABLE) {
                    int newtableLength = L.length(-1);
                    // Iterate over the table elements
                    Log.i(TAG, "Table value found : " + newtableLength);  
                    for (int j = 1; j <= newtableLength; j++) {
                        L.rawGet(-1, j);
                        if (L.type(-1) == LuaType.STRING) {
                           Log.i(TAG, "inside value of str : " + L.toString(-1));
                           arrayListString.add(L.toString(-1));
                        } else {
                            Log.i(TAG, "inside value is not str");
                            
                        }
                        // Popping each inner entry keeps the group at -1. The pop after the if
                        // then removes the group, leaving the stack as it was before the outer
                        // loop.
                        L.pop(1);
                    }
                    contextualPhrases.add(arrayListString); 
                    
                }
                // Pop the last table element from the stack
                L.pop(1);
            }
        } else {
            Log.i(TAG, "Missing contextualPhrases");
        }
        Log.i(TAG, "contextualPhrasesArray at the very end : " + contextualPhrases);


        // alternativePronunciations    
        ArrayList<HashMap<String, String>> alternativePronunciationsArray = new ArrayList<HashMap<String, String>>();
        // Each table element of argument 2 is copied key by key into a HashMap. For example,
        // {word="tomato", pronunciation="T AH M EY T OW", tag="t1"} gives a map with those three
        // keys. Non-table elements are skipped.
        if (L.isTable(2)) {
            int tableLength = L.length(2);
            // Iterate over the table elements
            for (int i = 1; i <= tableLength; i++) {
                // Push the table element onto the stack
                L.rawGet(2, i);

                // Check if the element is a table
                if (L.type(-1) == LuaType.TABLE) {
                    // Create an empty HashMap to store key-string value pairs
                    HashMap<String, String> map = new HashMap<>();
                    // Push nil to start the iteration
                    L.pushNil();
                    // Iterate over the table elements
                    while (L.next(-2)) {
                        // At this point, the key is at index -2 and the value is at index -1
                        // Extract the key-string value pair and add it to the HashMap
                        String key = L.toString(-2);
                        String value = L.toString(-1);
                        // toString returns null for values that are neither strings nor numbers.
                        // Such a field is stored as null and later counts as missing, so
                        // {word="x", pronunciation=true, tag="t"} is dropped.
                        map.put(key, value);
                        // Pop the value from the stack
                        L.pop(1);
                    }
                    // Add the HashMap to the ArrayList
                    alternativePronunciationsArray.add(map);
                }
                // Pop the last table element from the stack
                L.pop(1);
            }
        } else {
            Log.i(TAG, "Missing alternativePronunciations");
        }

        // Print the ArrayList containing the key-string value pairs
        Log.i(TAG, "alternativePronunciationsArray at the very end : " + alternativePronunciationsArray);


        // A missing or nil name is passed to the SDK as the empty string.
        String name = "";
        if (L.isNoneOrNil(3) == false) {
            name = L.checkString(3);
        }


        // Only the exact string "oralReading" selects the oral-reading task. Any other string,
        // including "OralReading", keeps the default task.
        KASRDecodingGraph.KASRSpeakingTask speakingTask = KASRDecodingGraph.KASRSpeakingTask.KASRSpeakingTaskDefault;
        if (L.isNoneOrNil(4) == false) {
            String argument = L.checkString(4);
            if(argument.equals("oralReading")){
                speakingTask = KASRDecodingGraph.KASRSpeakingTask.KASRSpeakingTaskOralReading;
            }
        }

        // The boost defaults to 0 when argument 5 is absent or nil, and it reaches the SDK through
        // floatValue. For example, Lua 0.25 arrives as 0.25f.
        Number subWordBoost = 0;
        if (L.isNoneOrNil(5) == false) {
           subWordBoost = L.checkNumber(5);
        }

        // Get the shared recognizer
        final KASRRecognizer recognizer = KASRRecognizer.sharedInstance();

        // Create the decoding graph
        if (recognizer != null) {  
            // A record is converted only when word, pronunciation and tag are all non-null. For
            // example, {word="tomato", tag="t1"} is dropped without a log, and the rest of the
            // list still goes through.
            ArrayList<KASRAlternativePronunciation> alternativePronunciationsArrayUpdated = new ArrayList<>();
            for (HashMap<String, String> current : alternativePronunciationsArray) {
                String word = current.get("word");
                String pron = current.get("pronunciation");
                String tag = current.get("tag");
                if (word != null && pron != null && tag != null) {
                    alternativePronunciationsArrayUpdated.add(new KASRAlternativePronunciation(word, pron, tag));
                }
            }

            // Unlike createDecodingGraphFromPhrases, this path always uses the full-argument SDK
            // call. The task and boost are therefore passed even when no pronunciation records
            // were given.
            KASRDecodingGraph.createContextualDecodingGraphFromPhrases(contextualPhrases, recognizer, alternativePronunciationsArrayUpdated, speakingTask, subWordBoost.floatValue(), name);
            System.out.println("createContextualDecodingGraphFromPhrases created : ");
            Log.i(TAG, "createContextualDecodingGraphFromPhrases created : ");
        }else {
            System.out.println("createContextualDecodingGraphFromPhrases Unable to retrieve recognizer");
            Log.e(TAG, "createContextualDecodingGraphFromPhrases Unable to retrieve recognizer");
        }
        
        return 0;
    }

    // [Lua] createDecodingGraphFromPhrases(phrases, alternativePronunciations, name, speakingTask, weightForSubWords)
    @SuppressWarnings("unchecked")
    public int createDecodingGraphFromPhrases(LuaState L) {
        
        // Builds a decoding graph from a flat list of phrases. Arguments 2 to 5 have the same
        // layout as in the contextual variant, and argument 1 is a table of strings. It accepts 4
        // or 5 arguments and returns nothing to Lua.
        if (micPermissionGranted == false){
            Log.e(TAG, "createDecodingGraphFromPhrases mic permission not granted" );
            return 0;
        }

        final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if (activity == null) {
            return 0;
        }

        // Check for and get the number of parameters.
        int numArgs = L.getTop();
        if ((numArgs < 4 ) || (numArgs > 5)) {
            Log.e(TAG, "createDecodingGraphFromPhrases Expected 2 arguments, got " + numArgs);
            return 0;
        }

        // Get entries function parameter (index 1).
        // L.isTable(index) - Returns true if the value at the given acceptable index is a table
        
        // Create an empty ArrayList to store String objects
        ArrayList<String> phrases = new ArrayList<>();
        // Only string elements are kept. For example, {"yes", 3, "no"} gives ["yes", "no"],
        // because a Lua number has type NUMBER here, not STRING.
        if (L.isTable(1)) {
            int tableLength = L.length(1);
            // Iterate over the table elements
            for (int i = 1; i <= tableLength; i++) {
                // Push the table element onto the stack
                L.rawGet(1, i);

                
                // Check if the element is a string
                
                if (L.type(-1) == LuaType.STRING) {
                   Log.i(TAG, "inside value of str : " + L.toString(-1));
                   phrases.add(L.toString(-1));
                   
                }
                // Pop the last table element from the stack
                L.pop(1);
            }
        } else {
            Log.i(TAG, "Missing Phrases");
        }
        Log.i(TAG, "phrases at the very end : " + phrases);
        // Copies the list into an array for the SDK call. For example, two phrases fill indexes 0
        // and 1 of a length-2 array. A missing phrases table yields an empty array, which is still
        // passed on.
        String[] updatedPhrases = new String[phrases.size()];
        int i = 0;
        for (String current : phrases) {
            Log.i(TAG, "current phrase : " + current); 
            updatedPhrases[i] = current;
            i++;
        }
        Log.i(TAG, "updatedPhrases at the very end : " + updatedPhrases);

        // alternativePronunciations    
        ArrayList<HashMap<String, String>> alternativePronunciationsArray = new ArrayList<HashMap<String, String>>();
        // Pronunciation records are read the same way as in the contextual variant: table elements
        // become maps, and other elements are skipped.
        if (L.isTable(2)) {
            int tableLength = L.length(2);
            // Iterate over the table elements
            for (int j = 1; j <= tableLength; j++) {
                // Push the table element onto the stack
                L.rawGet(2, j);

                // Check if the element is a table
                if (L.type(-1) == LuaType.TABLE) {
                    // Create an empty HashMap to store key-string value pairs
                    HashMap<String, String> map = new HashMap<>();
                    // Push nil to start the iteration
                    L.pushNil();
                    // Iterate over the table elements
                    while (L.next(-2)) {
                        // At this point, the key is at index -2 and the value is at index -1
                        // Extract the key-string value pair and add it to the HashMap
                        String key = L.toString(-2);
                        String value = L.toString(-1);
                        map.put(key, value);
                        // Pop the value from the stack
                        L.pop(1);
                    }
                    // Add the HashMap to the ArrayList
                    alternativePronunciationsArray.add(map);
                }
                // Pop the last table element from the stack
                L.pop(1);
            }
        } else {
            Log.i(TAG, "Missing alternativePronunciations");
        }

        // Print the ArrayList containing the key-string value pairs
        Log.i(TAG, "alternativePronunciationsArray at the very end : " + alternativePronunciationsArray);


        String name = "";
        if (L.isNoneOrNil(3) == false) {
            name = L.checkString(3);
        }


        KASRDecodingGraph.KASRSpeakingTask speakingTask = KASRDecodingGraph.KASRSpeakingTask.KASRSpeakingTaskDefault;
        if (L.isNoneOrNil(4) == false) {
            String argument = L.checkString(4);
            if(argument.equals("oralReading")){
                speakingTask = KASRDecodingGraph.KASRSpeakingTask.KASRSpeakingTaskOralReading;
            }
        }

        // Defaults to 0 when argument 5 is absent or nil, and it is only passed on by the branch
        // that has pronunciation records.
        Number weightForSubWords = 0;
        if (L.isNoneOrNil(5) == false) {
           weightForSubWords = L.checkNumber(5);

        }


        // Get the shared recognizer
        final KASRRecognizer recognizer = KASRRecognizer.sharedInstance();

        // Create the decoding graph
        if (recognizer != null) {  

            // The overload is chosen by whether argument 2 produced any maps. With none, the short
            // call passes neither speaking task nor sub-word weight, so "oralReading" has no
            // effect there. A table of incomplete records still counts as non-empty and takes the
            // long call with an empty converted list.
            if(alternativePronunciationsArray.isEmpty()){
                System.out.println("creating graph without phrase and task : ");
                Log.i(TAG, "creating graph without phrase and task : ");
                KASRDecodingGraph.createDecodingGraphFromPhrases(updatedPhrases, recognizer, name);
            }else{
                System.out.println("creating graph with phrase and task : ");
                Log.i(TAG, "creating graph with phrase and task : ");
                ArrayList<KASRAlternativePronunciation> alternativePronunciationsArrayUpdated = new ArrayList<>();
                for (HashMap<String, String> current : alternativePronunciationsArray) {
                    String word = current.get("word");
                    String pron = current.get("pronunciation");
                    String tag = current.get("tag");
                    if (word != null && pron != null && tag != null) {
                        alternativePronunciationsArrayUpdated.add(new KASRAlternativePronunciation(word, pron, tag));
                    }
                }
                Log.i(TAG, "end alternativePronunciationsArrayUpdated : " + alternativePronunciationsArrayUpdated); 

                KASRDecodingGraph.createDecodingGraphFromPhrases(updatedPhrases, recognizer, alternativePronunciationsArrayUpdated, speakingTask, weightForSubWords.floatValue(), name);
            }

            System.out.println("createDecodingGraphFromPhrases created : " + name);
            Log.i(TAG, "createDecodingGraphFromPhrases created : " + name);
        }else {
            System.out.println("createDecodingGraphFromPhrases Unable to retrieve recognizer : " + name);
            Log.e(TAG, "createDecodingGraphFromPhrases Unable to retrieve recognizer : " + name);
        }
        
        return 0;
    }

    // [Lua] prepareForListeningWithCustomDecodingGraphWithName(name, noErrorOnNotFound)
    @SuppressWarnings("unchecked")
    public int prepareForListeningWithCustomDecodingGraphWithName(LuaState L) {

        // Loads a graph by name into the shared recognizer and pushes the SDK's boolean result, or
        // false when there is no recognizer. Exactly two arguments are required, and with any
        // other count Lua gets nothing back.
        if (micPermissionGranted == false){
            Log.e(TAG, "prepareForListeningWithCustomDecodingGraphWithName mic permission not granted" );
            return 0;
        }

        int numArgs = L.getTop();

        if ((numArgs < 2) || (numArgs > 2)) {
            Log.e(TAG, "prepareForListeningWithCustomDecodingGraphWithName Expected 1 arguments, got " + numArgs);
            return 0;
        }
        

        // A nil name becomes "Default", which is the only difference from
        // prepareForListeningWithDecodingGraphWithName, where nil becomes the empty string.
        String name = "Default";
        if (L.isNoneOrNil(1) == false) {
            name = L.checkString(1);
        }

        // noErrorOnNotFound stays false unless argument 2 is given, and it is handed straight to
        // the SDK call.
        Boolean noErrorOnNotFound = false;
        if (L.isNoneOrNil(2) == false) {
            noErrorOnNotFound = L.checkBoolean(2);
        }

        Boolean isPrepared = false;
        final KASRRecognizer recognizer = KASRRecognizer.sharedInstance();

        if (recognizer != null) {
            // Calls the same SDK method as prepareForListeningWithDecodingGraphWithName, so the
            // two Lua names behave alike apart from the default name.
            isPrepared = recognizer.prepareForListeningWithDecodingGraphWithName(name, noErrorOnNotFound);
        }else {
            Log.e(TAG, "prepareForListeningWithCustomDecodingGraphWithName Unable to retrieve recognizer");
        }
        
        L.pushBoolean(isPrepared);
        return 1;
    }

    // [Lua] prepareForListeningWithContextualDecodingGraphAtPath(path, contextId, noErrorOnNotFound)
    @SuppressWarnings("unchecked")
    public int prepareForListeningWithContextualDecodingGraphAtPath(LuaState L) {

        // Loads a contextual graph from a file path and selects one context in it by contextId.
        // Exactly three arguments are required, and the pushed boolean is false when no recognizer
        // exists.
        if (micPermissionGranted == false){
            Log.e(TAG, "prepareForListeningWithContextualDecodingGraphAtPath mic permission not granted" );
            return 0;
        }

        int numArgs = L.getTop();

        if ((numArgs < 3) || (numArgs > 3)) {
            Log.e(TAG, "prepareForListeningWithContextualDecodingGraphAtPath Expected 3 arguments, got " + numArgs);
            return 0;
        }
       
        String path = "";
        if (L.isNoneOrNil(1) == false) {
            path = L.checkString(1);
        }

        // contextId defaults to 0 when argument 2 is nil, and it is passed to the SDK unchanged.
        Integer contextId = 0;
        if (L.isNoneOrNil(2) == false) {
            contextId = L.checkInteger(2);
        }

        Boolean noErrorOnNotFound = false;
        if (L.isNoneOrNil(3) == false) {
            noErrorOnNotFound = L.checkBoolean(3);
        }

        Boolean isPrepared = false;
        final KASRRecognizer recognizer = KASRRecognizer.sharedInstance();
        Log.i(TAG, "path is : " + path);
        if (recognizer != null) {
            isPrepared = recognizer.prepareForListeningWithContextualDecodingGraphAtPath(path, contextId, noErrorOnNotFound);
        }else {
            Log.e(TAG, "prepareForListeningWithContextualDecodingGraphAtPath Unable to retrieve recognizer");
        }
        Log.i(TAG, "prepareForListeningWithContextualDecodingGraphAtPath isPrepared : " + isPrepared);
        L.pushBoolean(isPrepared);
        return 1;
    }

    // [Lua] prepareForListeningWithContextualDecodingGraphWithName(name, contextId, noErrorOnNotFound)
    @SuppressWarnings("unchecked")
    public int prepareForListeningWithContextualDecodingGraphWithName(LuaState L) {

        // Same flow as the at-path variant, but the graph is looked up by name. A nil name is
        // passed as the empty string, and contextId and noErrorOnNotFound default to 0 and false.
        if (micPermissionGranted == false){
            Log.e(TAG, "prepareForListeningWithContextualDecodingGraphWithName mic permission not granted" );
            return 0;
        }

        int numArgs = L.getTop();

        if ((numArgs < 3) || (numArgs > 3)) {
            Log.e(TAG, "prepareForListeningWithContextualDecodingGraphWithName Expected 3 arguments, got " + numArgs);
            return 0;
        }
       
        String name = "";
        if (L.isNoneOrNil(1) == false) {
            name = L.checkString(1);
        }

        Integer contextId = 0;
        if (L.isNoneOrNil(2) == false) {
            contextId = L.checkInteger(2);
        }

        Boolean noErrorOnNotFound = false;
        if (L.isNoneOrNil(3) == false) {
            noErrorOnNotFound = L.checkBoolean(3);
        }

        Boolean isPrepared = false;
        final KASRRecognizer recognizer = KASRRecognizer.sharedInstance();
        
        if (recognizer != null) {
            isPrepared = recognizer.prepareForListeningWithContextualDecodingGraphWithName(name, contextId, noErrorOnNotFound);
        }else {
            Log.e(TAG, "prepareForListeningWithContextualDecodingGraphWithName Unable to retrieve recognizer");
        }
        Log.e(TAG, "prepareForListeningWithContextualDecodingGraphWithName isPrepared : " + isPrepared);
        L.pushBoolean(isPrepared);
        return 1;
    }


    // [Lua] prepareForListeningWithDecodingGraphAtPath(path, noErrorOnNotFound)
    @SuppressWarnings("unchecked")
    public int prepareForListeningWithDecodingGraphAtPath(LuaState L) {

        // Loads a non-contextual graph from the path in argument 1 and pushes the result, or false
        // with no recognizer. It needs two arguments, and a nil path is passed as the empty
        // string.
        if (micPermissionGranted == false){
            Log.e(TAG, "prepareForListeningWithDecodingGraphAtPath mic permission not granted" );
            return 0;
        }

        int numArgs = L.getTop();

        if ((numArgs < 2) || (numArgs > 2)) {
            Log.e(TAG, "prepareForListeningWithDecodingGraphAtPath Expected 2 arguments, got " + numArgs);
            return 0;
        }
        
        String path = "";
        if (L.isNoneOrNil(1) == false) {
            path = L.checkString(1);
        }

        Boolean noErrorOnNotFound = false;
        if (L.isNoneOrNil(2) == false) {
            noErrorOnNotFound = L.checkBoolean(2);
        }

        Boolean isPrepared = false;
        final KASRRecognizer recognizer = KASRRecognizer.sharedInstance();
        
        if (recognizer != null) {
            isPrepared = recognizer.prepareForListeningWithDecodingGraphAtPath(path, noErrorOnNotFound);
        }else {
            Log.e(TAG, "prepareForListeningWithDecodingGraphAtPath Unable to retrieve recognizer");
        }
        Log.e(TAG, "prepareForListeningWithDecodingGraphAtPath isPrepared : " + isPrepared);
        L.pushBoolean(isPrepared);
        return 1;
    }

    // [Lua] prepareForListeningWithDecodingGraphWithName(name, noErrorOnNotFound)
    @SuppressWarnings("unchecked")
    public int prepareForListeningWithDecodingGraphWithName(LuaState L) {

        // Loads a non-contextual graph by name and pushes the result, or false with no recognizer.
        // It needs two arguments, and a nil name is passed as the empty string.
        if (micPermissionGranted == false){
            Log.e(TAG, "prepareForListeningWithDecodingGraphWithName mic permission not granted" );
            return 0;
        }

        int numArgs = L.getTop();

        if ((numArgs < 2) || (numArgs > 2)) {
            Log.e(TAG, "prepareForListeningWithDecodingGraphWithName Expected 2 arguments, got " + numArgs);
            return 0;
        }
        
        String name = "";
        if (L.isNoneOrNil(1) == false) {
            name = L.checkString(1);
        }

        Boolean noErrorOnNotFound = false;
        if (L.isNoneOrNil(2) == false) {
            noErrorOnNotFound = L.checkBoolean(2);
        }
    
        Boolean isPrepared = false;
        final KASRRecognizer recognizer = KASRRecognizer.sharedInstance();
        
        if (recognizer != null) {
            isPrepared = recognizer.prepareForListeningWithDecodingGraphWithName(name, noErrorOnNotFound);
        }else {
            Log.e(TAG, "prepareForListeningWithDecodingGraphWithName Unable to retrieve recognizer");
        }
        Log.e(TAG, "prepareForListeningWithDecodingGraphWithName isPrepared : " + isPrepared);
        L.pushBoolean(isPrepared);
        return 1;
    }

    // [Lua] prepareForListeningWithCustomDecodingGraphAtPath(path, noErrorOnNotFound)
    @SuppressWarnings("unchecked")
    public int prepareForListeningWithCustomDecodingGraphAtPath(LuaState L) {

        // Path variant of the custom call. A nil path becomes "Default", unlike
        // prepareForListeningWithDecodingGraphAtPath, which uses the empty string. The load goes
        // through the contextual method with contextId 0.
        if (micPermissionGranted == false){
            Log.e(TAG, "prepareForListeningWithCustomDecodingGraphAtPath mic permission not granted" );
            return 0;
        }

        int numArgs = L.getTop();

        if ((numArgs < 2) || (numArgs > 2)) {
            Log.e(TAG, "prepareForListeningWithCustomDecodingGraphAtPath Expected 1 arguments, got " + numArgs);
            return 0;
        }
        

        String path = "Default";
        if (L.isNoneOrNil(1) == false) {
            path = L.checkString(1);
        }

        Boolean noErrorOnNotFound = false;
        if (L.isNoneOrNil(2) == false) {
            noErrorOnNotFound = L.checkBoolean(2);
        }

        Boolean isPrepared = false;
        final KASRRecognizer recognizer = KASRRecognizer.sharedInstance();
        
        if (recognizer != null) {
            // The custom path variant loads through the contextual path call with contextId 0.
            isPrepared = recognizer.prepareForListeningWithContextualDecodingGraphAtPath(path, 0, noErrorOnNotFound);
        }else {
            Log.e(TAG, "prepareForListeningWithCustomDecodingGraphAtPath Unable to retrieve recognizer");
        }
        L.pushBoolean(isPrepared);
        return 1;
    }


    // The recognizer calls this with interim text while listening. The result is sent to Lua as a
    // "partial" event with no response fields, through the same listener as final results.
    @Override
    public void onPartialResult(KASRRecognizer recognizer, KASRResult partialResult) {
        Log.i(TAG, "   Partial result: " + partialResult.getCleanText());
        String jsonPartial = partialResult.toJSON();
        Log.i(TAG, "onPartialResult result JSON: " + jsonPartial);

        pushListenerCallBack(partialResult, "partial", null);
    }

     
    // Handles the end of an utterance. Depending on the flags set by startListening, it saves
    // audio and JSON into <cacheDir>/tmp and queues the response for upload, then sends a "final"
    // event with both result and response fields. With no CoronaActivity it returns before any of
    // this, and no event reaches Lua.
    @Override
    public void onFinalResponse(KASRRecognizer recognizer, KASRResponse response) {
        KASRResult finalResult = response.getAsrResult();
        Log.i(TAG, "onFinalResponse called : " );

        final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if (activity == null) {
            return;
        }

        String filesDir = activity.getCacheDir().getPath();
            
        Log.e(TAG, "appFilePath: " + filesDir);
        // Example: a cache directory <cache> gives the target <cache>/tmp. The File is handed to
        // the SDK as it is, without any directory creation in this method.
        filesDir += "/tmp";
        Log.e(TAG, "Final docDirPath: " + filesDir);
        final File docDir = new File(filesDir);

    

        // Each step runs on its own: a failed audio save is only logged and does not stop the JSON
        // save or the upload queueing.
        if (saveAudio == true){
            Log.e(TAG, "Saving audio file");
            if(response.saveAudio(docDir)) {
                Log.e(TAG, "Audio file saved successfully.");
            } else {
                Log.e(TAG, "Failed to save audio file.");
            }
        } else {
            Log.e(TAG, "Saving audio file Skipped");
        }

        if (saveJson == true){
            Log.e(TAG, "Saving json file");
            if(response.saveJson(docDir)) {
                Log.e(TAG, "Json file saved successfully.");
            } else {
                Log.e(TAG, "Failed to save json file.");
            }
        } else {
            Log.e(TAG, "Saving json file Skipped");
        }

        // queueForUpload takes no directory and works from the response itself, so it runs whether
        // or not the saves above were enabled.
        if (queueForUpload == true){
            Log.e(TAG, "Queue for upload");
            if(response.queueForUpload()) {
                Log.e(TAG, "File queue for uploading successfully.");
            } else {
                Log.e(TAG, "Failed File queue for uploading.");
            }
        } else {
            Log.e(TAG, "Queue for upload Skipped");
        }
        
        // The event is queued only after all three file steps have returned, so the Lua listener
        // never runs before them.
        pushListenerCallBack(finalResult, "final", response);
    }

    // Trigger phrases are only logged, and no Lua event is sent for them.
    @Override
    public void onTriggerPhrase(KASRRecognizer recognizer) {
        Log.i(TAG, "Trigger phrase occurred!");
    }


    // Sends a "final" event built from the result alone. The seven response fields that
    // onFinalResponse adds are left out, and no files are saved or queued.
    public void onFinalResult(KASRRecognizer recognizer, KASRResult finalResult)
    {
        Log.i(TAG, "Final result: " + finalResult);
        String jsonFinal = finalResult.toJSON();
        Log.i(TAG, "Final result JSON: " + jsonFinal);
        pushListenerCallBack(finalResult, "final", null);
    }
    

    // [Lua] startListening(listener, options)
    @SuppressWarnings("unchecked")
    public int startListening(LuaState L) {

        // Starts a recognition session. Argument 1 is the result listener and optional argument 2
        // a table of boolean options, so 1 or 2 arguments are accepted. It stores the listener,
        // resets the save options, registers the static instance with the recognizer and starts
        // listening, and returns nothing to Lua.
        if (micPermissionGranted == false){
            Log.e(TAG, "startListening mic permission not granted" );
            return 0;
        }

        int numArgs = L.getTop();

        if ((numArgs < 1) || (numArgs > 2)) {
            Log.e(TAG, "startListening Expected 1 or 2 arguments, got " + numArgs);
            return 0;
        }
    // A nil first argument keeps the current listener reference, so a later session can reuse the
    // listener from an earlier call.
    if (L.isNoneOrNil(1) == false) {

        boolean isFunction = CoronaLua.isListener(L, 1, EVENT_NAME);

        // The reference of the previous listener is released before it is replaced.
        CoronaLua.deleteRef(L, callbackListener);
        if (isFunction) {
            callbackListener = CoronaLua.newRef(L, 1);
        }else{
            callbackListener = -1;
        }
    }
    // Example: {saveAudio=true, queueForUpload=1} sets saveAudio and queueForUpload to true and
    // saveJson to false. toBoolean follows Lua truthiness, so 1 counts as true, and any key not
    // present resets to false.
    if (L.isNoneOrNil(2) == false && L.isTable(2)) {
        HashMap<String, Boolean> resultDict = new HashMap<>();
        L.pushNil(); // Push nil to start the iteration

        // next(2) addresses the options table by its absolute index, so the key and value it
        // pushes do not shift the table's position.
        while (L.next(2)) {
            // At this point, the key is at index -2 and the value is at index -1
            // Extract the value from the stack
            String key = L.toString(-2);
            boolean value = L.toBoolean(-1);
            resultDict.put(key, value);

            // Pop the value, but leave the key on the stack for the next iteration
            L.pop(1);
        }

        // All three options are reassigned on each call, so a setting does not carry over into a
        // later session that leaves it out.
        if (resultDict.containsKey("saveAudio")) {
            saveAudio = resultDict.get("saveAudio");
        } else {
           saveAudio = false;
        }
        
        if (resultDict.containsKey("saveJson")) {
            saveJson = resultDict.get("saveJson");
        } else {
            saveJson = false;
        }

        if (resultDict.containsKey("queueForUpload")) {
            queueForUpload = resultDict.get("queueForUpload");
        } else {
            queueForUpload = false;
        }
    } else {
        // Without an options table, saving and uploading are all turned off for this session.
        saveAudio = false;
        saveJson = false;
        queueForUpload = false;
    }
        
        final KASRRecognizer recognizer = KASRRecognizer.sharedInstance();

        if (recognizer != null) {

            // The listeners are added on every call, before startListening, so callbacks for this
            // session go to the static instance set in onStarted.
            recognizer.addListener(instance);
            recognizer.addTriggerPhraseListener(instance);
            recognizer.startListening();
        }else {
            Log.e(TAG, "Recognizer wasn't initialized properly");
        }

        return 0;
    }

    // Turns a result into a Lua event and dispatches it to callbackListener from a runtime task.
    // Top-level fields come from the result, plus response fields when a response is given. words
    // becomes an array of word tables, each holding its own phones array.
    @SuppressWarnings("unused")
    private void pushListenerCallBack(final KASRResult finalResult, final String phase, final KASRResponse response)
    {
        final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if (activity == null) {
            return;
        }

        activity.getRuntimeTaskDispatcher().send(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                LuaState L = runtime.getLuaState();
                CoronaLua.newEvent(L, EVENT_NAME);
                // Only onFinalResponse passes a response. Partial events and those from
                // onFinalResult carry just phase, text, confidence, toJSON, isEmpty and words.
                if(response != null){
                    L.pushString(response.getDecodingGraphName());
                    L.setField(-2, "decodingGraphName");
                    L.pushString(response.getAsrBundleName());
                    L.setField(-2, "asrBundleName");
                    L.pushString(response.getJson());
                    L.setField(-2, "json");
                    L.pushString(response.getResponseId());
                    L.setField(-2, "responseId");
                    L.pushBoolean(response.getEchoCancellation());
                    L.setField(-2, "echoCancellation");
                    L.pushString(response.getJsonFilename());
                    L.setField(-2, "jsonFilename");
                    L.pushString(response.getAudioFilename());
                    L.setField(-2, "audioFilename");
                }
                
                L.pushString(phase);
                L.setField(-2, "phase");
                L.pushString(finalResult.getText());
                L.setField(-2, "text");
                L.pushNumber(finalResult.getConfidence());
                L.setField(-2, "confidence");
                L.pushString(finalResult.toJSON());
                L.setField(-2, "toJSON");
                L.pushBoolean(finalResult.isEmpty());
                L.setField(-2, "isEmpty");
                // From here the event is at -2 and the new words array at -1. Each word table is
                // pushed above the array, filled with setField, and moved into the array by
                // rawSet.
                L.newTable();
                
                KASRWord[] words = finalResult.getWords();
                int wordTableIndex = 0;
                for (KASRWord wd : words) {
                    L.newTable();
                    
                    L.pushString(wd.getText());
                    L.setField(-2, "text");
                    L.pushNumber(wd.getConfidence());
                    L.setField(-2, "confidence");
                    L.pushNumber(wd.getStartTime());
                    L.setField(-2, "startTime");
                    L.pushNumber(wd.getDuration());
                    L.setField(-2, "duration");
                            
                    KASRPhone[] phones = wd.getPhones();
                    // Inside a word the stack holds event, words, word and phones. Each phone
                    // table is pushed above phones and stored into it by rawSet(-2, n), which also
                    // pops it.
                    L.newTable();

                    int phoneTableIndex = 0;
                    for (KASRPhone currentPhone : phones){
                        L.newTable();

                        L.pushNumber(currentPhone.getStartTime());
                        L.setField(-2, "startTime");
                        L.pushNumber(currentPhone.getDuration());
                        L.setField(-2, "duration");
                        L.pushString(currentPhone.getText());
                        L.setField(-2, "text");
                        L.pushNumber(currentPhone.getPronunciationScore());
                        L.setField(-2, "pronunciationScore");
                                
                        // Indexes are counted from 1 so the tables read as Lua arrays. For
                        // example, a word with three phones gets phones[1] to phones[3].
                        phoneTableIndex++;
                        L.rawSet(-2, phoneTableIndex);

                        }
                        // This setField moves the finished phones array into the word table, so
                        // the word is back on top for the rawSet into words below.
                        L.setField(-2, "phones");


                    wordTableIndex++;
                    L.rawSet(-2, wordTableIndex);
                    }
               // After the loop only the event and the words array remain, so this setField
               // attaches the array to the event and leaves the event on top for dispatch. A
               // result with no words still gets an empty words table.
               L.setField(-2, "words");
                try {
                    // callbackListener is read when the task runs, not when it was queued. A
                    // listener replaced by startListening in between therefore receives the event.
                    CoronaLua.dispatchEvent(L, callbackListener, 0);
                } catch (Exception ex) {
                    Log.w("Corona", "pushListenerCallBack Failed to send response back");
                }
            }
        });
    }

    // [Lua] stopListening()
    @SuppressWarnings("unused")
    public int stopListening(LuaState L) {

        // Stops the recognizer only while it is in the listening state. In any other state, or
        // without a recognizer, it does nothing, and Lua gets no return value.
        if (micPermissionGranted == false){
            Log.e(TAG, "startListening mic permission not granted" );
            return 0;
        }

        final KASRRecognizer recognizer = KASRRecognizer.sharedInstance();

        if (recognizer != null) {
            if(recognizer.getRecognizerState() == KASRRecognizer.KASRRecognizerState.KASRRecognizerStateListening){
                recognizer.stopListening();
            }
        }else {
            Log.e(TAG, "Recognizer wasn't initialized properly");
        }

        return 0;
    }

    // [Lua] createDecodingGraphFromSentencesWithTriggerPhrase(parameters)
    @SuppressWarnings("unchecked")
    public int createDecodingGraphFromSentencesWithTriggerPhrase(LuaState L) {

        // The name is still exported, but the call only prints a line and returns nothing to Lua.
        System.out.println("createDecodingGraphFromSentencesWithTriggerPhrase Deprecated.");
        
        return 0;
    }   

    // [Lua] decodingGraphWithNameExists(name)
    @SuppressWarnings("unchecked")
    public int decodingGraphWithNameExists(LuaState L) {

        // Reports whether the recognizer knows a graph with the given name. A nil name checks
        // "Default", and false is pushed when no recognizer exists.
        if (micPermissionGranted == false){
            Log.e(TAG, "decodingGraphWithNameExists mic permission not granted" );
            return 0;
        }

        int numArgs = L.getTop();
        
        if ((numArgs < 1) || (numArgs > 1)) {
            Log.e(TAG, "decodingGraphWithNameExists Expected 1 arguments, got " + numArgs);
            return 0;
        }
        
    
        String decodingGraphName = "Default";
        if (L.isNoneOrNil(1) == false) {
            decodingGraphName = L.checkString(1);
        }
        
        Boolean graphExists = false;
        final KASRRecognizer recognizer = KASRRecognizer.sharedInstance();
        
        if (recognizer != null) {
            graphExists = KASRDecodingGraph.decodingGraphWithNameExists(decodingGraphName, recognizer);
        }else {
            Log.e(TAG, "decodingGraphWithNameExists Unable to retrieve recognizer");
        }
    
        L.pushBoolean(graphExists);
        return 1;
    }  
    
    // [Lua] decodingGraphAtPathExists(path)
    @SuppressWarnings("unchecked")
    public int decodingGraphAtPathExists(LuaState L) {

        // The SDK check takes only the path, yet it runs only when the shared recognizer exists.
        // Otherwise false is pushed. A nil path checks "Default".
        if (micPermissionGranted == false){
            Log.e(TAG, "decodingGraphAtPathExists mic permission not granted" );
            return 0;
        }

        int numArgs = L.getTop();
        
        if ((numArgs < 1) || (numArgs > 1)) {
            Log.e(TAG, "decodingGraphAtPathExists Expected 1 arguments, got " + numArgs);
            return 0;
        }
        
    
        String path = "Default";
        if (L.isNoneOrNil(1) == false) {
            path = L.checkString(1);
        }
        
        Boolean graphExists = false;
        
        final KASRRecognizer recognizer = KASRRecognizer.sharedInstance();
        
        if (recognizer != null) {
            graphExists = KASRDecodingGraph.decodingGraphExistsAtPath(path);
        }else {
            Log.e(TAG, "decodingGraphAtPathExists Unable to retrieve recognizer");
        }
    
        L.pushBoolean(graphExists);
        return 1;
    }  

    // [Lua] decodingGraphCreationDate(name)
    @SuppressWarnings("unchecked")
    public int decodingGraphCreationDate(LuaState L) {

        // Returns a named graph's creation time as a "yyyy-MM-dd HH:mm:ss" string. The empty
        // string comes back when the graph does not exist or there is no recognizer, and nothing
        // comes back without mic permission.
        if (micPermissionGranted == false) {
            Log.e(TAG, "decodingGraphCreationDate mic permission not granted");
            return 0;
        }

        int numArgs = L.getTop();

        if ((numArgs < 1) || (numArgs > 1)) {
            Log.e(TAG, "decodingGraphCreationDate Expected 1 arguments, got " + numArgs);
            return 0;
        }

        String decodingGraphName = "Default";
        if (L.isNoneOrNil(1) == false) {
            decodingGraphName = L.checkString(1);
        }

        Boolean graphExists = false;
        String formattedDate = "";

        final KASRRecognizer recognizer = KASRRecognizer.sharedInstance();

        if (recognizer != null) {

            // Existence is checked first, so the date is only looked up and formatted for a graph
            // the recognizer reports as present.
            graphExists = KASRDecodingGraph.decodingGraphWithNameExists(decodingGraphName, recognizer);

            if (graphExists == true) {
                Date d = KASRDecodingGraph.getDecodingGraphCreationDate(decodingGraphName, recognizer);
                // SimpleDateFormat uses the device's default time zone, and HH gives a 24-hour
                // clock, so a mid-afternoon time prints as 15 rather than 3.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                formattedDate = sdf.format(d);
            } else {
                Log.e(TAG, "decodingGraphCreationDate Graph does not exist");
            }
        } else {
            Log.e(TAG, "decodingGraphCreationDate Unable to retrieve recognizer");
        }

        L.pushString(formattedDate);
        return 1;
    }

    // [Lua] isValidPronunciation(pronunciation)
    @SuppressWarnings("unchecked")
    public int isValidPronunciation(LuaState L) {

        // Asks the SDK whether a pronunciation string is valid for the shared recognizer and
        // pushes the boolean. A nil argument checks the empty string, and a missing recognizer
        // gives false.
        if (micPermissionGranted == false){
            Log.e(TAG, "isValidPronunciation mic permission not granted" );
            return 0;
        }

        // Check the number of parameters.
        int numArgs = L.getTop();
        if ((numArgs < 1) || (numArgs > 1)) {
            Log.e(TAG, "isValidPronunciation Expected 1 arguments, got " + numArgs);
            return 0;
        }
        
        // Get pronunciation
        String pron = "";
        if (L.isNoneOrNil(1) == false) {
            pron = L.checkString(1);
        }
        
        final KASRRecognizer recognizer = KASRRecognizer.sharedInstance();
        Boolean isPronunciationValid = false;
        if (recognizer != null) {
            isPronunciationValid = KASRDecodingGraph.isValidPronunciation(pron, recognizer);
        }else {
            Log.e(TAG, "isValidPronunciation Unable to retrieve recognizer");
        }
        
        Log.i(TAG, "isPronunciationValid : " +  isPronunciationValid  + " : pronunciation : " + pron);
        L.pushBoolean(isPronunciationValid);
    
        return 1;
    }

    // [Lua] recognizerState()
    @SuppressWarnings("unchecked")
    public int recognizerState(LuaState L) {

        // Turns the SDK state enum into KIOS-prefixed names for Lua. For example,
        // KASRRecognizerStateReadyToListen becomes "KIOSRecognizerStateReadyToListen". A state
        // outside the four listed, or no recognizer, yields the empty string.
        if (micPermissionGranted == false){
            Log.e(TAG, "recognizerState mic permission not granted" );
            return 0;
        }

        final KASRRecognizer recognizer = KASRRecognizer.sharedInstance();
        String recognizerState = "";
        if (recognizer != null) {
            if(recognizer.getRecognizerState() == KASRRecognizer.KASRRecognizerState.KASRRecognizerStateNeedsDecodingGraph){
                recognizerState = "KIOSRecognizerStateNeedsDecodingGraph";
            }else if(recognizer.getRecognizerState() == KASRRecognizer.KASRRecognizerState.KASRRecognizerStateReadyToListen){
                recognizerState = "KIOSRecognizerStateReadyToListen";
            }else if(recognizer.getRecognizerState() == KASRRecognizer.KASRRecognizerState.KASRRecognizerStateListening){
                recognizerState = "KIOSRecognizerStateListening";
            }else if(recognizer.getRecognizerState() == KASRRecognizer.KASRRecognizerState.KASRRecognizerStateFinalProcessing){
                recognizerState = "KIOSRecognizerStateFinalProcessing";
            }
        }else {
            Log.e(TAG, "recognizerState Unable to retrieve recognizer");
        }

        L.pushString(recognizerState);
        return 1;
    }

    // [Lua] asrBundlePath()
    @SuppressWarnings("unchecked")
    public int asrBundlePath(LuaState L) {

        // Pushes the bundle path reported by the recognizer, or the empty string when there is no
        // recognizer.
        if (micPermissionGranted == false){
            Log.e(TAG, "asrBundlePath mic permission not granted" );
            return 0;
        }

        final KASRRecognizer recognizer = KASRRecognizer.sharedInstance();
        String bundlePath = "";
        if (recognizer != null) {
            bundlePath = recognizer.getAsrBundlePath();
        }else {
            Log.e(TAG, "asrBundlePath Unable to retrieve recognizer");
        }

        L.pushString(bundlePath);
        return 1;
    }

    // [Lua] asrBundleName()
    @SuppressWarnings("unchecked")
    public int asrBundleName(LuaState L) {

        // Pushes the bundle name reported by the recognizer, or the empty string when there is no
        // recognizer.
        if (micPermissionGranted == false){
            Log.e(TAG, "asrBundleName mic permission not granted" );
            return 0;
        }

        final KASRRecognizer recognizer = KASRRecognizer.sharedInstance();
        String bundleName = "";
        if (recognizer != null) {
            bundleName = recognizer.getAsrBundleName();
            Log.e(TAG, "bundleName : " + bundleName);
        }else {
            Log.e(TAG, "asrBundleName Unable to retrieve recognizer");
        }

        L.pushString(bundleName);
        return 1;
    }

    // [Lua] getRescore()
    @SuppressWarnings("unchecked")
    public int getRescore(LuaState L) {

        // The SDK value is boxed and may be null. A null rescore is reported as false, and so is a
        // missing recognizer.
        if (micPermissionGranted == false){
            Log.e(TAG, "getRescore mic permission not granted" );
            return 0;
        }

        final KASRRecognizer recognizer = KASRRecognizer.sharedInstance();
        Boolean value = false;
        if (recognizer != null) {
            Boolean rescore = recognizer.getRescore();
            if(rescore != null){
                value = rescore;
            }
        }else {
            Log.e(TAG, "getRescore Unable to retrieve recognizer");
        }

        L.pushBoolean(value);
        return 1;
    }

    // [Lua] currentDecodingGraphName()
    @SuppressWarnings("unchecked")
    public int currentDecodingGraphName(LuaState L) {

        // The empty string covers both the case with no graph loaded and the case with no
        // recognizer. Once permission is granted, Lua always receives a string.
        if (micPermissionGranted == false){
            Log.e(TAG, "currentDecodingGraphName mic permission not granted" );
            return 0;
        }

        final KASRRecognizer recognizer = KASRRecognizer.sharedInstance();
        String graphName = "";
        if (recognizer != null) {
            if(recognizer.getDecodingGraphName() != null){
                graphName = recognizer.getDecodingGraphName();
            }
            Log.e(TAG, "currentDecodingGraphName : " + graphName);
        }else {
            Log.e(TAG, "currentDecodingGraphName Unable to retrieve recognizer");
        }

        L.pushString(graphName);
        return 1;
    }

    // [Lua] rescore(boolean)
    @SuppressWarnings("unchecked")
    public int rescore(LuaState L) {

        // Switches rescoring on or off. Exactly one argument is required, nil means false, and
        // nothing is returned.
        if (micPermissionGranted == false){
            Log.e(TAG, "rescore mic permission not granted" );
            return 0;
        }

        int numArgs = L.getTop();
        if ((numArgs < 1) || (numArgs > 1)) {
            Log.e(TAG, "rescore Expected 1 arguments, got " + numArgs);
            return 0;
        }
        Boolean val = false;
        
        if (L.isNoneOrNil(1) == false) {
            val = L.checkBoolean(1);
        }

        final KASRRecognizer recognizer = KASRRecognizer.sharedInstance();
        if (recognizer != null) {
            recognizer.setRescore(val);
        }else {
            Log.e(TAG, "rescore Unable to retrieve recognizer");
        }

        return 0;
    }

    // [Lua] setVADGating(boolean)
    @SuppressWarnings("unchecked")
    public int setVADGating(LuaState L) {

        // Switches VAD gating and pushes the SDK's boolean result. Exactly one argument is
        // required, and nil means false.
        if (micPermissionGranted == false){
            Log.e(TAG, "setVADGating mic permission not granted" );
            return 0;
        }

        int numArgs = L.getTop();
        if ((numArgs < 1) || (numArgs > 1)) {
            Log.e(TAG, "setVADGating Expected 1 arguments, got " + numArgs);
            return 0;
        }
        Boolean val = false;
        
        if (L.isNoneOrNil(1) == false) {
            val = L.checkBoolean(1);
        }

        final KASRRecognizer recognizer = KASRRecognizer.sharedInstance();
        
        if (recognizer != null) {
            Boolean returnValue = recognizer.setVADGating(val);
            L.pushBoolean(returnValue);
        }else {
            Log.e(TAG, "setVADGating Unable to retrieve recognizer");
        }
        return 1;
    }

    // [Lua] adaptToSpeakerWithName(name)
    @SuppressWarnings("unchecked")
    public int adaptToSpeakerWithName(LuaState L) {

        // Applies the speaker adaptation profile with the given name. A nil name is passed as the
        // empty string, and nothing is returned.
        if (micPermissionGranted == false){
            Log.e(TAG, "adaptToSpeakerWithName mic permission not granted" );
            return 0;
        }

        int numArgs = L.getTop();
        if ((numArgs < 1) || (numArgs > 1)) {
            Log.e(TAG, "adaptToSpeakerWithName Expected 1 arguments, got " + numArgs);
            return 0;
        }
        String name = "";
        
        if (L.isNoneOrNil(1) == false) {
            name = L.checkString(1);
        }

        final KASRRecognizer recognizer = KASRRecognizer.sharedInstance();
        if (recognizer != null) {
            recognizer.adaptToSpeakerWithName(name);
        }else {
            Log.e(TAG, "adaptToSpeakerWithName Unable to retrieve recognizer");
        }

        return 0;
    }

    // [Lua] resetSpeakerAdaptation()
    @SuppressWarnings("unchecked")
    public int resetSpeakerAdaptation(LuaState L) {

        // Takes no arguments and ignores any that are given. It resets speaker adaptation on the
        // shared recognizer.
        if (micPermissionGranted == false){
            Log.e(TAG, "adaptToSpeakerWithName mic permission not granted" );
            return 0;
        }

        final KASRRecognizer recognizer = KASRRecognizer.sharedInstance();
        if (recognizer != null) {
            recognizer.resetSpeakerAdaptation();
        }else {
            Log.e(TAG, "resetSpeakerAdaptation Unable to retrieve recognizer");
        }

        return 0;
    }

    // [Lua] saveSpeakerAdaptationProfile()
    @SuppressWarnings("unchecked")
    public int saveSpeakerAdaptationProfile(LuaState L) {

        // Calls the SDK's saveSpeakerAdaptation with no name from Lua, and returns nothing.
        if (micPermissionGranted == false){
            Log.e(TAG, "saveSpeakerAdaptationProfile mic permission not granted" );
            return 0;
        }

        final KASRRecognizer recognizer = KASRRecognizer.sharedInstance();
        if (recognizer != null) {
            recognizer.saveSpeakerAdaptation();
        }else {
            Log.e(TAG, "saveSpeakerAdaptationProfile Unable to retrieve recognizer");
        }

        return 0;
    }

    // [Lua] removeAllSpeakerAdaptationProfiles()
    @SuppressWarnings("unchecked")
    public int removeAllSpeakerAdaptationProfiles(LuaState L) {

        // Removes all speaker adaptation profiles through the shared recognizer. Extra arguments
        // are ignored.
        if (micPermissionGranted == false){
            Log.e(TAG, "removeAllSpeakerAdaptationProfiles mic permission not granted" );
            return 0;
        }

        final KASRRecognizer recognizer = KASRRecognizer.sharedInstance();
        if (recognizer != null) {
            recognizer.removeAllSpeakerAdaptationProfiles();
        }else {
            Log.e(TAG, "removeAllSpeakerAdaptationProfiles Unable to retrieve recognizer");
        }

        return 0;
    }

    // [Lua] removeSpeakerAdaptationProfiles(name)
    @SuppressWarnings("unchecked")
    public int removeSpeakerAdaptationProfiles(LuaState L) {

        // Removes the profiles stored under the given name. A nil name is passed as the empty
        // string.
        if (micPermissionGranted == false){
            Log.e(TAG, "removeSpeakerAdaptationProfiles mic permission not granted" );
            return 0;
        }

        int numArgs = L.getTop();
        if ((numArgs < 1) || (numArgs > 1)) {
            Log.e(TAG, "removeSpeakerAdaptationProfiles Expected 1 arguments, got " + numArgs);
            return 0;
        }
        String name = "";
        
        if (L.isNoneOrNil(1) == false) {
            name = L.checkString(1);
        }
        
        final KASRRecognizer recognizer = KASRRecognizer.sharedInstance();
        if (recognizer != null) {
            recognizer.removeSpeakerAdaptationProfiles(name);
        }else {
            Log.e(TAG, "removeSpeakerAdaptationProfiles Unable to retrieve recognizer");
        }

        return 0;
    }

    // [Lua] handleNotifications()
    @SuppressWarnings("unchecked")
    public int handleNotifications(LuaState L) {
        // Exported but does nothing and returns no value. Notifications reach Lua only through
        // onNotificationReceived.
        return 0;
    }

    // [Lua] inputLevel()
    @SuppressWarnings("unchecked")
    public int inputLevel(LuaState L) {

        // Pushes the current input level as a number, or 0 when no recognizer exists, so Lua gets
        // a number whenever permission is granted.
        if (micPermissionGranted == false){
            Log.e(TAG, "inputLevel mic permission not granted" );
            return 0;
        }

        final KASRRecognizer recognizer = KASRRecognizer.sharedInstance();
        Float inputLevel = 0.0f;
        if (recognizer != null) {
            inputLevel = recognizer.getInputLevel();
            L.pushNumber(inputLevel);
        }else {
            Log.e(TAG, "inputLevel Unable to retrieve recognizer");
            L.pushNumber(inputLevel);
        }

        return 1;
    }

    // [Lua] echoCancellationAvailable()
    @SuppressWarnings("unchecked")
    public int echoCancellationAvailable(LuaState L) {

        // Pushes whether echo cancellation is available on the shared recognizer.
        if (micPermissionGranted == false){
            Log.e(TAG, "echoCancellationAvailable mic permission not granted" );
            return 0;
        }

        final KASRRecognizer recognizer = KASRRecognizer.sharedInstance();
        if (recognizer != null) {
            L.pushBoolean(recognizer.isEchoCancellationAvailable());
        }else {
            Log.e(TAG, "echoCancellationAvailable Unable to retrieve recognizer");
        }

        return 1;
    }

    // [Lua] performEchoCancellation(boolean)
    @SuppressWarnings("unchecked")
    public int performEchoCancellation(LuaState L) {

        // Turns echo cancellation on or off. Exactly one argument is required, and nil means
        // false.
        if (micPermissionGranted == false){
            Log.e(TAG, "performEchoCancellation mic permission not granted" );
            return 0;
        }

        int numArgs = L.getTop();
        if ((numArgs < 1) || (numArgs > 1)) {
            Log.e(TAG, "performEchoCancellation Expected 1 arguments, got " + numArgs);
            return 0;
        }
        Boolean val = false;
        
        if (L.isNoneOrNil(1) == false) {
            val = L.checkBoolean(1);
        }

        final KASRRecognizer recognizer = KASRRecognizer.sharedInstance();
        if (recognizer != null) {
            recognizer.performEchoCancellation(val);
        }else {
            Log.e(TAG, "performEchoCancellation Recognizer wasn't initialized properly");
        }

        return 0;
    }
    
    // [Lua] enableBluetoothA2DPOutput(parameters)
    @SuppressWarnings("unchecked")
    public int enableBluetoothA2DPOutput(LuaState L) {
      // Exported but does nothing and returns no value.
      return 0;
    }

    // [Lua] initWithASRBundle()
    @SuppressWarnings("unchecked")
    public int initWithASRBundle(LuaState L) {
      // Exported but does nothing. Setup runs through initWithASRBundleAtPath.
      return 0;
    }

    // [Lua] deactivateAudioStack()
    @SuppressWarnings("unchecked")
    public int deactivateAudioStack(LuaState L) {

        // Pushes the SDK's boolean result. When there is no recognizer, nothing is pushed and Lua
        // sees no return value.
        if (micPermissionGranted == false){
            Log.e(TAG, "deactivateAudioStack mic permission not granted" );
            return 0;
        }

        final KASRRecognizer recognizer = KASRRecognizer.sharedInstance();
        if (recognizer != null) {
            L.pushBoolean(recognizer.deactivateAudioStack());
            return 1;
        }
      return 0;
    }
    

    // [Lua] activateAudioStack()
    @SuppressWarnings("unchecked")
    public int activateAudioStack(LuaState L) {

        // Pushes the SDK's boolean result, or nothing at all when there is no recognizer.
        if (micPermissionGranted == false){
            Log.e(TAG, "activateAudioStack mic permission not granted" );
            return 0;
        }

        final KASRRecognizer recognizer = KASRRecognizer.sharedInstance();
        if (recognizer != null) {
            L.pushBoolean(recognizer.activateAudioStack());
            return 1;
        }

      return 0;
    }


    // [Lua] reinitAudioStack()
    @SuppressWarnings("unchecked")
    public int reinitAudioStack(LuaState L) {

        // Deactivates and then reactivates the audio stack. Activation is tried only when
        // deactivation returned true, and neither result is passed back to Lua.
        if (micPermissionGranted == false){
            Log.e(TAG, "activateAudioStack mic permission not granted" );
            return 0;
        }

        final KASRRecognizer recognizer = KASRRecognizer.sharedInstance();
        if (recognizer != null) {
            if (recognizer.deactivateAudioStack() == true) {
                recognizer.activateAudioStack();
            }
        }

        return 0;
    }

    // Receives the outcome of the RECORD_AUDIO request started in initWithASRBundleAtPath. It
    // unregisters itself, reads the permission state again, and on a grant finishes setup with
    // initializeASRBundle. Being an inner class, it writes the loader's own permission flags.
    private class MicrophoneRequestPermissionsOnRecordingResultHandler
    implements CoronaActivity.OnRequestPermissionsResultHandler {
            @Override
        public void onHandleRequestPermissionsResult(CoronaActivity activity,
                int requestCode,
                String[] permissions,
                int[] grantResults) {
            // Unregistering returns the settings the request was made with. markAsServiced is only
            // called when that object is non-null.
            PermissionsSettings settings = activity.unregisterRequestPermissionsResultHandler(this);
            if (settings != null) {
                settings.markAsServiced();
            }

            // check the state of the microphone
            PermissionsServices services = new PermissionsServices(CoronaEnvironment.getApplicationContext());
            // The state is read again through PermissionsServices instead of from grantResults, so
            // the decision uses the same source as the check in initWithASRBundleAtPath.
            PermissionState microphoneState = services.getPermissionStateFor(Manifest.permission.RECORD_AUDIO);
            
            switch (microphoneState) {
                case GRANTED:
                    Log.i(TAG, "Microphone permission is granted");
                    micPermissionGranted = true;

                    // make sure the keen sdk can be initialized then initialize it
                    initializeASRBundle();
                    break;
                case DENIED:
                    Log.i(TAG, "Microphone permission is denied");
                    micPermissionDenied = true;
                    break;
                default:

                Log.i(TAG, "Microphone permission is unknown");

                break;
                }
            }
    }
    // Each wrapper pairs the Lua name from getName with a call to the method of the same name.
    // Changing a name string changes what Lua code must call, even though the Java method stays
    // the same.
    private class InitWithASRBundleWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "initWithASRBundle";
        }
        @Override
        public int invoke(LuaState L) {
            return initWithASRBundle(L);
        }
    }

    // Example: lib.initWithASRBundleAtPath("model") in Lua arrives here through invoke and runs
    // the setup method with "model" at stack index 1.
    private class InitWithASRBundleAtPathWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "initWithASRBundleAtPath";
        }
        @Override
        public int invoke(LuaState L) {
            return initWithASRBundleAtPath(L);
        }
    }

    private class CreateContextualDecodingGraphFromPhrasesWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "createContextualDecodingGraphFromPhrases";
        }
        @Override
        public int invoke(LuaState L) {
            return createContextualDecodingGraphFromPhrases(L);
        }
    }

    private class CreateDecodingGraphFromPhrasesWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "createDecodingGraphFromPhrases";
        }
        @Override
        public int invoke(LuaState L) {
            return createDecodingGraphFromPhrases(L);
        }
    }

    private class PrepareForListeningWithCustomDecodingGraphWithNameWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "prepareForListeningWithCustomDecodingGraphWithName";
        }
        @Override
        public int invoke(LuaState L) {
            return prepareForListeningWithCustomDecodingGraphWithName(L);
        }
    }

    private class PrepareForListeningWithContextualDecodingGraphAtPathWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "prepareForListeningWithContextualDecodingGraphAtPath";
        }
        @Override
        public int invoke(LuaState L) {
            return prepareForListeningWithContextualDecodingGraphAtPath(L);
        }
    }

    private class PrepareForListeningWithContextualDecodingGraphWithNameWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "prepareForListeningWithContextualDecodingGraphWithName";
        }
        @Override
        public int invoke(LuaState L) {
            return prepareForListeningWithContextualDecodingGraphWithName(L);
        }
    }

    private class PrepareForListeningWithDecodingGraphAtPathWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "prepareForListeningWithDecodingGraphAtPath";
        }
        @Override
        public int invoke(LuaState L) {
            return prepareForListeningWithDecodingGraphAtPath(L);
        }
    }

    private class PrepareForListeningWithDecodingGraphWithNameWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "prepareForListeningWithDecodingGraphWithName";
        }
        @Override
        public int invoke(LuaState L) {
            return prepareForListeningWithDecodingGraphWithName(L);
        }
    }

    private class PrepareForListeningWithCustomDecodingGraphAtPathWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "prepareForListeningWithCustomDecodingGraphAtPath";
        }
        @Override
        public int invoke(LuaState L) {
            return prepareForListeningWithCustomDecodingGraphAtPath(L);
        }
    }

    private class StartListeningWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "startListening";
        }
        @Override
        public int invoke(LuaState L) {
            return startListening(L);
        }
    }

    private class StopListeningWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "stopListening";
        }
        @Override
        public int invoke(LuaState L) {
            return stopListening(L);
        }
    }

    private class CreateDecodingGraphFromSentencesWithTriggerPhraseWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "createDecodingGraphFromSentencesWithTriggerPhrase";
        }
        @Override
        public int invoke(LuaState L) {
            return createDecodingGraphFromSentencesWithTriggerPhrase(L);
        }
    }

    private class DecodingGraphWithNameExistsWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "decodingGraphWithNameExists";
        }
        @Override
        public int invoke(LuaState L) {
            return decodingGraphWithNameExists(L);
        }
    }

    private class DecodingGraphAtPathExistsWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "decodingGraphAtPathExists";
        }
        @Override
        public int invoke(LuaState L) {
            return decodingGraphAtPathExists(L);
        }
    }

    private class DecodingGraphCreationDateWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "decodingGraphCreationDate";
        }
        @Override
        public int invoke(LuaState L) {
            return decodingGraphCreationDate(L);
        }
    }

    private class IsValidPronunciationWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "isValidPronunciation";
        }
        @Override
        public int invoke(LuaState L) {
            return isValidPronunciation(L);
        }
    }

    private class RecognizerStateWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "recognizerState";
        }
        @Override
        public int invoke(LuaState L) {
            return recognizerState(L);
        }
    }

    private class AsrBundlePathWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "asrBundlePath";
        }
        @Override
        public int invoke(LuaState L) {
            return asrBundlePath(L);
        }
    }

    private class AsrBundleNameWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "asrBundleName";
        }
        @Override
        public int invoke(LuaState L) {
            return asrBundleName(L);
        }
    }

    private class GetRescoreWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "getRescore";
        }
        @Override
        public int invoke(LuaState L) {
            return getRescore(L);
        }
    }

    private class CurrentDecodingGraphNameWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "currentDecodingGraphName";
        }
        @Override
        public int invoke(LuaState L) {
            return currentDecodingGraphName(L);
        }
    }

    private class RescoreWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "rescore";
        }
        @Override
        public int invoke(LuaState L) {
            return rescore(L);
        }
    }

    private class SetVADGatingWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "setVADGating";
        }
        @Override
        public int invoke(LuaState L) {
            return setVADGating(L);
        }
    }

    private class AdaptToSpeakerWithNameWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "adaptToSpeakerWithName";
        }
        @Override
        public int invoke(LuaState L) {
            return adaptToSpeakerWithName(L);
        }
    }

    private class ResetSpeakerAdaptationWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "resetSpeakerAdaptation";
        }
        @Override
        public int invoke(LuaState L) {
            return resetSpeakerAdaptation(L);
        }
    }

    private class SaveSpeakerAdaptationProfileWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "saveSpeakerAdaptationProfile";
        }
        @Override
        public int invoke(LuaState L) {
            return saveSpeakerAdaptationProfile(L);
        }
    }

    private class RemoveAllSpeakerAdaptationProfilesWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "removeAllSpeakerAdaptationProfiles";
        }
        @Override
        public int invoke(LuaState L) {
            return removeAllSpeakerAdaptationProfiles(L);
        }
    }

    private class RemoveSpeakerAdaptationProfilesWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "removeSpeakerAdaptationProfiles";
        }
        @Override
        public int invoke(LuaState L) {
            return removeSpeakerAdaptationProfiles(L);
        }
    }

    private class HandleNotificationsWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "handleNotifications";
        }
        @Override
        public int invoke(LuaState L) {
            return handleNotifications(L);
        }
    }

    private class InputLevelWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "inputLevel";
        }
        @Override
        public int invoke(LuaState L) {
            return inputLevel(L);
        }
    }

    private class EchoCancellationAvailableWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "echoCancellationAvailable";
        }
        @Override
        public int invoke(LuaState L) {
            return echoCancellationAvailable(L);
        }
    }

    private class PerformEchoCancellationWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "performEchoCancellation";
        }
        @Override
        public int invoke(LuaState L) {
            return performEchoCancellation(L);
        }
    }

    private class EnableBluetoothA2DPOutputWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "enableBluetoothA2DPOutput";
        }
        @Override
        public int invoke(LuaState L) {
            return enableBluetoothA2DPOutput(L);
        }
    }

    private class DeactivateAudioStackWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "deactivateAudioStack";
        }
        @Override
        public int invoke(LuaState L) {
            return deactivateAudioStack(L);
        }
    }

    private class ActivateAudioStackWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "activateAudioStack";
        }
        @Override
        public int invoke(LuaState L) {
            return activateAudioStack(L);
        }
    }

    private class ReinitAudioStackWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "reinitAudioStack";
        }
        @Override
        public int invoke(LuaState L) {
            return reinitAudioStack(L);
        }
    }

    private class VersionWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "version";
        }
        @Override
        public int invoke(LuaState L) {
            return version(L);
        }
    }

    private class SetLogLevelWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "setLogLevel";
        }
        @Override
        public int invoke(LuaState L) {
            return setLogLevel(L);
        }
    }

    private class SetVADParameterWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "setVADParameter";
        }
        @Override
        public int invoke(LuaState L) {
            return setVADParameter(L);
        }
    }

    

    private class CreateDataUploadThreadForRecognizerWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "createDataUploadThreadForRecognizer";
        }
        @Override
        public int invoke(LuaState L) {
            return createDataUploadThreadForRecognizer(L);
        }
    }

    private class PauseWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "pause";
        }
        @Override
        public int invoke(LuaState L) {
            return pause(L);
        }
    }

    private class ResumeWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "resume";
        }
        @Override
        public int invoke(LuaState L) {
            return resume(L);
        }
    }

    private class GetDeviceVolumeWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "getDeviceVolume";
        }
        @Override
        public int invoke(LuaState L) {
            return getDeviceVolume(L);
        }
    }

    // Its position in invoke's array does not matter, because register stores each function under
    // its own name.
    private class SetSystemCallEventListenerWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "setSystemCallEventListener";
        }
        @Override
        public int invoke(LuaState L) {
            return setSystemCallEventListener(L);
        }
    }

   

    // [Lua] version()
    @SuppressWarnings("unused")
    public int version(LuaState L) {

        // Pushes the SDK version string. The lookup is static, but it only happens when the shared
        // recognizer exists. Otherwise the empty string is pushed.
        if (micPermissionGranted == false){
            Log.e(TAG, "version mic permission not granted" );
            return 0;
        }

        final KASRRecognizer recognizer = KASRRecognizer.sharedInstance();
   
        if (recognizer != null) {
            L.pushString(KASRRecognizer.version());
        }else {
            Log.e(TAG, "version Unable to retrieve recognizer");
            L.pushString("");
        }

        return 1;
    }
   
    // [Lua] setVADParameter(name, value)
    @SuppressWarnings("unchecked")
    public int setVADParameter(LuaState L) {

        // Sets one VAD timeout. Argument 1 names the parameter with a KIOS prefix and defaults to
        // "KIOSVadTimeoutEndSilenceForAnyMatch". Argument 2 is the value, defaulting to 1 and
        // passed on as a float. An unrecognised name matches no branch and changes nothing.
        if (micPermissionGranted == false){
            Log.e(TAG, "setVADParameter mic permission not granted" );
            return 0;
        }

        int numArgs = L.getTop();
        if ((numArgs < 1) || (numArgs > 2)) {
            Log.e(TAG, "setVADParameter Expected 1 arguments, got " + numArgs);
            return 0;
        }
        String vadName = "KIOSVadTimeoutEndSilenceForAnyMatch";
        if (L.isNoneOrNil(1) == false) {
            vadName = L.checkString(1);
        }
        
        // The default is a Number like the Lua value, so both go through the same floatValue call
        // below.
        Number vadNumber = Integer.valueOf(1);
        if (L.isNoneOrNil(2) == false) {
           vadNumber = L.checkNumber(2);
        }

        Log.e(TAG, "vadName : " + vadName);
        Log.e(TAG, "vadNumber : " + vadNumber);

        final KASRRecognizer recognizer = KASRRecognizer.sharedInstance();
        if (recognizer != null) {

            // Example: setVADParameter("KIOSVadTimeoutMaxDuration", 10) sets
            // KASRVadTimeoutMaxDuration to 10.0f. With one argument, the named parameter is set to
            // 1.0f.
            if ("KIOSVadTimeoutEndSilenceForAnyMatch".equals(vadName)){
                recognizer.setVADParameter(KASRRecognizer.KASRVadParameter.KASRVadTimeoutEndSilenceForAnyMatch, vadNumber.floatValue());
            } else if ("KIOSVadTimeoutEndSilenceForGoodMatch".equals(vadName)){
                recognizer.setVADParameter(KASRRecognizer.KASRVadParameter.KASRVadTimeoutEndSilenceForGoodMatch, vadNumber.floatValue());
            }else if ("KIOSVadTimeoutMaxDuration".equals(vadName)){
                recognizer.setVADParameter(KASRRecognizer.KASRVadParameter.KASRVadTimeoutMaxDuration, vadNumber.floatValue());
            }else if ("KIOSVadTimeoutForNoSpeech".equals(vadName)){
                recognizer.setVADParameter(KASRRecognizer.KASRVadParameter.KASRVadTimeoutForNoSpeech, vadNumber.floatValue());
            }
        }else {
            Log.e(TAG, "performEchoCancellation Recognizer wasn't initialized properly");
        }

        return 0;
    }


    // [Lua] setSystemCallEventListener(listener)
    @SuppressWarnings("unchecked")
    public int setSystemCallEventListener(LuaState L) {

        // Stores the listener that onNotificationReceived dispatches to. It needs exactly one
        // argument and works without mic permission, and a nil argument keeps the current
        // reference.
        int numArgs = L.getTop();
        if ((numArgs < 1) || (numArgs > 1)) {
            Log.e(TAG, "startListening Expected 1 arguments, got " + numArgs);
            return 0;
        }

        if (L.isNoneOrNil(1) == false) {
        // The argument is checked against the same string as EVENT_NAME, so a function, or a table
        // listener for that name, is accepted.
        boolean isFunction = CoronaLua.isListener(L, 1, "pluginKeenASR");

        if (isFunction ) {
            systemEventsCallbackListener = CoronaLua.newRef(L, 1);
        }else{
            systemEventsCallbackListener = -1;
        }
        }

        return 0;
    }

    // [Lua] createDataUploadThreadForRecognizer(value)
    @SuppressWarnings("unchecked")
    public int createDataUploadThreadForRecognizer(LuaState L) {

        // Creates the SDK's data uploader for the shared recognizer, passing the string from
        // argument 1, and pushes whether that succeeded. A nil argument is passed as the empty
        // string.
        if (micPermissionGranted == false){
            Log.e(TAG, "createDataUploadThreadForRecognizer mic permission not granted" );
            return 0;
        }

        int numArgs = L.getTop();
        if ((numArgs < 1) || (numArgs > 1)) {
            Log.e(TAG, "createDataUploadThreadForRecognizer Expected 1 arguments, got " + numArgs);
            return 0;
        }

        String value = "";
        if (L.isNoneOrNil(1) == false) {
            value = L.checkString(1);
        }

        final KASRRecognizer recognizer = KASRRecognizer.sharedInstance();

       
        if (recognizer != null) {
            
           L.pushBoolean(KASRUploader.createDataUploader(recognizer, value));
        }else {
            Log.e(TAG, "createDataUploadThreadForRecognizer Recognizer wasn't initialized properly");
        }

        return 1;
    }

    // [Lua] pause()
    @SuppressWarnings("unchecked")
    public int pause(LuaState L) {

        // Acts on the uploader, not on recognition: the call goes to KASRUploader, and the
        // recognizer check only decides between its result and false.
        if (micPermissionGranted == false){
            Log.e(TAG, "pause mic permission not granted" );
            return 0;
        }

        final KASRRecognizer recognizer = KASRRecognizer.sharedInstance();

       
        if (recognizer != null) {
            
           L.pushBoolean(KASRUploader.pause());
        }else {
            Log.e(TAG, "pause Recognizer wasn't initialized properly");
            L.pushBoolean(false);
        }

        return 1;
    }

    // [Lua] resume()
    @SuppressWarnings("unchecked")
    public int resume(LuaState L) {

        // Resumes the uploader through KASRUploader. It pushes that result when a recognizer
        // exists and false otherwise.
        if (micPermissionGranted == false){
            Log.e(TAG, "resume mic permission not granted" );
            return 0;
        }

        final KASRRecognizer recognizer = KASRRecognizer.sharedInstance();

       
        if (recognizer != null) {
            
           L.pushBoolean(KASRUploader.resume());
        }else {
            Log.e(TAG, "resume Recognizer wasn't initialized properly");
            L.pushBoolean(false);
        }

        return 1;
    }
    // [Lua] getDeviceVolume()

    public int getDeviceVolume(LuaState L) {
      // Works without mic permission or a recognizer. It reads the volume through VolumeHelper,
      // and pushes 1 when no CoronaActivity is available.
      final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

      if (activity == null) {
         L.pushNumber(1);
      } else {
         float volume = VolumeHelper.getCurrentVolume(activity);
         Log.d(TAG, "Current Volume: " + volume);

         L.pushNumber(volume);
      }

      return 1;
    }
}
