package io.agora.openacall;

/**
 * A speaker's volume in a volume report: uid as text ("0" is the local user), volume as the
 * engine gives it.
 */
public class VolumeInfo {
    private final String uid;
    private final int volume;

    public VolumeInfo(String uid, int volume) {
        this.uid = uid;
        this.volume = volume;
    }

    public String getUid() {
        return uid;
    }

    public int getVolume() {
        return volume;
    }
}
