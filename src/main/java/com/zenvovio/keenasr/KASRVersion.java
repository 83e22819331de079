package com.zenvovio.keenasr;

/**
 * Package-private; the public access point is KASRRecognizer.version().
 */
class KASRVersion {
    /**
     * Returns the version of the SDK
     * @return A string with version of the SDK
     */
    public static String getVersion() {
        // A fixed string, also logged during initialization.
        return "2.0.2(95ff0f915fd51e7edc6d59369e46406d9d3781d4)";
    }
}
