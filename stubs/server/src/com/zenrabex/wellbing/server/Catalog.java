/*
 * Stand-in for the app's backend: the fixed data it serves from stubs/server/data (doctor codes,
 * drug names, health tips). Read once when the server starts.
 */
package com.zenrabex.wellbing.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

final class Catalog {

    /** Doctor code to its enrolment record (profile, service level and package fields). */
    final Map<String, JsonObject> doctors;
    final List<String> drugs;
    final List<JsonObject> tips;

    private Catalog(Map<String, JsonObject> doctors, List<String> drugs, List<JsonObject> tips) {
        this.doctors = doctors;
        this.drugs = drugs;
        this.tips = tips;
    }

    static Catalog load(File dir) throws IOException {
        Map<String, JsonObject> doctors = new LinkedHashMap<String, JsonObject>();
        JsonObject codes = Json.obj(readObject(new File(dir, "doctors.json")), "codes");
        if (codes != null) {
            for (Entry<String, JsonElement> e : codes.entrySet()) {
                if (e.getValue().isJsonObject()) {
                    doctors.put(e.getKey(), e.getValue().getAsJsonObject());
                }
            }
        }

        List<String> drugs = new ArrayList<String>();
        for (String line : Files.readAllLines(new File(dir, "drugs.txt").toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                drugs.add(line);
            }
        }

        List<JsonObject> tips = new ArrayList<JsonObject>();
        JsonArray tipArray = Json.arr(readObject(new File(dir, "tips.json")), "tips");
        if (tipArray != null) {
            for (JsonElement e : tipArray) {
                if (e.isJsonObject()) {
                    tips.add(e.getAsJsonObject());
                }
            }
        }
        return new Catalog(Collections.unmodifiableMap(doctors), Collections.unmodifiableList(drugs),
                Collections.unmodifiableList(tips));
    }

    /** Drug names starting with the term (ignoring case), in file order, at most max of them. */
    List<String> searchDrugs(String term, int max) {
        List<String> found = new ArrayList<String>();
        String prefix = term == null ? "" : term.trim().toLowerCase(Locale.ROOT);
        if (prefix.isEmpty()) {
            return found;
        }
        for (String name : drugs) {
            if (found.size() >= max) {
                break;
            }
            if (name.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                found.add(name);
            }
        }
        return found;
    }

    /**
     * The folder named by the system property standin.data, else stubs/server/data under the
     * working folder, else under a parent of the folder these classes were loaded from.
     */
    static File dataDir() {
        String prop = System.getProperty("standin.data");
        if (prop != null && !prop.isEmpty()) {
            return new File(prop);
        }
        File rel = new File("stubs/server/data");
        if (rel.isDirectory()) {
            return rel;
        }
        try {
            File f = new File(Catalog.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (int i = 0; f != null && i < 5; i++, f = f.getParentFile()) {
                File candidate = new File(f, "stubs/server/data");
                if (candidate.isDirectory()) {
                    return candidate;
                }
            }
        } catch (URISyntaxException | RuntimeException e) {
            // fall through to the relative path
        }
        return rel;
    }

    private static JsonObject readObject(File f) throws IOException {
        String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        JsonObject o = Json.parseObject(text);
        if (o == null) {
            throw new IOException("not a JSON object: " + f);
        }
        return o;
    }
}
