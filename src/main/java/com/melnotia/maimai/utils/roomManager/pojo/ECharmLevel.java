package com.melnotia.maimai.utils.roomManager.pojo;

/**
 * Tiers of the charm level, lowest first; None below level 1.
 */
public enum ECharmLevel {
    charmLevel_None,
    charmLevel_SiYeCao,
    charmLevel_ShuiDi,
    charmLevel_AiXin,
    charmLevel_ZuanShi
}
