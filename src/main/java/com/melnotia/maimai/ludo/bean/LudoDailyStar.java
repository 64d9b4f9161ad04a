package com.melnotia.maimai.ludo.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The top three players of one day (dailySeconds: the day, in seconds).
 */
public class LudoDailyStar {
    public long dailySeconds;
    public List<LudoRankItem> rank = new ArrayList<>();
}
