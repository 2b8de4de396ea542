/*
 * Stand-in for the app's backend: one user account with its login secrets, profile, settings,
 * doctor enrolment, chat and the logged entries of each category. Guarded by the Backend's lock.
 */
package com.zenrabex.wellbing.server;

import com.google.gson.JsonObject;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

final class Account {

    private static final int HASH_ITERATIONS = 20000;

    final long userId;
    final String email;
    final long signupTime;
    final String accessToken;
    final String refreshToken;
    private final byte[] salt;
    private final byte[] passwordHash;

    /** name, birth_year, gender, image_url, height, treatment_plans, diabetes */
    JsonObject profile;
    JsonObject settings;
    String pushToken = "";
    /** The doctor code the user is enrolled with, or null. */
    String doctorCode;
    final List<JsonObject> chat = new ArrayList<JsonObject>();
    /** Category to (client key to entry), in the order the entries first arrived. */
    private final Map<String, LinkedHashMap<String, Item>> entries = new HashMap<String, LinkedHashMap<String, Item>>();

    /** One stored entry: its server id, the time it is filed under (its client id) and the JSON as last sent. */
    static final class Item {
        final long serverId;
        long time;
        JsonObject json;

        Item(long serverId) {
            this.serverId = serverId;
        }
    }

    Account(long userId, String email, String password, long signupTime, String accessToken, String refreshToken,
            byte[] salt) {
        this.userId = userId;
        this.email = email;
        this.signupTime = signupTime;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.salt = salt;
        this.passwordHash = hash(password, salt);
    }

    boolean passwordMatches(String password) {
        return MessageDigest.isEqual(passwordHash, hash(password, salt));
    }

    LinkedHashMap<String, Item> entries(String category) {
        LinkedHashMap<String, Item> m = entries.get(category);
        if (m == null) {
            m = new LinkedHashMap<String, Item>();
            entries.put(category, m);
        }
        return m;
    }

    private static byte[] hash(String password, byte[] salt) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, HASH_ITERATIONS, 256);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
