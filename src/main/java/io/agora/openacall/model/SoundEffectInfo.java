package io.agora.openacall.model;

/**
 * One voice effect of the catalog in SoundEffectManager: its icon, its name and the effect type the
 * engines apply.
 */
public class SoundEffectInfo {

    private final int soundDrawable;
    private final String soundName;
    private final int soundEffect;

    public SoundEffectInfo(int soundDrawable, String soundName, int soundEffect) {
        this.soundDrawable = soundDrawable;
        this.soundName = soundName;
        this.soundEffect = soundEffect;
    }

    public int getSoundDrawable() {
        return soundDrawable;
    }

    public String getSoundName() {
        return soundName;
    }

    public int getSoundEffect() {
        return soundEffect;
    }
}
