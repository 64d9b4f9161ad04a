/*
 * A new-user reward entry: an index, a percent list, the rewards, a status and an int end time.
 * Because index is a boxed Integer, it can be null.
 */
package com.melnotia.maimai.net.model;

import com.melnotia.maimai.net.model.room.Reward;

import java.io.Serializable;
import java.util.List;

public class NewUserRewordItem implements Serializable {
    public int endTime;
    public Integer index;
    public List<Integer> percentList;
    public List<Reward> rewards;
    public int status;
}
