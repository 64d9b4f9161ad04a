package com.melnotia.maimai.net.model;

import java.io.Serializable;

public class IconConfig implements Serializable {
}
