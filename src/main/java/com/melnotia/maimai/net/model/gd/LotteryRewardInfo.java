/*
 * Empty serializable type that declares no fields or methods.
 */
package com.melnotia.maimai.net.model.gd;

import java.io.Serializable;

public class LotteryRewardInfo implements Serializable {
}
