/*
 * User profile for a guide recommendation, including current room id and welcome message.
 */
package com.melnotia.maimai.net.model.home;

import java.io.Serializable;

public class HomeGuideUser implements Serializable {
	public long uid;
	public long currentRoomId;
	public String nickname;
	public String avatar;
	public int gender;
	public int birthday;
	public String welcomeMsg;
}
