package com.melnotia.maimai.ludo.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The daily ranking, its rule text and the viewer's own entry.
 */
public class LudoRankInfo {
    public List<LudoRankItem> rank = new ArrayList<>();
    public String rule;
    public LudoRankItem item = new LudoRankItem();
}
