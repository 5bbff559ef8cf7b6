/*
 * Parsed from JSON and read via getters; showCompanyContactsUI stays 0 when absent, which reads as
 * not offered.
 */
package com.cydelix.http.biz.resp;

/**
 * Data fetched after the join: whether the company contacts are offered for invitations (1).
 */
public class SecondaryDataResp {

    private int showCompanyContactsUI;
    private String registUrl;

    public int getShowCompanyContactsUI() {
        return showCompanyContactsUI;
    }

    /**
     * Where a guest registers an account.
     */
    public String getRegistUrl() {
        return registUrl;
    }

    /**
     * Leaves registUrl out, so logs of this object show only the flag.
     */
    @Override
    public String toString() {
        return "SecondaryDataResp{showCompanyContactsUI=" + showCompanyContactsUI + "}";
    }
}
