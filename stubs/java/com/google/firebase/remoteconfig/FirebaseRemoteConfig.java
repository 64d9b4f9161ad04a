// Stand-in for Firebase Remote Config: only the members this app calls.
// Values come from this machine, not a server. Each fetch reads, in this order:
//   - the properties file named by the system property "remoteconfig.file" (UTF-8), if set;
//   - every system property "remoteconfig.<key>", which overrides the file.
// fetchAndActivate makes what it read the active values and answers true when they differ from
// the values active before. Until the first fetch no value is active and getString returns "".
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class FirebaseRemoteConfig {

    private static final String PREFIX = "remoteconfig.";
    private static final String FILE_PROPERTY = "remoteconfig.file";

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private volatile Map<String, String> active = Collections.emptyMap();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public synchronized Task<Boolean> fetchAndActivate() {
        Map<String, String> fetched;
        try {
            fetched = readValues();
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        boolean changed = !fetched.equals(active);
        active = Collections.unmodifiableMap(fetched);
        return Tasks.forResult(changed);
    }

    public String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }

    private static Map<String, String> readValues() throws IOException {
        Map<String, String> values = new HashMap<>();
        String file = System.getProperty(FILE_PROPERTY);
        if (file != null && !file.isEmpty()) {
            Properties properties = new Properties();
            try (InputStream in = Files.newInputStream(Paths.get(file));
                 Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                properties.load(reader);
            }
            for (String name : properties.stringPropertyNames()) {
                values.put(name, properties.getProperty(name));
            }
        }
        Properties system = System.getProperties();
        for (String name : system.stringPropertyNames()) {
            if (name.startsWith(PREFIX) && !name.equals(FILE_PROPERTY)) {
                values.put(name.substring(PREFIX.length()), system.getProperty(name));
            }
        }
        return values;
    }
}
