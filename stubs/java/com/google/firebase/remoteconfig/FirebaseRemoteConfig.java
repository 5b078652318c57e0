// Stand-in for Firebase Remote Config's FirebaseRemoteConfig. The "server" is the classpath
// resource remote_config.json (a JSON object of key -> value). fetch() reads it into the fetched
// values, activate() makes them active, get* read the active values, else 0 / false / "".
// Tasks are the real play-services-tasks ones, already complete.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class FirebaseRemoteConfig {
    static final String SERVER_FILE = "remote_config.json";

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private Map<String, String> fetched;
    private long lastFetchMillis;
    private final Map<String, String> active = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** fetch with the settings' minimum fetch interval. */
    public synchronized Task<Void> fetch() {
        return fetch(settings.minimumFetchIntervalInSeconds);
    }

    /** Reads the server file unless values fetched less than the given interval ago are at hand. */
    public synchronized Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        long now = System.currentTimeMillis();
        if (fetched != null && now - lastFetchMillis < minimumFetchIntervalInSeconds * 1000) {
            return Tasks.forResult(null);
        }
        try {
            fetched = readServerFile();
            lastFetchMillis = now;
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** Makes the fetched values active; true when that changed the active values. */
    public synchronized Task<Boolean> activate() {
        if (fetched == null || fetched.equals(active)) {
            return Tasks.forResult(false);
        }
        active.clear();
        active.putAll(fetched);
        return Tasks.forResult(true);
    }

    public synchronized Task<Boolean> fetchAndActivate() {
        Task<Void> fetch = fetch(settings.minimumFetchIntervalInSeconds);
        if (!fetch.isSuccessful()) {
            return Tasks.forException(fetch.getException());
        }
        return activate();
    }

    /** Forgets the settings and the fetched and active values. */
    public synchronized Task<Void> reset() {
        settings = new FirebaseRemoteConfigSettings.Builder().build();
        fetched = null;
        lastFetchMillis = 0;
        active.clear();
        return Tasks.forResult(null);
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        return value != null ? value : "";
    }

    public synchronized long getLong(String key) {
        String value = active.get(key);
        if (value != null) {
            try {
                return Long.parseLong(value.trim());
            } catch (NumberFormatException ignored) {
                // not a number: the static default
            }
        }
        return 0L;
    }

    public synchronized boolean getBoolean(String key) {
        String value = active.get(key);
        return value != null && (value.trim().equalsIgnoreCase("true") || value.trim().equals("1"));
    }

    private static Map<String, String> readServerFile() throws IOException, org.json.JSONException {
        ClassLoader loader = FirebaseRemoteConfig.class.getClassLoader();
        try (InputStream in = loader.getResourceAsStream(SERVER_FILE)) {
            if (in == null) {
                throw new IOException(SERVER_FILE + " not found on the classpath");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            JSONObject json = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            Map<String, String> values = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, json.getString(key));
            }
            return values;
        }
    }
}
