/*
 * Serializable seat light-wave setting. Its value is used directly, or, for store types, is
 * treated as a store item id and resolved through StoreCache.
 */
package com.melnotia.maimai.net.model;

import android.text.TextUtils;

import com.melnotia.maimai.StoreCache;
import com.melnotia.maimai.utils.StringUtils;

import java.io.Serializable;

/**
 * 麦位光波
 */
public class SeatLightWave implements Serializable {
    public int type;//Integer  类型: 3-商城麦位光波 (11:自己ID 常亮)
    private String value;// String  值

    /**
     * For type 3 or 4 the result is the cached LightWave's value. Other types return the raw
     * value, which may be null.
     */
    public String getValue() {
        if(type == 3 || type == 4){
            //商城
            return getValueFromStore();
        }else {
            return value;
        }
    }

    /**
     * Returns an empty string when value is not numeric or StoreCache has no entry for that id.
     */
    private String getValueFromStore() {
        if(StringUtils.isNumeric(value)){
            LightWave lightWave = StoreCache.getLightWave(Long.valueOf(value));
            if(lightWave != null){
                return lightWave.value;
            }
        }
        return "";
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Matches on type and the raw value, not the resolved value. Otherwise it falls back to
     * Object.equals, which is identity.
     */
    @Override
    public boolean equals(Object o) {

        if(o  instanceof  SeatLightWave) {
            SeatLightWave t = (SeatLightWave) o;
            if (  this.type == t.type && TextUtils.equals(this.value, t.value)) {
                return true;
            }
        }
        return super.equals(o);
    }

    /**
     * Built from the same type and raw value as equals. For example, type 3 with a null value
     * hashes to 93.
     */
    @Override
    public int hashCode() {
        return 31 * type + (value == null ? 0 : value.hashCode());
    }
}
