package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.List;

public class WholeServerGiftNotify implements Serializable {
    public List<HostTask> hostTasks;
    public long roomId;
    public UserInfo userInfo;
}
