/*
 * Stand-in for the app's backend: what each route does. Accounts and their entries live in
 * memory; every reply is computed from what the app sent before. Shapes and key names follow the
 * app's readers (LoginActivity, SignUpActivity, RegistrationIntentService, RecurringSynch,
 * StreamEndLessAdaptor, FetchTip, ChatDoctorCoach, AutoCompleteAdaptor, ReportsMainActivity).
 */
package com.zenrabex.wellbing.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

final class Backend {

    /** One parsed request. token is the Bearer (or raw access_token header) value, or null. */
    static final class Request {
        final String method;
        final String path;
        final Map<String, String> query;
        final JsonObject body;
        final String token;
        /** True when the request came over HTTPS. */
        final boolean secure;

        Request(String method, String path, Map<String, String> query, JsonObject body, String token, boolean secure) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.token = token;
            this.secure = secure;
        }
    }

    static final class Reply {
        final int status;
        final JsonObject body;
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        Reply(int status, JsonObject body) {
            this.status = status;
            this.body = body;
        }
    }

    private static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final long DAY = 24L * 60 * 60 * 1000;
    /** The app stops paging the stream when a reply holds fewer cards than this. */
    private static final int STREAM_PAGE = 15;
    private static final int MAX_DRUGS = 10;
    private static final int LOGIN_DAYS = 30;
    /** The doctor code the app sends when it only asks for the user's current enrolment. */
    private static final String STATUS_CODE = "0000";

    private static final String[] READINGS = {"bloodglucose", "carbohydrate", "activity", "hba1c", "bp", "weight",
            "waist", "dosage"};
    private static final String[] LIPIDS = {"cholestrol", "trig", "hdl", "ldl"};
    /** Login and stream spell these keys their own way. */
    private static final Map<String, String> LOGIN_KEYS = new HashMap<String, String>();
    /** Keys of the sync bodies (group_api and the per-change paths) to categories. */
    private static final Map<String, String> SYNC_KEYS = new HashMap<String, String>();
    private static final Map<String, String> LIPID_KEYS = new HashMap<String, String>();
    /** Per-change upload paths (AppConstants *_LOG_API, GOAL_API) to their sync body key. */
    private static final Map<String, String> CHANGE_PATHS = new HashMap<String, String>();
    private static final String[] PROFILE_KEYS = {"name", "birth_year", "gender", "image_url", "height",
            "treatment_plans", "diabetes"};
    private static final String[] SETTINGS_KEYS = {"blood-glucose", "hbA1c", "lipids", "weight", "length",
            "snooze_time", "max_reminder", "reminder_for_med", "vibrate"};

    static {
        LOGIN_KEYS.put("bloodglucose", "blood_glucose");
        LOGIN_KEYS.put("trig", "triglycer");
        for (String c : new String[] {"bloodglucose", "carbohydrate", "activity", "hba1c", "bp", "weight", "waist",
                "dosage", "medication", "goal"}) {
            SYNC_KEYS.put(c, c);
        }
        SYNC_KEYS.put("blood_glucose", "bloodglucose");
        for (String c : LIPIDS) {
            LIPID_KEYS.put(c, c);
        }
        LIPID_KEYS.put("triglycer", "trig");
        for (String c : new String[] {"bloodglucose", "lipid", "hba1c", "weight", "bp", "goal", "dosage", "activity",
                "medication", "carbohydrate", "waist"}) {
            CHANGE_PATHS.put(c, c);
        }
    }

    private final Catalog catalog;
    private final SecureRandom random = new SecureRandom();
    private final Map<Long, Account> accounts = new LinkedHashMap<Long, Account>();
    private final Map<String, Account> byEmail = new HashMap<String, Account>();
    private final Map<String, Account> byToken = new HashMap<String, Account>();
    private final Map<String, List<JsonObject>> recorded = new HashMap<String, List<JsonObject>>();
    private long nextUserId;
    private long nextServerId;

    Backend(Catalog catalog) {
        this.catalog = catalog;
        reset();
    }

    synchronized void reset() {
        accounts.clear();
        byEmail.clear();
        byToken.clear();
        recorded.clear();
        nextUserId = 1;
        nextServerId = 1;
    }

    /** Copies of the requests recorded under kind ("recover", "report", "datareport", "search-drugs"), oldest first. */
    synchronized List<JsonObject> recorded(String kind) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        List<JsonObject> list = recorded.get(kind);
        if (list != null) {
            for (JsonObject o : list) {
                out.add(o.deepCopy());
            }
        }
        return out;
    }

    /**
     * What the server keeps for the account with this email: the entries of a category ("bloodglucose",
     * "carbohydrate", "medication", ...) each as JSON, "chat" (the chat messages), or "profile" / "settings" as one object; empty
     * when there is no such account.
     */
    synchronized List<JsonObject> stored(String email, String category) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        Account a = byEmail.get(email.toLowerCase(Locale.ROOT));
        if (a == null) {
            return out;
        }
        if ("profile".equals(category) || "settings".equals(category)) {
            JsonObject o = "profile".equals(category) ? a.profile : a.settings;
            if (o != null) {
                out.add(o.deepCopy());
            }
            return out;
        }
        if ("chat".equals(category)) {
            for (JsonObject m : a.chat) {
                out.add(m.deepCopy());
            }
            return out;
        }
        for (Account.Item it : a.entries(category).values()) {
            JsonObject o = it.json.deepCopy();
            o.addProperty("server_id", it.serverId);
            out.add(o);
        }
        return out;
    }

    synchronized Reply handle(Request r) {
        String[] seg = segments(r.path);
        String name = seg.length > 1 && "v1".equals(seg[0]) ? seg[1] : "";
        try {
            if (seg.length > 1 && "standin".equals(seg[0])) {
                return control(seg);
            } else if ("register".equals(name)) {
                return register(r);
            } else if ("login".equals(name)) {
                return login(r);
            } else if ("recover".equals(name)) {
                return recover(r);
            } else if ("update_device_id".equals(name)) {
                return updateDeviceId(r, at(seg, 2));
            } else if ("doctor".equals(name) && "activate".equals(at(seg, 2))) {
                return activate(r, at(seg, 3), at(seg, 4));
            } else if (("doctor".equals(name) || "coach".equals(name)) && "patient-chat-api".equals(at(seg, 2))) {
                return chat(r, name, at(seg, 3));
            } else if ("search-drugs".equals(name)) {
                return searchDrugs(r);
            } else if ("healthtip".equals(name)) {
                return healthTip(r, at(seg, 2));
            } else if ("stream_get".equals(name)) {
                return stream(r, at(seg, 2));
            } else if ("group_api".equals(name)) {
                return group(r, at(seg, 2));
            } else if ("profile".equals(name)) {
                return profile(r, at(seg, 2));
            } else if ("settings".equals(name)) {
                return settings(r, at(seg, 2));
            } else if ("report".equals(name) || "datareport".equals(name)) {
                return report(r, name, at(seg, 2));
            } else if (CHANGE_PATHS.containsKey(name)) {
                return change(r, name, at(seg, 2), at(seg, 3));
            }
            return error(404, r.path, "No such API");
        } catch (Fail f) {
            return error(f.status, r.path, f.getMessage());
        }
    }

    /** For tests that run in another class loader than the server: /standin/reset, /standin/recorded/{kind}. */
    private Reply control(String[] seg) throws Fail {
        if ("reset".equals(seg[1])) {
            reset();
            return ok(200, "/standin/reset", new JsonObject());
        } else if ("recorded".equals(seg[1]) && seg.length > 2) {
            JsonArray list = new JsonArray();
            for (JsonObject o : recorded(seg[2])) {
                list.add(o);
            }
            return ok(200, "/standin/recorded/", list);
        }
        throw new Fail(404, "No such control");
    }

    // ------------------------------------------------------------------ accounts

    private Reply register(Request r) throws Fail {
        JsonObject b = body(r);
        String email = Json.str(b, "email", "").trim();
        String password = Json.str(b, "password", "");
        if (email.isEmpty() || password.isEmpty()) {
            throw new Fail(400, "Email and password are required");
        }
        String key = email.toLowerCase(Locale.ROOT);
        if (byEmail.containsKey(key)) {
            throw new Fail(400, "Email already exists");
        }
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        Account a = new Account(nextUserId++, email, password, System.currentTimeMillis(), newToken(), newToken(),
                salt);
        a.profile = defaultProfile(Json.str(b, "name", ""), Json.str(b, "birth_year", ""));
        a.settings = defaultSettings();
        accounts.put(a.userId, a);
        byEmail.put(key, a);
        byToken.put(a.accessToken, a);
        return withTokens(ok(201, "/v1/register", userPayload(a, false)), a);
    }

    private Reply login(Request r) throws Fail {
        JsonObject b = body(r);
        Account a = byEmail.get(Json.str(b, "email", "").trim().toLowerCase(Locale.ROOT));
        if (a == null || !a.passwordMatches(Json.str(b, "password", ""))) {
            throw new Fail(400, "Invalid credentials");
        }
        JsonObject data = userPayload(a, true);
        addLoginEntries(a, data, Json.lng(b, "logTime", System.currentTimeMillis()));
        return withTokens(ok(200, "/v1/login", data), a);
    }

    private Reply recover(Request r) throws Fail {
        String email = r.query.get("email");
        Account a = email == null ? null : byEmail.get(email.trim().toLowerCase(Locale.ROOT));
        if (a == null) {
            throw new Fail(400, "No account with this email");
        }
        record("recover", Json.of("user_id", a.userId, "email", a.email, "requested_at", System.currentTimeMillis()));
        JsonObject reply = Json.of("responsecode", 200, "uri", "/v1/recover/",
                "message", "Password recovery mail sent to " + a.email);
        return new Reply(200, reply);
    }

    private Reply updateDeviceId(Request r, String uid) throws Fail {
        Account a = user(r, uid);
        a.pushToken = Json.str(body(r), "DEVICE-UUID", "");
        return ok(200, "/v1/update_device_id/", Json.of("user_id", a.userId, "device_registered",
                !a.pushToken.isEmpty()));
    }

    private Reply profile(Request r, String uid) throws Fail {
        Account a = user(r, uid);
        JsonObject b = body(r);
        JsonObject data = Json.obj(b, "data");
        JsonObject p = Json.obj(data, "profile");
        if (p == null) {
            p = Json.obj(b, "profile");
        }
        if (p == null) {
            p = data != null ? data : b;
        }
        for (String k : PROFILE_KEYS) {
            if (p.has(k) && !p.get(k).isJsonNull()) {
                a.profile.add(k, p.get(k).deepCopy());
            }
        }
        return ok(200, "/v1/profile/", Json.of("profile", profileView(a)));
    }

    private Reply settings(Request r, String uid) throws Fail {
        Account a = user(r, uid);
        JsonObject b = body(r);
        JsonObject s = Json.obj(b, "settings");
        if (s == null) {
            s = Json.obj(Json.obj(b, "data"), "settings");
        }
        if (s == null) {
            s = Json.obj(b, "data") != null ? Json.obj(b, "data") : b;
        }
        for (String k : SETTINGS_KEYS) {
            if (s.has(k) && !s.get(k).isJsonNull()) {
                a.settings.add(k, s.get(k).deepCopy());
            }
        }
        return ok(200, "/v1/settings/", Json.of("settings", a.settings.deepCopy()));
    }

    // ------------------------------------------------------------------ doctor, coach, chat

    private Reply activate(Request r, String uid, String code) throws Fail {
        Account a = user(r, uid);
        JsonObject doctor = code == null ? null : catalog.doctors.get(code);
        if (doctor != null) {
            a.doctorCode = code;
        } else if (STATUS_CODE.equals(code) && a.doctorCode != null) {
            doctor = catalog.doctors.get(a.doctorCode);
        }
        if (doctor == null) {
            throw new Fail(404, "Not enrolled");
        }
        JsonObject data = new JsonObject();
        data.addProperty("doctor_code", a.doctorCode);
        data.addProperty("service_level", Json.str(doctor, "service_level", ""));
        data.addProperty("Package Name", Json.str(doctor, "Package Name", ""));
        data.addProperty("package_price", Json.lng(doctor, "package_price", 0));
        data.addProperty("package_duration", Json.str(doctor, "package_duration", ""));
        data.addProperty("Package_Status", Json.str(doctor, "Package_Status", ""));
        data.addProperty("Valid till", Json.str(doctor, "Valid till", ""));
        data.addProperty("coach_exists", coachExists(doctor));
        data.add("doctor_profile", profileOf(doctor, "doctor_profile"));
        data.add("coach_profile", profileOf(doctor, "coach_profile"));
        data.add("chat_history", chatHistory(a));
        return ok(200, "/v1/doctor/activate/", data);
    }

    private Reply chat(Request r, String to, String uid) throws Fail {
        Account a = user(r, uid);
        JsonObject b = body(r);
        String text = Json.str(b, "message", "");
        if (text.isEmpty()) {
            throw new Fail(400, "Empty message");
        }
        long messageId = Json.lng(b, "message_id", System.currentTimeMillis());
        JsonObject message = Json.of("message_id", messageId, "message_to", to, "message_sender", "patient",
                "message_state", 3, "message", text);
        boolean replaced = false;
        for (int i = 0; i < a.chat.size(); i++) {
            if (Json.lng(a.chat.get(i), "message_id", -1) == messageId) {
                a.chat.set(i, message);
                replaced = true;
            }
        }
        if (!replaced) {
            a.chat.add(message);
        }
        return ok(200, "/v1/" + to + "/patient-chat-api/", Json.of("message_id", messageId, "message_state", 3,
                "chat_count", a.chat.size()));
    }

    // ------------------------------------------------------------------ catalog lookups

    private Reply searchDrugs(Request r) {
        record("search-drugs", Json.of("name", r.query.get("name"), "DEVICE-UUID", r.query.get("DEVICE-UUID"),
                "secure", r.secure));
        JsonArray found = new JsonArray();
        for (String name : catalog.searchDrugs(r.query.get("name"), MAX_DRUGS)) {
            found.add(Json.of("medicine", name));
        }
        return ok(200, "/v1/search-drugs/", found);
    }

    private Reply healthTip(Request r, String uid) throws Fail {
        Account a = uid == null || uid.isEmpty() ? null : user(r, uid);
        JsonObject tip = tipFor(a);
        if (tip == null) {
            throw new Fail(404, "No health tips");
        }
        return ok(200, "/v1/healthtip/", tip);
    }

    // ------------------------------------------------------------------ entries

    private Reply stream(Request r, String uid) throws Fail {
        Account a = user(r, uid);
        long timestamp = parseLong(r.query.get("timestamp"), System.currentTimeMillis());
        long limit = nextMidnight(timestamp);

        // Whole days, newest first, until the page holds as many cards as the app counts for a
        // full page (lipid cards: the longest of the four lipid lists).
        TreeMap<Long, int[]> days = new TreeMap<Long, int[]>(Collections.<Long>reverseOrder());
        for (String c : allCategories()) {
            int lipid = indexOf(LIPIDS, c);
            for (Account.Item it : a.entries(c).values()) {
                if (it.time < limit) {
                    int[] counts = days.get(midnight(it.time));
                    if (counts == null) {
                        counts = new int[1 + LIPIDS.length];
                        days.put(midnight(it.time), counts);
                    }
                    if (lipid >= 0) {
                        counts[1 + lipid]++;
                    } else if (indexOf(READINGS, c) >= 0) {
                        counts[0]++;
                    }
                }
            }
        }
        long from = limit;
        int cards = 0;
        int[] lipidTotals = new int[LIPIDS.length];
        for (Map.Entry<Long, int[]> day : days.entrySet()) {
            from = day.getKey();
            cards += day.getValue()[0];
            int maxLipid = 0;
            for (int i = 0; i < LIPIDS.length; i++) {
                lipidTotals[i] += day.getValue()[1 + i];
                maxLipid = Math.max(maxLipid, lipidTotals[i]);
            }
            if (cards + maxLipid >= STREAM_PAGE) {
                break;
            }
        }

        JsonObject data = new JsonObject();
        long lastDate = 0;
        for (String c : allCategories()) {
            JsonArray list = new JsonArray();
            for (Account.Item it : sorted(a.entries(c).values())) {
                if (it.time >= from && it.time < limit) {
                    list.add(it.json.deepCopy());
                    lastDate = lastDate == 0 ? it.time : Math.min(lastDate, it.time);
                }
            }
            putLoginKey(data, c, list);
        }
        data.addProperty("last_date", lastDate);
        return ok(200, "/v1/stream_get/", data);
    }

    private Reply group(Request r, String uid) throws Fail {
        Account a = user(r, uid);
        JsonObject out = new JsonObject();
        JsonArray log = Json.arr(r.body, "log");
        if ("DELETE".equals(r.method)) {
            for (JsonObject index : objects(log)) {
                deleteListed(a, index, out);
            }
        } else {
            for (JsonObject index : objects(log)) {
                storeAll(a, index, out);
            }
        }
        return ok(200, "/v1/group_api/", one(out));
    }

    /**
     * The per-change paths: POST and PUT store the entries of the body (group_api's "log" shape,
     * or the category key at the top level or under "data", or a bare array under "data"); DELETE
     * removes the server ids named in the path, the query (server_id) or the body.
     */
    private Reply change(Request r, String name, String first, String second) throws Fail {
        String key = CHANGE_PATHS.get(name);
        Account byTok = r.token == null ? null : byToken.get(r.token);
        Account a;
        String serverId = second;
        if ("DELETE".equals(r.method) && first != null && second == null && byTok != null
                && !first.equals(String.valueOf(byTok.userId))) {
            // DELETE /v1/<kind>/<server id>: the token names the user.
            a = byTok;
            serverId = first;
        } else {
            a = user(r, first);
        }
        String uri = "/v1/" + name + "/";
        JsonObject out = new JsonObject();
        List<JsonObject> indexes = changeIndexes(r.body, key);
        if ("DELETE".equals(r.method)) {
            List<String> ids = new ArrayList<String>();
            if (serverId != null) {
                ids.add(serverId);
            }
            if (r.query.get("server_id") != null) {
                ids.add(r.query.get("server_id"));
            }
            if (r.body != null && r.body.has("server_id")) {
                ids.add(Json.str(r.body, "server_id", ""));
            }
            if (!ids.isEmpty()) {
                JsonObject index = new JsonObject();
                JsonArray list = new JsonArray();
                for (String id : ids) {
                    list.add(id);
                }
                index.add(key, list);
                indexes.add(index);
            }
            for (JsonObject index : indexes) {
                deleteListed(a, index, out);
            }
        } else {
            for (JsonObject index : indexes) {
                storeAll(a, index, out);
            }
        }
        return ok(200, uri, one(out));
    }

    private List<JsonObject> changeIndexes(JsonObject body, String key) {
        List<JsonObject> indexes = new ArrayList<JsonObject>();
        if (body == null) {
            return indexes;
        }
        JsonArray log = Json.arr(body, "log");
        if (log != null) {
            indexes.addAll(objects(log));
            return indexes;
        }
        JsonElement data = body.get("data");
        JsonObject source = data != null && data.isJsonObject() ? data.getAsJsonObject() : body;
        JsonObject index = new JsonObject();
        for (Map.Entry<String, JsonElement> e : source.entrySet()) {
            if (SYNC_KEYS.containsKey(e.getKey()) || "lipid".equals(e.getKey())) {
                index.add(e.getKey(), e.getValue());
            }
        }
        if (index.size() == 0 && data != null && data.isJsonArray()) {
            index.add(key, data);
        }
        if (index.size() == 0 && !"lipid".equals(key) && source.has("id")) {
            index.add(key, source);
        }
        if (index.size() > 0) {
            indexes.add(index);
        }
        return indexes;
    }

    /** Stores every entry of one sync index, adding the acknowledgements to out under the same keys. */
    private void storeAll(Account a, JsonObject index, JsonObject out) {
        for (Map.Entry<String, JsonElement> e : index.entrySet()) {
            if ("lipid".equals(e.getKey())) {
                JsonObject lipid = e.getValue().isJsonObject() ? e.getValue().getAsJsonObject() : null;
                if (lipid == null) {
                    continue;
                }
                JsonObject lipidOut = Json.obj(out, "lipid");
                if (lipidOut == null) {
                    lipidOut = new JsonObject();
                    out.add("lipid", lipidOut);
                }
                for (Map.Entry<String, JsonElement> sub : lipid.entrySet()) {
                    String category = LIPID_KEYS.get(sub.getKey());
                    if (category != null) {
                        storeList(a, category, Json.asArray(sub.getValue()), acks(lipidOut, category));
                    }
                }
            } else {
                String category = SYNC_KEYS.get(e.getKey());
                if (category != null) {
                    storeList(a, category, Json.asArray(e.getValue()), acks(out, category));
                }
            }
        }
    }

    private void storeList(Account a, String category, JsonArray records, JsonArray acks) {
        if (records == null) {
            return;
        }
        for (JsonElement e : records) {
            // A day row the app resends can hold nested arrays; take their records too.
            if (e.isJsonArray()) {
                storeList(a, category, e.getAsJsonArray(), acks);
            } else if (e.isJsonObject()) {
                JsonObject ack = upsert(a, category, e.getAsJsonObject());
                if (ack != null) {
                    acks.add(ack);
                }
            }
        }
    }

    /**
     * Stores one entry under its client id (dosage: medicine id, id and index), keeping the server
     * id it got the first time, and answers the acknowledgement RecurringSynch reads.
     */
    private JsonObject upsert(Account a, String category, JsonObject record) {
        long id = Json.lng(record, "id", 0);
        if (id == 0) {
            return null;
        }
        long medicineId = Json.lng(record, "medicineId", 0);
        long index = Json.lng(record, "index", 0);
        String key = "dosage".equals(category) ? medicineId + ":" + id + ":" + index : String.valueOf(id);
        LinkedHashMap<String, Account.Item> items = a.entries(category);
        Account.Item item = items.get(key);
        long sentServerId = Json.lng(record, "server_id", 0);
        if (item == null && sentServerId > 0) {
            for (Iterator<Account.Item> it = items.values().iterator(); it.hasNext();) {
                Account.Item old = it.next();
                if (old.serverId == sentServerId) {
                    it.remove();
                    item = old;
                    break;
                }
            }
        }
        if (item == null) {
            item = new Account.Item(nextServerId++);
        }
        JsonObject json = record.deepCopy();
        json.addProperty("server_id", item.serverId);
        JsonObject ack = Json.of("client_id", id, "server_id", item.serverId, "is_synced", true);
        if ("medication".equals(category)) {
            json.addProperty("sync", true);
            ack.add("medicine_taking_time_id", takingTimeIds(item, json));
        } else if ("dosage".equals(category)) {
            json.addProperty("sync", true);
            ack.addProperty("index", index);
            ack.addProperty("medicineId", medicineId);
        }
        item.time = id;
        item.json = json;
        items.put(key, item);
        return ack;
    }

    /** Gives each taking time of a medicine a server id (kept by position across updates). */
    private JsonArray takingTimeIds(Account.Item item, JsonObject medicine) {
        JsonArray ids = new JsonArray();
        JsonArray times = Json.arr(medicine, "medicineTakingTimes");
        JsonArray oldTimes = item.json == null ? null : Json.arr(item.json, "medicineTakingTimes");
        for (int k = 0; times != null && k < times.size(); k++) {
            if (!times.get(k).isJsonObject()) {
                continue;
            }
            JsonObject time = times.get(k).getAsJsonObject();
            long timeId = Json.lng(time, "med_taking_time_id", 0);
            if (timeId == 0 && oldTimes != null && k < oldTimes.size() && oldTimes.get(k).isJsonObject()) {
                timeId = Json.lng(oldTimes.get(k).getAsJsonObject(), "med_taking_time_id", 0);
            }
            if (timeId == 0) {
                timeId = nextServerId++;
            }
            time.addProperty("med_taking_time_id", timeId);
            ids.add(timeId);
        }
        return ids;
    }

    /** Deletes the server ids listed per key ("lipid" covers the four lipid lists) and acknowledges each. */
    private void deleteListed(Account a, JsonObject index, JsonObject out) {
        for (Map.Entry<String, JsonElement> e : index.entrySet()) {
            String[] categories;
            if ("lipid".equals(e.getKey())) {
                categories = LIPIDS;
            } else if (SYNC_KEYS.containsKey(e.getKey())) {
                categories = new String[] {SYNC_KEYS.get(e.getKey())};
            } else {
                continue;
            }
            JsonArray ids = Json.asArray(e.getValue());
            if (ids == null && e.getValue().isJsonPrimitive()) {
                ids = new JsonArray();
                ids.add(e.getValue());
            }
            JsonArray acks = acks(out, e.getKey());
            for (int i = 0; ids != null && i < ids.size(); i++) {
                JsonElement id = ids.get(i);
                long serverId = Json.lng(id, 0);
                if (serverId == 0) {
                    continue;
                }
                for (String c : categories) {
                    for (Iterator<Account.Item> it = a.entries(c).values().iterator(); it.hasNext();) {
                        if (it.next().serverId == serverId) {
                            it.remove();
                        }
                    }
                }
                // Gone now or gone before: either way the app may stop asking.
                JsonObject ack = Json.of("server_id", id.getAsString(), "is_synced", true);
                if (!acks.contains(ack)) {
                    acks.add(ack);
                }
            }
        }
    }

    // ------------------------------------------------------------------ reports

    private Reply report(Request r, String kind, String uid) throws Fail {
        Account a = user(r, uid);
        String email = r.query.get("email");
        if (email == null || email.trim().isEmpty()) {
            email = a.email;
        }
        long[] range = parseRange(r.query.get("date"));
        int count = 0;
        for (String c : allCategories()) {
            for (Account.Item it : a.entries(c).values()) {
                if (it.time >= range[0] && it.time < range[1]) {
                    count++;
                }
            }
        }
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        JsonObject ack = Json.of("email", email.trim(), "from", f.format(range[0]),
                "to", f.format(range[1] - 1), "entries", count, "status", "queued");
        JsonObject rec = ack.deepCopy();
        rec.addProperty("user_id", a.userId);
        rec.addProperty("requested_at", System.currentTimeMillis());
        record(kind, rec);
        return ok(200, "/v1/" + kind + "/", ack);
    }

    /** "dd/MM/yyyy-dd/MM/yyyy" in either order to [first midnight, midnight after the last day). */
    private static long[] parseRange(String date) throws Fail {
        String[] parts = date == null ? new String[0] : date.split("-");
        if (parts.length != 2) {
            throw new Fail(400, "date must be dd/MM/yyyy-dd/MM/yyyy");
        }
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        f.setLenient(false);
        try {
            long x = f.parse(parts[0].trim()).getTime();
            long y = f.parse(parts[1].trim()).getTime();
            return new long[] {Math.min(x, y), nextMidnight(Math.max(x, y))};
        } catch (ParseException e) {
            throw new Fail(400, "date must be dd/MM/yyyy-dd/MM/yyyy");
        }
    }

    // ------------------------------------------------------------------ payloads

    /** The user payload of login (forLogin) and register, as LoginController and SignUpController read it. */
    private JsonObject userPayload(Account a, boolean forLogin) {
        JsonObject d = new JsonObject();
        d.addProperty("user_id", a.userId);
        d.addProperty("access_token", a.accessToken);
        d.addProperty("refresh_token", a.refreshToken);
        d.addProperty("email", a.email);
        d.addProperty("signup_time", a.signupTime);
        for (Map.Entry<String, JsonElement> e : a.profile.entrySet()) {
            d.add(e.getKey(), e.getValue().deepCopy());
        }
        d.add("settings", a.settings.deepCopy());
        JsonObject tip = tipFor(a);
        if (tip != null) {
            d.add("healthtip", tip);
        }
        JsonObject doctor = a.doctorCode == null ? null : catalog.doctors.get(a.doctorCode);
        d.addProperty("doctor_activate", doctor != null);
        d.addProperty("coach_exist", doctor != null && coachExists(doctor));
        d.addProperty("service_level", doctor == null ? "" : Json.str(doctor, "service_level", ""));
        if (doctor != null) {
            d.addProperty("doctor_code", a.doctorCode);
            // A string holding the profile's JSON; login reads it under this spelling.
            d.addProperty(forLogin ? "doctot_profile" : "doctor_profile",
                    Json.write(profileOf(doctor, "doctor_profile")));
        }
        d.add("chat_history", chatHistory(a));
        return d;
    }

    /**
     * The entries of the LOGIN_DAYS days before the login's logTime (from that day's midnight, as
     * the app's data_date), every medication and the goal in force before.
     */
    private void addLoginEntries(Account a, JsonObject data, long logTime) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(logTime);
        c.add(Calendar.DATE, -LOGIN_DAYS);
        long cutoff = midnight(c.getTimeInMillis());
        for (String category : allCategories()) {
            JsonArray list = new JsonArray();
            Account.Item olderGoal = null;
            for (Account.Item it : sorted(a.entries(category).values())) {
                if (it.time >= cutoff || "medication".equals(category)) {
                    list.add(it.json.deepCopy());
                } else if ("goal".equals(category)) {
                    olderGoal = it;
                }
            }
            if (olderGoal != null) {
                JsonArray withOlder = new JsonArray();
                withOlder.add(olderGoal.json.deepCopy());
                withOlder.addAll(list);
                list = withOlder;
            }
            putLoginKey(data, category, list);
        }
    }

    /** Puts a category's list under the key login and stream_get use (lipids inside "lipid"). */
    private static void putLoginKey(JsonObject data, String category, JsonArray list) {
        String key = LOGIN_KEYS.containsKey(category) ? LOGIN_KEYS.get(category) : category;
        if (indexOf(LIPIDS, category) >= 0) {
            JsonObject lipid = Json.obj(data, "lipid");
            if (lipid == null) {
                lipid = new JsonObject();
                data.add("lipid", lipid);
            }
            lipid.add(key, list);
        } else {
            data.add(key, list);
        }
    }

    private JsonObject profileView(Account a) {
        JsonObject p = a.profile.deepCopy();
        p.addProperty("user_id", a.userId);
        p.addProperty("email", a.email);
        p.addProperty("signup_time", a.signupTime);
        return p;
    }

    private static JsonArray chatHistory(Account a) {
        JsonArray history = new JsonArray();
        for (JsonObject m : a.chat) {
            history.add(m.deepCopy());
        }
        return history;
    }

    private static JsonObject profileOf(JsonObject doctor, String key) {
        JsonObject p = Json.obj(doctor, key);
        return p == null ? new JsonObject() : p.deepCopy();
    }

    private static boolean coachExists(JsonObject doctor) {
        return Json.bool(doctor, "coach_exists",
                !"onlyDoc".equalsIgnoreCase(Json.str(doctor, "service_level", "")));
    }

    /** The day's tip for the user: the tips file in turn, one step a day, shifted by the user id. */
    private JsonObject tipFor(Account a) {
        if (catalog.tips.isEmpty()) {
            return null;
        }
        LocalDate today = Instant.ofEpochMilli(System.currentTimeMillis()).atZone(ZoneId.systemDefault()).toLocalDate();
        long day = today.toEpochDay();
        int i = (int) Math.floorMod(day + (a == null ? 0 : a.userId), (long) catalog.tips.size());
        JsonObject tip = catalog.tips.get(i).deepCopy();
        tip.addProperty("tip_id", i + 1);
        tip.addProperty("date", today.toString());
        return tip;
    }

    private static JsonObject defaultProfile(String name, String birthYear) {
        JsonArray height = new JsonArray();
        height.add(Json.of("unit", "ft-inch", "value", ""));
        height.add(Json.of("unit", "cms", "value", ""));
        JsonArray plans = new JsonArray();
        for (String p : new String[] {"oral meds", "Insulin therapy", "physical activity", "Diabetic diet",
                "Blood glucose monitoring", "Weight reduction"}) {
            plans.add(Json.of("plan_type", p, "selection", false));
        }
        JsonArray diabetes = new JsonArray();
        for (String t : new String[] {"Type 1", "Type 2", "LADA", "MODY", "Gestational", "Pre-Diabetes", "Others"}) {
            diabetes.add(Json.of("diabete_type", t, "selection", false));
        }
        return Json.of("name", name, "birth_year", birthYear, "gender", "", "image_url", "", "height", height,
                "treatment_plans", plans, "diabetes", diabetes);
    }

    private static JsonObject defaultSettings() {
        return Json.of("blood-glucose", Json.of("unit", "mg/dL", "label", "Blood Glucose"),
                "hbA1c", Json.of("unit", "%", "label", "HbA1c"),
                "lipids", Json.of("unit", "mg/dL", "label", "Lipids"),
                "weight", Json.of("unit", "Kgs", "label", "Weight"),
                "length", Json.of("unit", "cms", "label", "Height"),
                "snooze_time", 300000L, "max_reminder", 3, "reminder_for_med", true, "vibrate", true);
    }

    // ------------------------------------------------------------------ helpers

    /**
     * The user a request acts for: the one in the path (whose token must match when a token is
     * sent), else the token's owner.
     */
    private Account user(Request r, String uid) throws Fail {
        Account tokenOwner = r.token == null ? null : byToken.get(r.token);
        if (uid != null && !uid.isEmpty()) {
            Account a = accounts.get(parseLong(uid, -1));
            if (a == null) {
                throw new Fail(400, "Unknown user");
            }
            if (r.token != null && tokenOwner != a) {
                throw new Fail(403, "Access token does not match the user");
            }
            return a;
        }
        if (tokenOwner == null) {
            throw new Fail(r.token == null ? 400 : 403, "Unknown user");
        }
        return tokenOwner;
    }

    private static JsonObject body(Request r) throws Fail {
        if (r.body == null) {
            throw new Fail(400, "A JSON body is required");
        }
        return r.body;
    }

    private void record(String kind, JsonObject o) {
        List<JsonObject> list = recorded.get(kind);
        if (list == null) {
            list = new ArrayList<JsonObject>();
            recorded.put(kind, list);
        }
        list.add(o);
        System.out.println("[stand-in server] recorded " + kind + ": " + Json.write(o));
    }

    private String newToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static Reply ok(int responseCode, String uri, JsonElement data) {
        JsonObject o = Json.of("responsecode", responseCode, "uri", uri);
        o.add("data", data);
        return new Reply(200, o);
    }

    private static Reply withTokens(Reply reply, Account a) {
        reply.headers.put("access_token", a.accessToken);
        reply.headers.put("refresh_token", a.refreshToken);
        return reply;
    }

    private static Reply error(int status, String uri, String message) {
        return new Reply(status, Json.of("responsecode", status, "uri", uri, "message", message));
    }

    private static JsonArray acks(JsonObject out, String key) {
        JsonArray a = Json.arr(out, key);
        if (a == null) {
            a = new JsonArray();
            out.add(key, a);
        }
        return a;
    }

    private static JsonArray one(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    private static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (int i = 0; a != null && i < a.size(); i++) {
            if (a.get(i).isJsonObject()) {
                list.add(a.get(i).getAsJsonObject());
            }
        }
        return list;
    }

    private static List<Account.Item> sorted(Iterable<Account.Item> items) {
        List<Account.Item> list = new ArrayList<Account.Item>();
        for (Account.Item it : items) {
            list.add(it);
        }
        Collections.sort(list, (x, y) -> Long.compare(x.time, y.time));
        return list;
    }

    private static List<String> allCategories() {
        List<String> all = new ArrayList<String>();
        Collections.addAll(all, READINGS);
        Collections.addAll(all, LIPIDS);
        all.add("goal");
        all.add("medication");
        return all;
    }

    private static long midnight(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static long nextMidnight(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(midnight(time));
        c.add(Calendar.DATE, 1);
        return c.getTimeInMillis();
    }

    private static int indexOf(String[] list, String s) {
        for (int i = 0; i < list.length; i++) {
            if (list[i].equals(s)) {
                return i;
            }
        }
        return -1;
    }

    private static String at(String[] seg, int i) {
        return i < seg.length ? seg[i] : null;
    }

    private static String[] segments(String path) {
        List<String> list = new ArrayList<String>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                list.add(s);
            }
        }
        return list.toArray(new String[0]);
    }

    private static long parseLong(String s, long def) {
        try {
            return s == null ? def : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
