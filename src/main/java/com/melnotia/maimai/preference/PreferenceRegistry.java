/*
 * Maps a bean class to the PreferenceSaver that persists it. get returns a registered saver if
 * there is one. Otherwise it loads the class named "<Class>Preference" so that class can register
 * itself, then checks again. Failing that, it returns a plain new instance of the bean. save hands
 * an object to its class's saver.
 */
package com.melnotia.maimai.preference;

import java.util.HashMap;
import java.util.Map;

public final class PreferenceRegistry {
    private static PreferenceRegistry instance;
    private static Map<Class, PreferenceSaver> savers;

    private PreferenceRegistry() {
        savers = new HashMap<>();
    }

    public static void register(Class clazz, PreferenceSaver saver) {
        init();

        // The first saver registered for a class wins; later registrations are ignored.
        if (savers.containsKey(clazz)) {
            return;
        }
        savers.put(clazz, saver);
    }

    /**
     * instance exists only so the constructor creates the savers map; each public entry point
     * calls this first.
     */
    public static void init() {
        if (instance == null) {
            instance = new PreferenceRegistry();
        }
    }

    public static <T> T get(Class<T> clazz) {
        init();

        if (savers.containsKey(clazz)) {
            return (T) savers.get(clazz);
        }

        // loading the generated "<Class>Preference" class runs its static registration
        try {
            Class.forName(clazz.getCanonicalName() + "Preference");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        if (savers.containsKey(clazz)) {
            return (T) savers.get(clazz);
        }

        try {
            // Needs an accessible no-argument constructor; otherwise the exception is printed and
            // null is returned.
            return clazz.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static <T> void save(T clazz) {
        if (clazz == null) {
            return;
        }

        Object saver = get(clazz.getClass());

        // A plain bean from the fallback path is not a PreferenceSaver, so nothing is persisted
        // for it.
        if (saver == null || !(saver instanceof PreferenceSaver)) {
            return;
        }

        ((PreferenceSaver) saver).saveClass(clazz);
    }
}
