/*
 * The hot tab's ludo rooms; the list starts empty, not null.
 */
package com.melnotia.maimai.ludo.bean;

import java.util.ArrayList;
import java.util.List;

public class LudoHotInfo {
    public List<LudoGameItem> games = new ArrayList<>();
}
