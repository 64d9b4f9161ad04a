/*
 * Holds two award counts, one for daily tasks and one for grow tasks.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class TaskNum implements Serializable {
    public int dailyTaskAward;
    public int growTaskAward;
}
