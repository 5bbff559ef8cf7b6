/*
 * Holds one array per server kind, each parsed from JSON. An absent key leaves its array null, and
 * an empty array is also possible, so callers check both before taking element 0.
 */
package com.cydelix.http.biz.resp;

/**
 * The hosts of the module's other servers, each a list with the preferred host first.
 */
public class GetInterfaceDomainResp {

    private String[] meetserviceDomain;
    private String[] officialWebSiteDomain;
    private String[] meetnowDomain;
    private String[] statisDomain;

    /**
     * Returns the stored array, not a copy; writing into it changes what every later caller sees.
     */
    public String[] getMeetserviceDomain() {
        return meetserviceDomain;
    }

    public String[] getOfficialWebSiteDomain() {
        return officialWebSiteDomain;
    }

    public String[] getMeetnowDomain() {
        return meetnowDomain;
    }

    public String[] getStatisDomain() {
        return statisDomain;
    }
}
