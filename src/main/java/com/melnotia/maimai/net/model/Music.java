package com.melnotia.maimai.net.model;

import java.io.Serializable;

public class Music implements Serializable {
    public String coverPath;
    public String downloadProgress;
    public boolean isAdd;
    public String md5;
    public long mySongId;
    public String songAuth;
    public long songId;
    public String songName;
    public String songPath;
    public int songSize;
    public String songSource;
    public long songTime;
    public long uploadUid;
    public String uploadUserName;

    public String getCoverPath() {
        return coverPath;
    }

    public String getDownloadProgress() {
        return downloadProgress;
    }

    public boolean getIsAdd() {
        return isAdd;
    }

    public String getMd5() {
        return md5;
    }

    public long getMySongId() {
        return mySongId;
    }

    public String getSongAuth() {
        return songAuth;
    }

    public long getSongId() {
        return songId;
    }

    public String getSongName() {
        return songName;
    }

    public String getSongPath() {
        return songPath;
    }

    public int getSongSize() {
        return songSize;
    }

    public String getSongSource() {
        return songSource;
    }

    public long getSongTime() {
        return songTime;
    }

    public long getUploadUid() {
        return uploadUid;
    }

    public String getUploadUserName() {
        return uploadUserName;
    }

    public void setDownloadProgress(String downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public void setSongAuth(String songAuth) {
        this.songAuth = songAuth;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public void setSongPath(String songPath) {
        this.songPath = songPath;
    }

    public void setSongSize(int songSize) {
        this.songSize = songSize;
    }

    public void setSongSource(String songSource) {
        this.songSource = songSource;
    }

    public void setSongTime(long songTime) {
        this.songTime = songTime;
    }
}
