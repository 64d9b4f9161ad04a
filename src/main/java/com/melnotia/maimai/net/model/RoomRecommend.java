/*
 * Wraps a list of HomeGuideUser entries in the public users field.
 */
package com.melnotia.maimai.net.model;

import com.melnotia.maimai.net.model.home.HomeGuideUser;

import java.io.Serializable;
import java.util.List;

public class RoomRecommend implements Serializable {
    public List<HomeGuideUser> users;
}
