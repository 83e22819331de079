// Stand-in for the native data uploader behind KASRUploader (not the real engine): Robolectric
// shadow of its jni* natives. The "upload" moves the files queued in directory 0 into a local
// folder 100 ms after they are queued (or the uploader is made or resumed), while not paused.
package com.zenvovio.keenasr;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@Implements(value = KASRUploader.class, isInAndroidSdk = false)
public class ShadowKASRUploader {
    static final long INTERVAL_MS = 100;
    private static Handler handler;
    private static File target;
    private static boolean paused;

    /** Schedules an upload of what is queued now, unless there is no uploader or it is paused. */
    static void schedule() {
        final Handler current = handler;
        if (current != null && !paused) {
            current.postDelayed(() -> upload(current), INTERVAL_MS);
        }
    }

    private static void upload(Handler current) {
        if (handler != current) {
            return;
        }
        String queue = ShadowKASRRecognizer.dirs[0];
        File[] files = paused || queue == null ? null : new File(queue).listFiles(File::isFile);
        for (File file : files == null ? new File[0] : files) {
            try {
                Files.move(file.toPath(), new File(target, file.getName()).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
                ShadowKASRRecognizer.log(2, "Uploaded " + file.getName());
            } catch (IOException e) {
                ShadowKASRRecognizer.log(4, "Unable to upload " + file + ": " + e);
            }
        }
    }

    @Implementation
    protected static boolean jniCreateDataUploader(String path) {
        if (!ShadowKASRRecognizer.initialized || !ShadowKASRRecognizer.makeDirectory(path)) {
            return false;
        }
        jniStopUploader();
        Handler current = new Handler(Looper.getMainLooper());
        handler = current;
        target = new File(path);
        paused = false;
        schedule();
        return true;
    }

    @Implementation
    protected static boolean jniPauseUploader() {
        paused = handler != null;
        return paused;
    }

    @Implementation
    protected static boolean jniResumeUploader() {
        paused = false;
        schedule();
        return handler != null;
    }

    @Implementation
    protected static boolean jniStopUploader() {
        if (handler == null) {
            return false;
        }
        handler.removeCallbacksAndMessages(null);
        handler = null;
        return true;
    }
}
