/*
 * Carries just the int index of a new-user reward result.
 */
package com.melnotia.maimai.net.model;

import java.io.Serializable;

public class NewUserRewordResult implements Serializable {
    public int index;
}
