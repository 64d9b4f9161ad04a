/*
 * Serializable type with no fields or methods, so it carries no data.
 */
package com.melnotia.maimai.net.model.video;

import java.io.Serializable;

public class NextVideoInfo implements Serializable {
}
