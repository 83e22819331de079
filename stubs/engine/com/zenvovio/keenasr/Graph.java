// Stand-in for the native speech engine's decoding graphs and bundle lexicon (not the real
// engine): a decoding graph is a plain-text file of phrases, phrase groups and alternative
// pronunciations; the lexicon is the bundle's lexicon.txt.
package com.zenvovio.keenasr;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A decoding graph. Its file holds a header line, then one entry a line, fields split by tabs:
 * <pre>
 * #keenasr-standin-graph 1
 * name     NAME
 * bundle   BUNDLE
 * task     SPEAKING_TASK
 * weight   WEIGHT
 * trigger  PHRASE            (graphs with a trigger phrase only)
 * group    START             (index of a group's first phrase, one line per group)
 * phrase   TEXT              (one line per phrase, in order)
 * alt      WORD  PRON  TAG   (one line per alternative pronunciation)
 * </pre>
 */
final class Graph {
    static final String HEADER = "#keenasr-standin-graph 1";

    String name, bundle, trigger;
    int task;
    float weight;
    final List<String> phrases = new ArrayList<>();
    final List<Integer> groups = new ArrayList<>();
    final List<String[]> alternatives = new ArrayList<>();   // {word, pronunciation, tag}

    /** Lower-cases a word and strips its punctuation. */
    static String normalize(String word) {
        return word.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}']", "");
    }

    /** The normalized words of a text, empty ones dropped. */
    static List<String> words(String text) {
        List<String> out = new ArrayList<>();
        for (String token : text.trim().split("\\s+")) {
            if (!normalize(token).isEmpty()) {
                out.add(normalize(token));
            }
        }
        return out;
    }

    /** Reads the "word PH1 PH2 ..." lines of bundlePath/lexicon.txt; null when there is none. */
    static Map<String, String[]> readLexicon(String bundlePath) {
        Map<String, String[]> lexicon = new HashMap<>();
        if (bundlePath == null) {
            return null;
        }
        try {
            File file = new File(bundlePath, "lexicon.txt");
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String[] f = line.trim().split("\\s+");
                if (!f[0].isEmpty()) {
                    lexicon.putIfAbsent(normalize(f[0]), Arrays.copyOfRange(f, 1, f.length));
                }
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
        return lexicon;
    }

    private static String field(Object value) {
        return value == null ? "" : value.toString().replaceAll("[\\t\\r\\n]+", " ").trim();
    }

    void addAlternatives(Object[] words, Object[] prons, Object[] tags) {
        for (int i = 0; words != null && i < words.length; i++) {
            alternatives.add(new String[] {normalize(field(words[i])),
                    field(prons != null && i < prons.length ? prons[i] : null),
                    field(tags != null && i < tags.length ? tags[i] : null)});
        }
    }

    boolean write(File file) {
        StringBuilder out = new StringBuilder(HEADER + "\nname\t" + field(name) + "\nbundle\t"
                + field(bundle) + "\ntask\t" + task + "\nweight\t" + weight + "\n");
        if (trigger != null) {
            out.append("trigger\t").append(field(trigger)).append('\n');
        }
        groups.forEach(start -> out.append("group\t").append(start).append('\n'));
        phrases.forEach(phrase -> out.append("phrase\t").append(field(phrase)).append('\n'));
        alternatives.forEach(alt -> out.append("alt\t").append(String.join("\t", alt)).append('\n'));
        return ShadowKASRResponse.write(file, out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Reads a graph file; null when it cannot be read or is not a graph file. */
    static Graph read(File file) {
        Graph g = new Graph();
        try {
            List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
            if (lines.isEmpty() || !HEADER.equals(lines.get(0))) {
                return null;
            }
            for (String line : lines.subList(1, lines.size())) {
                String[] f = Arrays.copyOf(line.split("\t", -1), 4);
                switch (f[0]) {
                    case "name": g.name = f[1]; break;
                    case "bundle": g.bundle = f[1]; break;
                    case "trigger": g.trigger = f[1]; break;
                    case "task": g.task = Integer.parseInt(f[1]); break;
                    case "weight": g.weight = Float.parseFloat(f[1]); break;
                    case "group": g.groups.add(Integer.parseInt(f[1])); break;
                    case "phrase": g.phrases.add(f[1]); break;
                    case "alt": g.alternatives.add(new String[] {f[1], f[2], f[3]}); break;
                    default: break;
                }
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
        return g.name == null ? null : g;
    }

    /**
     * Words of the phrases of group contextId (of all phrases when it is negative); null when the
     * graph has no such group. Group k runs from its start to the next group's start or the end.
     */
    Set<String> vocabulary(int contextId) {
        int from = 0, to = phrases.size();
        if (contextId >= groups.size()) {
            return null;
        } else if (contextId >= 0) {
            from = Math.min(groups.get(contextId), to);
            if (contextId + 1 < groups.size()) {
                to = Math.max(from, Math.min(groups.get(contextId + 1), to));
            }
        }
        Set<String> vocabulary = new LinkedHashSet<>();
        phrases.subList(from, to).forEach(phrase -> vocabulary.addAll(words(phrase)));
        return vocabulary;
    }

    /** The phones of the graph's alternative pronunciation of a normalized word, or null. */
    String[] pronunciationOf(String word) {
        for (String[] alt : alternatives) {
            if (alt[0].equals(word) && alt[1] != null && !alt[1].isEmpty()) {
                return alt[1].trim().split("\\s+");
            }
        }
        return null;
    }
}
