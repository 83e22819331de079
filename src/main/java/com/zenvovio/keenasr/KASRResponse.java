package com.zenvovio.keenasr;

import android.util.Log;

import java.io.File;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/**
 * Class that encapsulates recognition response with all attendant metadata, including audio,
 * JSON payload, ASR bundle information, timing, etc.
 *
 * KASRResponse contains a pointer to the underlying native response object, which is released
 * when this object is finalized.
 *
 * The KASRResponse class should not be used directly by the users, and instead be used in implementation
 * of various callbacks
 */


public class KASRResponse {
    /**
     * Tag for log messages from this class.
     */
    private static String LOG_TAG = "KeenASR.KASRResponse";

    private String responseId;
    private String decodingGraphName;
    private String asrBundleName;
    private String sdkVersion;
    private String appBundleId;
    private float sampleRate;
    private float duration;
    private String audioFilename;
    private String jsonFilename;
    private String json;
    private boolean echoCancellation;
    private KASRResult result;

    /**
     * Null when the timestamp from the native response could not be parsed.
     */
    private ZonedDateTime startTime;

    /**
     * Expects a four-digit year, then month and day, a 24-hour time, and an offset without a
     * colon, such as +0200.
     */
    private DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss xx");

    /**
     * Handle to the native response. The save and upload methods use it, and finalize deletes it
     * and sets it to 0.
     */
    private long coreResponsePtr;

    /**
     * Constructor, used by the SDK
     * @param startTimeStr Recognition start timestamp string
     * @param responseId Response ID
     * @param decodingGraphName Decoding graph name
     * @param asrBundleName ASR bundle name used to initialize the SDK
     * @param sdkVersion KeenASR SDK version
     * @param appBundleId Application bundle ID, e.g. com.example.app
     * @param json Recognition result in JSON format
     * @param audioFilename Audio filename
     * @param jsonFilename JSON file name
     * @param result Recognition result as KASRResult object
     * @param sampleRate Sample rate of recorded audio
     * @param duration Duration in seconds
     * @param echoCancellation Was echo cancellation applied
     * @param corePtr Pointer to the native response object
     */
    protected KASRResponse(String startTimeStr,
                String responseId,
                String decodingGraphName,
                String asrBundleName,
                String sdkVersion,
                String appBundleId,
                String json,
                String audioFilename,
                String jsonFilename,
                KASRResult result,
                float sampleRate,
                float duration,
                boolean echoCancellation,
                long corePtr
                )
    {
        try {
            // A parse failure does not abort construction; the response is still built with a null
            // start time.
            startTime = ZonedDateTime.parse(startTimeStr, formatter);
        } catch (DateTimeParseException e) {
            Log.e(LOG_TAG, "Unable to parse date/time from core response " + startTimeStr);
            startTime = null;
        }

        this.responseId = responseId;
        this.decodingGraphName = decodingGraphName;
        this.asrBundleName = asrBundleName;
        this.sdkVersion = sdkVersion;
        this.appBundleId = appBundleId;
        this.json = json;
        this.audioFilename = audioFilename;
        this.jsonFilename = jsonFilename;
        this.echoCancellation = echoCancellation;
        this.sampleRate = sampleRate;
        this.duration = duration;
        this.result = result;
        this.coreResponsePtr = corePtr;
    }

    /**
     * Get ASR result
     * @return AsrResult
     */
    public final KASRResult getAsrResult() {
        return result;
    };

    /**
     * Get JSON string
     * @return JSON string
     */
    public final String getJson()
    {
        return json;
    }


    /**
     * Was echo cancellation performed on the audio
     * @return Boolean indicating whether echo cancellation was performed
     */
    public final boolean getEchoCancellation() {
        return this.echoCancellation;
    }


    /**
     * Time when this response was generated
     * @return ZonedDateTime, or null if it could not be parsed
     */
    public final ZonedDateTime getStartTime() {
        return this.startTime;
    }

    /**
     * Response ID corresponding to this voice query
     * @return ID string
     */
    public final String getResponseId() {
        return this.responseId;
    }

    /**
     * Get the name of the decoding graph
     * @return Decoding graph name
     */
    public final String getDecodingGraphName() {
        return this.decodingGraphName;
    }

    /**
     * Get the name of the ASR bundle
     * @return ASR bundle name
     */
    public final String getAsrBundleName() {
        return this.asrBundleName;
    }

    /**
     * Get the version of the KeenASR SDK used to generate this response
     * @return KeenASR SDK version string
     */
    public final String getSdkVersion() {
        return this.sdkVersion;
    }

    /**
     * Get the application name that generated this response
     * @return Application name, e.g. com.example.app
     */
    public final String getAppBundleId() {
        return this.appBundleId;
    }

    /**
     * Return sampling rate of the audio
     * @return Sampling rate
     */
    public final float getSampleRate() { return this.sampleRate; }

    /**
     * Length of the audio in seconds
     * @return Duration in seconds
     */
    public final float getDuration() {
        return this.duration;
    }


    /**
     * Return filename where audio is stored.
     * @return File path string
     */
    public final String getAudioFilename() {
        return this.audioFilename;
    }

    /**
     * Return filename where JSON data is stored.
     * @return File path string
     */
    public final String getJsonFilename() {
        return this.jsonFilename;
    }


    /********************************************************************************************
     *
     *   Methods for saving response to disk
     *
     ********************************************************************************************/


    /**
     * Save audio file.
     * @param dirName Name of the directory to which we should write the file. If the directory
     *                is not writeable, the method will return false.
     * @return True if successful
     */
    public final Boolean saveAudio(File dirName) {
        // The target must be an existing, writable directory before the native layer is asked to
        // write into it.
        if (!dirName.isDirectory()) {
            Log.w(LOG_TAG, "Unable to save audio file. File object does not point to the directory.");
            return false;
        }

        if (!dirName.canWrite()) {
            Log.w(LOG_TAG, "Unable to save audio file. File object points to the directory that's not writeable.");
            return false;
        }
        // The native layer writes the audio held by this response's native object.
        return  jniSaveAudio(dirName.getAbsolutePath(), this.coreResponsePtr);
    }

    /**
     * Save JSON file.
     * @param dirName Name of the directory to which we should write the file. If the directory
     *                is not writeable, the method will return false.
     * @return True if successful
     */
    public final Boolean saveJson(File dirName) {
        // Same directory checks as saveAudio.
        if (!dirName.isDirectory()) {
            Log.w(LOG_TAG, "Unable to save JSON file. File object does not point to the directory.");
            return false;
        }

        if (!dirName.canWrite()) {
            Log.w(LOG_TAG, "Unable to save JSON file. File object points to the directory that's not writeable.");
            return false;
        }

        return jniSaveJson(dirName.getAbsolutePath(), this.coreResponsePtr);
    }



    /********************************************************************************************
     *
     *   Methods related to uploading responses
     *
     ********************************************************************************************/


    /**
     * Queue audio and JSON files for upload for this response.
     * @return True if files successfully queued for upload
     */
    public final Boolean queueForUpload() {
        // Both files are queued through the native response object, not through the Java fields.
        return jniQueueForUpload(this.coreResponsePtr);
    }


    /********************************************************************************************
     *
     *   Destructor and friends
     *
     ********************************************************************************************/


    @Override
    protected void finalize() throws Throwable {
        // Runs when the garbage collector finalizes this object. The handle is zeroed and
        // super.finalize runs even if the native delete throws.
        try {
            jniDeleteResponse(this.coreResponsePtr);
        } finally {
            this.coreResponsePtr = 0;
            super.finalize();
        }
    }

   /**
     *   Parameter is the pointer to the native response object
     */
    private static native void jniDeleteResponse(long ptr);

    /**
     * Native writers take the target directory and the response handle.
     */
    private static native boolean jniSaveAudio(String dirName, long ptr);

    private static native boolean jniSaveJson(String dirName, long ptr);

    private static native boolean jniQueueForUpload(long ptr);

}
