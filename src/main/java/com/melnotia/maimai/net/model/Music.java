/*
 * Describes a song in a music list: ids, name, author, cover and file path, size, length, source,
 * md5 and uploader, plus an int downloadProgress with its own setter. Identity rests only on
 * songId, because equals and hashCode both ignore every other field. Two Music objects with equal
 * songIds therefore count as one song in lists and hash sets, even when their paths, progress or
 * names differ.
 */
package com.melnotia.maimai.net.model;

import java.io.Serializable;

public class Music implements Serializable {
    public String coverPath;
    public int downloadProgress;
    public int isAdd;
    public String md5;
    public int mySongId;
    public String songAuth;
    public long songId;
    public String songName;
    public String songPath;
    public long songSize;
    public int songSource;
    public long songTime;
    public long uploadUid;
    public String uploadUserName;

    public String getCoverPath() {
        return coverPath;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public int getIsAdd() {
        return isAdd;
    }

    public String getMd5() {
        return md5;
    }

    public int getMySongId() {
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

    public long getSongSize() {
        return songSize;
    }

    public int getSongSource() {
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

    public void setDownloadProgress(int downloadProgress) {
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

    public void setSongSize(long songSize) {
        this.songSize = songSize;
    }

    public void setSongSource(int songSource) {
        this.songSource = songSource;
    }

    public void setSongTime(long songTime) {
        this.songTime = songTime;
    }

    /** The same song: equal song ids. */
    @Override
    public boolean equals(Object o) {
        // A reference to the same object returns at once. Otherwise instanceof rejects null and
        // other types, and only songId is compared.
        if (this == o) {
            return true;
        }
        return o instanceof Music && songId == ((Music) o).songId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit songId into an int by XOR of its high and low 32 bits. For example,
        // songId 0x100000001 gives 0x100000000, which casts to 0. Equal songIds always give equal
        // hashes, which keeps the equals contract.
        return (int) (songId ^ (songId >>> 32));
    }
}
