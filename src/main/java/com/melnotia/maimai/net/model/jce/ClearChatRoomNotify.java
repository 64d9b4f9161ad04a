package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.List;

public class ClearChatRoomNotify implements Serializable {
    public List<HostTask> hostTasks;
    public String message;
    public long roomId;
    public long uid;
    public UserInfo userInfo;
}
