/*
 * A horse entry as public fields: two ids (horseId and id), a name, and audio and effect urls.
 */
package com.melnotia.maimai.net.model;

import java.io.Serializable;

public class HorseInfo implements Serializable {
    public String audioUrl;
    public String effectUrl;
    public long horseId;
    public long id;
    public String name;
}
