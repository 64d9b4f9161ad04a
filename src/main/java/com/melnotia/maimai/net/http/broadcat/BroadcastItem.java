/*
 * Models one broadcast message read from JSON, carrying display data such as content, nickname,
 * portrait and levels, plus jump targets and timing fields. Gson fills the annotated fields by
 * their JSON keys, and fills the unannotated roomId, userBroadcastType and delInterval by their
 * field names. Identity rests on broadcastId alone: equals and hashCode compare only that id. Two
 * items with the same id therefore count as equal in sets and maps, even when their other fields
 * differ.
 */
package com.melnotia.maimai.net.http.broadcat;

import com.google.gson.annotations.SerializedName;
import com.melnotia.maimai.net.model.user.UserIconBean;

import java.util.List;

public class BroadcastItem {

  /**
   * A shared constant id of -1000; this class itself never reads it.
   */
  public static final int DEFAULT_BROADCATID = -1000;

  @SerializedName("jumpType")
  private int jumpType;  //广播跳转的类型，类型-1：无跳转需求点击无响应  类型0：跳转uid主页   类型1：跳转H5页面  类型2：跳转app页面   类型3：跳房间，但只能进入现时房间    类型4：跳频道    类型5：跳转城市直播带
  @SerializedName("gender")
  private int gender;   //性别
  @SerializedName("charmLevel")
  private int charmLevel;      //魅力等级
  @SerializedName("jumpUid")
  private long jumpUid;    //jumpType 为0时，此字段为跳转用户的uid
  @SerializedName("showDuration")
  private int showDuration;   //在系统广播情况下用户记录什么时候记录的
  @SerializedName("broadcastType")
  private int broadcastType;
  @SerializedName("content")
  private String content;
  @SerializedName("fontContent")  private String fontContent;
  @SerializedName("jumpUrl")
  private String jumpUrl;
  @SerializedName("circulateInterval")
  private int circulateInterval;   //广播循环次数，（附注：用户礼物大喇叭或者跑道广播取服务器，没有管状态）
  @SerializedName("broadcastId")
  private long broadcastId;
  /**
   * This id is separate from broadcastId, and equals and hashCode ignore it.
   */
  @SerializedName("systemBroadcastId")
  private long systemBroadcastId;
  @SerializedName("nickname")
  private String nickname;
  @SerializedName("circulateBroadcast")
  private int circulateBroadcast;  //广播种类，          1 为系统广播    0 为用户广播
  /**
   * startTime and endTime are ints, so their values must fit in 32 bits; an out-of-range JSON
   * number makes Gson reject the item.
   */
  @SerializedName("startTime")
  private int startTime;
  @SerializedName("endTime")
  private int endTime;
  @SerializedName("headPortrait")
  private String headPortrait;
  @SerializedName("richLevel")
  private int richLevel;
  /**
   * This is null when the JSON omits the key. getDisplayTitles returns this list itself, not a
   * copy.
   */
  @SerializedName("displayTitles")
  private List<UserIconBean> displayTitles;// 用户标签

  @SerializedName("aristocracyLevel")
  private int aristocracyLevel;
  @SerializedName("aristocracyIcon")
  private String aristocracyIcon;// 贵族等级图标

  private long roomId;//房间id
  private int userBroadcastType;//用户广播 type
  /**
   * Stays 60 unless the JSON or setDelInterval changes it, because Gson keeps field initializers
   * when it uses the implicit no-argument constructor.
   */
  private int delInterval = 1 * 60;

  /**
   * The accessors below neither validate nor copy their arguments.
   */
  public long getRoomId() {
    return roomId;
  }

  public void setRoomId(long roomId) {
    this.roomId = roomId;
  }

  public int getUserBroadcastType() {
    return userBroadcastType;
  }

  public void setUserBroadcastType(int userBroadcastType) {
    this.userBroadcastType = userBroadcastType;
  }

  public List<UserIconBean> getDisplayTitles() {
    return displayTitles;
  }

  public void setDisplayTitles(List<UserIconBean> displayTitles) {
    this.displayTitles = displayTitles;
  }

  public void setJumpType(int jumpType) {
    this.jumpType = jumpType;
  }

  public int getJumpType() {
    return jumpType;
  }

  public void setGender(int gender) {
    this.gender = gender;
  }

  public int getGender() {
    return gender;
  }

  public void setCharmLevel(int charmLevel) {
    this.charmLevel = charmLevel;
  }

  public int getCharmLevel() {
    return charmLevel;
  }

  public void setJumpUid(long jumpUid) {
    this.jumpUid = jumpUid;
  }

  public long getJumpUid() {
    return jumpUid;
  }

  public void setShowDuration(int showDuration) {
    this.showDuration = showDuration;
  }

  public int getShowDuration() {
    return showDuration;
  }

  public void setBroadcastType(int broadcastType) {
    this.broadcastType = broadcastType;
  }

  public int getBroadcastType() {
    return broadcastType;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public String getContent() {
    return content;
  }

  public String getFontContent() {
    return fontContent;
  }

  public void setFontContent(String fontContent) {
    this.fontContent = fontContent;
  }

  public void setJumpUrl(String jumpUrl) {
    this.jumpUrl = jumpUrl;
  }

  public String getJumpUrl() {
    return jumpUrl;
  }

  public void setCirculateInterval(int circulateInterval) {
    this.circulateInterval = circulateInterval;
  }

  public int getCirculateInterval() {
    return circulateInterval;
  }

  public void setBroadcastId(long broadcastId) {
    this.broadcastId = broadcastId;
  }

  public long getBroadcastId() {
    return broadcastId;
  }

  public void setSystemBroadcastId(long systemBroadcastId) {
    this.systemBroadcastId = systemBroadcastId;
  }

  public long getSystemBroadcastId() {
    return systemBroadcastId;
  }

  public void setNickname(String nickname) {
    this.nickname = nickname;
  }

  public String getNickname() {
    return nickname;
  }

  public void setCirculateBroadcast(int circulateBroadcast) {
    this.circulateBroadcast = circulateBroadcast;
  }

  public int getCirculateBroadcast() {
    return circulateBroadcast;
  }

  public void setStartTime(int startTime) {
    this.startTime = startTime;
  }

  public int getStartTime() {
    return startTime;
  }

  public void setEndTime(int endTime) {
    this.endTime = endTime;
  }

  public int getEndTime() {
    return endTime;
  }

  public void setHeadPortrait(String headPortrait) {
    this.headPortrait = headPortrait;
  }

  public String getHeadPortrait() {
    return headPortrait;
  }

  public void setRichLevel(int richLevel) {
    this.richLevel = richLevel;
  }

  public int getRichLevel() {
    return richLevel;
  }

  public int getAristocracyLevel() {
    return aristocracyLevel;
  }

  public void setAristocracyLevel(int aristocracyLevel) {
    this.aristocracyLevel = aristocracyLevel;
  }

  public String getAristocracyIcon() {
    return aristocracyIcon;
  }

  public void setAristocracyIcon(String aristocracyIcon) {
    this.aristocracyIcon = aristocracyIcon;
  }

  public int getDelInterval() {
    return delInterval;
  }

  public void setDelInterval(int delInterval) {
    this.delInterval = delInterval;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // getClass is used rather than instanceof, so a subclass instance never equals a BroadcastItem
    // even with the same id. A null argument gives false.
    if (o == null || getClass() != o.getClass()) return false;

    BroadcastItem that = (BroadcastItem) o;

    // Only the id counts: an item with id 7 equals any other item with id 7 whatever its content.
    // A set therefore keeps just one of them.
    return broadcastId == that.broadcastId;
  }

  @Override
  public int hashCode() {
    // Boxing the id reuses Long.hashCode, which folds the high and low 32 bits together; for
    // example, id 7 hashes to 7. This keeps the hash consistent with equals.
    Long broadcastId =new Long(this.broadcastId);
    return broadcastId.hashCode();
  }

  @Override
  public String toString() {
    // Lists every field, including the unannotated ones, with string fields in single quotes. A
    // null string prints as 'null'.
    return "BroadcastItem{" +
        "jumpType=" + jumpType +
        ", gender=" + gender +
        ", charmLevel=" + charmLevel +
        ", jumpUid=" + jumpUid +
        ", showDuration=" + showDuration +
        ", broadcastType=" + broadcastType +
        ", content='" + content + '\'' +
        ", fontContent='" + fontContent + '\'' +
        ", jumpUrl='" + jumpUrl + '\'' +
        ", circulateInterval=" + circulateInterval +
        ", broadcastId=" + broadcastId +
        ", systemBroadcastId=" + systemBroadcastId +
        ", nickname='" + nickname + '\'' +
        ", circulateBroadcast=" + circulateBroadcast +
        ", startTime=" + startTime +
        ", endTime=" + endTime +
        ", headPortrait='" + headPortrait + '\'' +
        ", richLevel=" + richLevel +
        ", aristocracyLevel=" + aristocracyLevel +
        ", aristocracyIcon='" + aristocracyIcon + '\'' +
        ", roomId=" + roomId +
        ", userBroadcastType=" + userBroadcastType +
        ", delInterval=" + delInterval +
        '}';
  }
}
