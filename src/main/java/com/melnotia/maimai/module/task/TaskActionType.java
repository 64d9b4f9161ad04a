package com.melnotia.maimai.module.task;

/**
 * What a task asks the user to do, from the task's actionType code. A code not listed here is
 * OTHER: the task then opens its uri.
 */
public enum TaskActionType {
    OTHER(0),
    COMPLETE_INFORMATION(1),
    FOLLOW_PERSON(2),
    TAKE_MIC(3),
    PUBLISH_VOICE(4),
    SHARED_ROOM(5),
    SEND_GIFT(6),
    PLAY_ROULETTE(7),
    PLAY_LOTTERY(8),
    PLAY_PK(9),
    PLAY_TAROT(10),
    SEND_MESSAGE(11),
    RECEIVED_GIFT(12),
    CLOSE_VIEW(13),
    PLAY_VEGETABLE(14),
    PLAY_DICE(15),
    PLAY_CAR(16),
    SING_SONG(17),
    B_J(18),
    L_NUM(19),
    PARTY(20);

    private final int code;

    TaskActionType(int code) {
        this.code = code;
    }

    public static TaskActionType getType(int code) {
        for (TaskActionType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return OTHER;
    }
}
