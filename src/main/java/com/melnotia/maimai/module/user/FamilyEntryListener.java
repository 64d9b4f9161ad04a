/*
 * Callback interface whose single method receives a selected UserFamilyEntry.
 */
package com.melnotia.maimai.module.user;

import com.melnotia.maimai.net.model.family.UserFamilyEntry;

public interface FamilyEntryListener {

    void onEntrySelected(UserFamilyEntry entry);

}
