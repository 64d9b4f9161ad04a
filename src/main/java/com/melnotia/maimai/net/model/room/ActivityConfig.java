/*
 * Serializable type with no fields or methods, so it carries no data.
 */
package com.melnotia.maimai.net.model.room;

import java.io.Serializable;

public class ActivityConfig implements Serializable {
}
