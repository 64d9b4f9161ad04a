package com.melnotia.maimai.module.equip;

/**
 * One tab of the equipment panel: the equipment type it lists, its title and its icons for the
 * selected and normal states.
 */
public class EquipItem {
    public int equipType;
    public String name;
    public int drawableSelect;
    public int drawableNormal;
}
