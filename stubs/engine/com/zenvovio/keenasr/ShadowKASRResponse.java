// Stand-in for the native response store behind KASRResponse (not the real engine): Robolectric
// shadow of its jni* natives, working on the audio and JSON kept under each response handle.
package com.zenvovio.keenasr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(value = KASRResponse.class, isInAndroidSdk = false)
public class ShadowKASRResponse {
    private static final AtomicLong nextHandle = new AtomicLong(1);
    /** Concurrent, since KASRResponse.finalize deletes from the finalizer thread. */
    private static final Map<Long, Stored> responses = new ConcurrentHashMap<>();

    private record Stored(String id, short[] samples, String json) {
    }

    /** Keeps a final response's audio and JSON; the handle is never reused. */
    static long store(String responseId, short[] samples, String json) {
        long handle = nextHandle.getAndIncrement();
        responses.put(handle, new Stored(responseId, samples, json));
        return handle;
    }

    static void clear() {
        responses.clear();
    }

    static boolean write(File file, byte[] data) {
        try {
            Files.write(file.toPath(), data);
            return true;
        } catch (IOException e) {
            ShadowKASRRecognizer.log(5, "Unable to write " + file + ": " + e);
            return false;
        }
    }

    @Implementation
    protected static void jniDeleteResponse(long ptr) {
        responses.remove(ptr);
    }

    /** Writes <responseId>.wav, 16-bit PCM mono. */
    @Implementation
    protected static boolean jniSaveAudio(String dirName, long ptr) {
        Stored r = responses.get(ptr);
        if (r == null || dirName == null) {
            return false;
        }
        int bytes = 2 * r.samples.length, rate = Session.SAMPLE_RATE;
        ByteBuffer b = ByteBuffer.allocate(44 + bytes).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + bytes);
        b.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16);
        b.putShort((short) 1).putShort((short) 1).putInt(rate).putInt(2 * rate);
        b.putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(bytes);
        for (short sample : r.samples) {
            b.putShort(sample);
        }
        return write(new File(dirName, r.id + ".wav"), b.array());
    }

    /** Writes <responseId>.json. */
    @Implementation
    protected static boolean jniSaveJson(String dirName, long ptr) {
        Stored r = responses.get(ptr);
        return r != null && dirName != null
                && write(new File(dirName, r.id + ".json"), r.json.getBytes(StandardCharsets.UTF_8));
    }

    /** Writes both files into directory 0, where the uploader picks them up. */
    @Implementation
    protected static boolean jniQueueForUpload(long ptr) {
        String queue = ShadowKASRRecognizer.dirs[0];
        if (queue == null || !jniSaveAudio(queue, ptr) || !jniSaveJson(queue, ptr)) {
            return false;
        }
        ShadowKASRUploader.schedule();
        return true;
    }
}
