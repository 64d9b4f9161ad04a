/*
 * Serializable holder of common client fields, with public mutable members and no behavior of its
 * own.
 */
package com.melnotia.maimai.net.http;

import java.io.Serializable;

public class PublicParam implements Serializable{
    public String app; //app id
    public String did; //device ID
    public String realDid;
    public String token;	//登录态token
    public String version;	//语义化的版本号
    public int pv;	//int形式的版本号
    public int platform;	//平台id
    public long ts;
    public String channel;
    public String country;
    public String vendor;
    public String model;
}
