package com.melnotia.maimai.utils.roomManager.pojo;

/**
 * Tiers of the rich (wealth) level, lowest first; None below level 1.
 */
public enum ERichLevel {
    richLevel_None,
    richLevel_Fu,
    richLevel_Zi,
    richLevel_Bo,
    richLevel_gong,
    richLevel_Jun,
    richLevel_Guo,
    richLevel_Di,
    richLevel_Tian,
    richLevel_Chuang,
    richLevel_Zun
}
