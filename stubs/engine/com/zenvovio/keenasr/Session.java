// Stand-in for the native speech engine's audio input and decoder (not the real engine): one
// listening session. The microphone hears the text of the system property keenasr.speech as
// leading silence, then a tone per word with silence between, then silence; the decoder
// recognizes the heard words that are in the loaded decoding graph, timed on the main looper.
package com.zenvovio.keenasr;

import static com.zenvovio.keenasr.ShadowKASRRecognizer.*;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

final class Session {
    static final String SPEECH_PROPERTY = "keenasr.speech";
    static final int SAMPLE_RATE = 16000;
    static final float LEADING_SILENCE = 0.3f, WORD_LENGTH = 0.4f, WORD_GAP = 0.2f;
    private static final DateTimeFormatter DATE_FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss xx");

    final Handler handler = new Handler(Looper.getMainLooper());
    final long startUptime = SystemClock.uptimeMillis();
    final String startTime = ZonedDateTime.now().format(DATE_FORMAT);
    final List<String> heard;
    final long[] starts, ends;         // sample positions of the heard words
    final short[] speech;
    final KASRWord[] recognized;       // per heard word after the trigger, null when not in the graph
    final int triggerEnd;              // index of the trigger's last word; -1 without a trigger
    final long end;                    // where listening ends by itself (VAD or max duration)
    final List<Integer> events = new ArrayList<>();   // trigger and recognized words, in order
    int delivered;                     // events already called back

    /** Decodes all of the utterance now; the callbacks follow as its audio passes. */
    Session(String text) {
        heard = Graph.words(text);
        int n = heard.size();
        long lead = samples(LEADING_SILENCE), length = samples(WORD_LENGTH);
        long step = length + samples(WORD_GAP);
        starts = new long[n];
        ends = new long[n];
        speech = new short[n == 0 ? 0 : (int) (lead + (n - 1) * step + length)];
        for (int i = 0; i < n; i++) {
            starts[i] = lead + i * step;
            ends[i] = starts[i] + length;
            double hz = 200 + 20 * Math.floorMod(heard.get(i).hashCode(), 20);
            for (int j = 0; j < length; j++) {
                speech[(int) starts[i] + j] = (short) (12000 * Math.sin(2 * Math.PI * hz * j / SAMPLE_RATE));
            }
        }
        // The trigger's words, heard in a row, come before anything is recognized.
        List<String> trigger = graph.trigger == null ? new ArrayList<>() : Graph.words(graph.trigger);
        int matched = 0, at = trigger.isEmpty() ? -1 : n;
        for (int i = 0; i < n && matched < trigger.size(); i++) {
            matched = heard.get(i).equals(trigger.get(matched)) ? matched + 1
                    : heard.get(i).equals(trigger.get(0)) ? 1 : 0;
            at = matched == trigger.size() ? i : at;
        }
        triggerEnd = at;
        // VAD: the no-speech timeout runs from the start (or the trigger), the end silence from
        // the end of each word; speech that starts before the timeout keeps listening going.
        recognized = new KASRWord[n];
        long max = samples(vad[3]);
        long stop = at >= n ? max : (at < 0 ? 0 : ends[at]) + samples(vad[0]);
        boolean any = false;
        if (at >= 0 && at < n) {
            events.add(at);
        }
        for (int i = at + 1; i < n && starts[i] < stop; i++) {
            if (vocabulary.contains(heard.get(i))) {
                recognized[i] = recognize(heard.get(i), starts[i], ends[i]);
                events.add(i);
                any = true;
            }
            stop = ends[i] + samples(any ? vad[1] : vad[2]);
        }
        end = Math.min(stop, max);
    }

    static long samples(float seconds) {
        return (long) (Math.max(0f, Math.min(seconds, 1e6f)) * SAMPLE_RATE);
    }

    long position() {
        return (SystemClock.uptimeMillis() - startUptime) * SAMPLE_RATE / 1000;
    }

    short sample(long i) {
        return i < speech.length ? speech[(int) i] : 0;
    }

    /** Peak of the last 20 ms heard, 0..1. */
    float peakLevel() {
        long pos = position();
        int peak = 0;
        for (long i = Math.max(0, pos - SAMPLE_RATE / 50); i < pos; i++) {
            peak = Math.max(peak, Math.abs(sample(i)));
        }
        return peak / 32768f;
    }

    void postAt(long sample, Runnable task) {
        handler.postAtTime(task, startUptime + (sample * 1000 + SAMPLE_RATE - 1) / SAMPLE_RATE);
    }

    /** Posts a callback at the end of each trigger or recognized word's audio, then the final. */
    void start() {
        for (int i : events) {
            if (ends[i] <= end) {
                postAt(ends[i], () -> deliver(ends[i]));
            }
        }
        postAt(end, () -> finish(end));
    }

    boolean active() {
        return session == this && state == 2;
    }

    /** Calls back the trigger and the recognized words whose audio has passed pos. */
    void deliver(long pos) {
        while (active() && delivered < events.size() && ends[events.get(delivered)] <= pos) {
            int i = events.get(delivered++);
            if (i == triggerEnd) {
                log(3, "Trigger phrase heard");
                call("onTriggerPhrase");
            } else {
                call("onPartialResult", result(ends[i]));
            }
        }
    }

    /** stopListening: the final response comes from the audio heard up to now. */
    void stop() {
        long captured = Math.min(position(), end);
        deliver(captured);
        if (active()) {
            finish(captured);
        }
    }

    KASRWord recognize(String word, long begin, long until) {
        String[] pron = graph.pronunciationOf(word);
        if (pron == null) {
            pron = lexicon.getOrDefault(word, new String[0]);
        }
        float confidence = pron.length > 0 ? 1.0f : 0.5f;
        float from = begin / (float) SAMPLE_RATE, duration = (until - begin) / (float) SAMPLE_RATE;
        KASRPhone[] phones = new KASRPhone[pron.length];
        for (int p = 0; p < pron.length; p++) {
            phones[p] = new KASRPhone(pron[p], confidence, from + p * duration / pron.length,
                    duration / pron.length);
        }
        return new KASRWord(word, confidence, from, duration, phones);
    }

    /** The result from the audio up to pos: the recognized words and the share they make. */
    KASRResult result(long pos) {
        List<KASRWord> words = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        JSONArray list = new JSONArray();
        int counted = 0;
        for (int i = triggerEnd + 1; i < heard.size() && ends[i] <= pos; i++, counted++) {
            KASRWord w = recognized[i];
            if (w == null) {
                continue;
            }
            words.add(w);
            texts.add(w.getText());
            JSONArray phones = new JSONArray();
            for (KASRPhone p : w.getPhones()) {
                phones.put(json("text", p.getText(), "startTime", p.getStartTime(),
                        "duration", p.getDuration(), "pronunciationScore", p.getPronunciationScore()));
            }
            list.put(json("text", w.getText(), "startTime", w.getStartTime(),
                    "duration", w.getDuration(), "confidence", w.getConfidence(), "phones", phones));
        }
        String text = String.join(" ", texts);
        float confidence = counted == 0 ? 0f : words.size() / (float) counted;
        return new KASRResult(words.toArray(new KASRWord[0]), text, text, confidence,
                json("text", text, "cleanText", text, "confidence", confidence, "words", list).toString());
    }

    /** A JSON object of key/value pairs, floats as short decimals (0.3, not 0.30000001...). */
    static JSONObject json(Object... pairs) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                Object value = pairs[i + 1];
                object.put((String) pairs[i], value instanceof Float ? Double.valueOf(value.toString()) : value);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object;
    }

    /** Audio captured up to the given position; with VAD gating only its speech part. */
    short[] capture(long captured) {
        long from = 0, to = captured;
        if (gating) {
            int first = -1, last = -1;
            for (int i = 0; i < heard.size() && starts[i] < captured; i++) {
                first = first < 0 ? i : first;
                last = i;
            }
            from = first < 0 ? 0 : starts[first];
            to = first < 0 ? 0 : Math.min(ends[last], captured);
        }
        short[] out = new short[(int) Math.max(0, to - from)];
        for (int i = 0; i < out.length; i++) {
            out[i] = sample(from + i);
        }
        return out;
    }

    /** Builds the final response and hands it to the callback; state 3 meanwhile, then 1. */
    void finish(long captured) {
        if (session != this) {
            return;
        }
        session = null;
        handler.removeCallbacksAndMessages(null);
        state = 3;
        KASRResult result = result(captured);
        short[] audio = capture(captured);
        String id = UUID.randomUUID().toString();
        float duration = audio.length / (float) SAMPLE_RATE;
        String responseJson;
        try {
            responseJson = json("responseId", id, "startTime", startTime, "decodingGraphName", graph.name,
                    "asrBundleName", bundleName, "sdkVersion", KASRRecognizer.version(),
                    "appBundleId", packageName, "deviceInfo", deviceInfo, "osVersion", osVersion,
                    "speaker", speaker, "sampleRate", SAMPLE_RATE, "duration", duration,
                    "echoCancellation", echoCancellation, "vadGating", gating,
                    "audioFilename", id + ".wav", "jsonFilename", id + ".json",
                    "result", new JSONObject(result.toJSON())).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        long handle = ShadowKASRResponse.store(id, audio, responseJson);
        for (KASRWord w : result.getWords()) {
            adapted.add(w.getText());
        }
        log(3, "Final result '" + result.getText() + "' from " + duration + " s of audio");
        call("onFinalResponse", new KASRResponse(startTime, id, graph.name, bundleName,
                KASRRecognizer.version(), packageName, responseJson, id + ".wav", id + ".json", result,
                SAMPLE_RATE, duration, echoCancellation, handle));
        if (state == 3) {
            state = 1;
        }
    }
}
