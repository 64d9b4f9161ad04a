/*
 * Choices for publishing an activity: the available topics and requirements.
 */
package com.melnotia.maimai.net.model.live;

import java.io.Serializable;
import java.util.List;

public class ActivityPublish implements Serializable {
    public List<ActivityTopic> topicList;
    public List<ActivityRequire> requireList;
}
