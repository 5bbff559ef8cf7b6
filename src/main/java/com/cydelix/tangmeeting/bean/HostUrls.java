/*
 * Carries one set of server hosts to the code that applies them, read back through one getter per
 * host.
 */
package com.cydelix.tangmeeting.bean;

/**
 * The hosts of the module's servers; a null one keeps the host in use.
 */
public class HostUrls {

    private String uniformHostUrl;
    private String meetServiceHostUrl;
    private String qsHostUrl;
    private String meetnowHostUrl;
    private String statisticHostUrl;

    /**
     * Arguments are stored in this order: uniform, meet service, qs, meetnow, statistic. The
     * fields are private and have no setters, so a set never changes after construction.
     */
    public HostUrls(String uniformHostUrl, String meetServiceHostUrl, String qsHostUrl,
                    String meetnowHostUrl, String statisticHostUrl) {
        this.uniformHostUrl = uniformHostUrl;
        this.meetServiceHostUrl = meetServiceHostUrl;
        this.qsHostUrl = qsHostUrl;
        this.meetnowHostUrl = meetnowHostUrl;
        this.statisticHostUrl = statisticHostUrl;
    }

    public String getUniformHostUrl() {
        return uniformHostUrl;
    }

    public String getMeetServiceHostUrl() {
        return meetServiceHostUrl;
    }

    public String getQsHostUrl() {
        return qsHostUrl;
    }

    public String getMeetnowHostUrl() {
        return meetnowHostUrl;
    }

    public String getStatisticHostUrl() {
        return statisticHostUrl;
    }
}
