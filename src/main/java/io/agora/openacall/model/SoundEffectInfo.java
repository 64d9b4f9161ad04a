package io.agora.openacall.model;

/**
 * A voice effect the user can pick: its icon, its name and the engine's effect type.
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
