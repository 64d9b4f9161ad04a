package com.melnotia.maimai.net.model.live;

import java.io.Serializable;

public class ActivityPublish implements Serializable {
}
