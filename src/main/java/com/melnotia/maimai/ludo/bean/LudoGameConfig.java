package com.melnotia.maimai.ludo.bean;

import java.util.List;

/**
 * The stakes a game can be created with, in gold, lowest first.
 */
public class LudoGameConfig {
    public List<Integer> goldList;
}
