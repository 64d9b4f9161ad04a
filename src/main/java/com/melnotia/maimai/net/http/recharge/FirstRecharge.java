/*
 * Serializable type with no fields or methods, so it carries no data.
 */
package com.melnotia.maimai.net.http.recharge;

import java.io.Serializable;

public class FirstRecharge implements Serializable {
}
