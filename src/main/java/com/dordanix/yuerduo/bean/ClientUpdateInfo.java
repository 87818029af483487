/*
 * Client update descriptor holding a version name, url, content text, an int ismust and a string
 * releaseTag.
 */
package com.dordanix.yuerduo.bean;

public class ClientUpdateInfo {
    public String versionName;
    public String url;
    public String content;
    public int ismust;
    /**
     * 1 是注册版本  2是自由版本
     */
    public String releaseTag;
}
