// Stand-in for the Agora RTC SDK (3.x): only the constants this app uses. The enum ordinals
// follow the SDK's audio profile and scenario numbers, since the app passes ordinals on.
package io.agora.rtc;

public class Constants {

    public static final int CHANNEL_PROFILE_COMMUNICATION = 0;

    public enum AudioProfile {
        DEFAULT,
        SPEECH_STANDARD,
        MUSIC_STANDARD,
        MUSIC_STANDARD_STEREO,
        MUSIC_HIGH_QUALITY
    }

    public enum AudioScenario {
        DEFAULT,
        CHATROOM_ENTERTAINMENT
    }
}
