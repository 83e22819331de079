package com.zenvovio.keenasr;

/**
 * The class provides the interface to handle data uploading. It only has static methods.
 */

public class KASRUploader {
    /**
     * Create a data uploader
     * @param recognizer KASRRecognizer (not used)
     * @param path Path passed to the native uploader
     * @return True if an uploader was created successfully.
     */

    public static boolean createDataUploader(KASRRecognizer recognizer, String path) {

        // The recognizer argument is ignored; only the path reaches the native layer.
        return jniCreateDataUploader(path);
    }

    /**
     * Pause the uploading process for this uploader if one exists
     * @return True if an uploader was paused. Return false if no uploader exists.
     */
    public static boolean pause() {
        // Static, so pause, resume and stop act on the native uploader itself, not on any Java
        // object.
        return jniPauseUploader();
    }

    /**
     * Resume uploading process for this uploader if one exists
     * @return True if an uploader was resumed (if it was previously paused). Return false if no
     * upload exists.
     */
    public static boolean resume() {
        return jniResumeUploader();
    }

    /**
     * Stop uploading process for this uploader if it exists
     * @return True if an uploader was stopped. Return false if no upload exists.
     */
    public static boolean stop() {
        return jniStopUploader();
    }

    
    /**********************************************************************************************
     * JNI bridge methods
     *
     **********************************************************************************************/

    private static native boolean jniCreateDataUploader(String path);
    private static native boolean jniPauseUploader();
    private static native boolean jniResumeUploader();
    private static native boolean jniStopUploader();
}
