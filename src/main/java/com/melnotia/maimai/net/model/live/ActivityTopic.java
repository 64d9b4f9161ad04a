package com.melnotia.maimai.net.model.live;

import java.io.Serializable;

/**
 * A topic an activity can be published under.
 */
public class ActivityTopic implements Serializable {
    public int topicId;
    public String topic;
}
