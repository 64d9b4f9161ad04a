package com.melnotia.maimai.net.model.family;

import java.io.Serializable;

/**
 * A family (group) entry a user picks; FamilyEntryListener passes it on.
 */
public class UserFamilyEntry implements Serializable {
}
