package com.melnotia.maimai.net.model.pk;

import java.io.Serializable;

/** The user's PK grade card: current and next grade, combat value and its next threshold. */
public class UserCombatInfo implements Serializable {
    public String avatar;
    public String nick;
    public String explain;
    public String rankStr;
    public String gradeLevelStr;
    public String gradeImg;
    public String nextGradeLevelStr;
    public String nextGradeImg;
    public long combatValue;
    public int nextCombatValue;
    public boolean highest;
}
