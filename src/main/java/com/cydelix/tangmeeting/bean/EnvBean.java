/*
 * Plain holder for one selectable server environment; every field is public and can be changed
 * after construction.
 */
package com.cydelix.tangmeeting.bean;

/**
 * A server environment the module can use: its key, the name shown, and its uniform and meet
 * service hosts.
 */
public class EnvBean {

    public String key;
    public String name;
    public String url;
    public String meetServiceUrl;

    /**
     * Stores the four values as given, without checks.
     */
    public EnvBean(String key, String name, String url, String meetServiceUrl) {
        this.key = key;
        this.name = name;
        this.url = url;
        this.meetServiceUrl = meetServiceUrl;
    }
}
