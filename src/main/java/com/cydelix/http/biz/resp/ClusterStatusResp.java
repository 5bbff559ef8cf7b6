/*
 * Read-only after parsing; a missing clusterStatus stays 0 and so reads as down, the same as an
 * explicit 0.
 */
package com.cydelix.http.biz.resp;

/**
 * Whether the meeting's server cluster is up (0 down) and the kind of password the meeting uses.
 */
public class ClusterStatusResp {

    private int clusterStatus;
    private int pwdType;

    public int getClusterStatus() {
        return clusterStatus;
    }

    public int getPwdType() {
        return pwdType;
    }
}
