/*
 * Serializable notification carrying a list of HostTask entries.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.List;

public class HostTaskNotify implements Serializable {
    public List<HostTask> hostTasks;
}
