/*
 * Empty serializable type that declares no fields or methods.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class PushFollowRsp implements Serializable {
}
