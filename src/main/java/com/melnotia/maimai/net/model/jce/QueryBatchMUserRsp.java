/*
 * Maps Long user ids to their UserInfo entries in one batch answer.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.Map;

public class QueryBatchMUserRsp implements Serializable {
    public Map<Long, UserInfo> mUserInfo;
}
