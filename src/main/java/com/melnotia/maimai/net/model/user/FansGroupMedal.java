/*
 * Serializable type with no fields or methods, so it carries no data.
 */
package com.melnotia.maimai.net.model.user;

import java.io.Serializable;

public class FansGroupMedal implements Serializable {
}
