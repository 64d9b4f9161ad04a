/*
 * Persists the values of a bean passed to saveClass, as called by PreferenceRegistry.save.
 */
package com.melnotia.maimai.preference;

public interface PreferenceSaver {

    <T> void saveClass(T clazz);
}
