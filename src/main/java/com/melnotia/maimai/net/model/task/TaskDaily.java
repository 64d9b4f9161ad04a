package com.melnotia.maimai.net.model.task;

import java.io.Serializable;
import java.util.List;

public class TaskDaily implements Serializable {
    public boolean currentOrder;
    public List<?> signList;
}
