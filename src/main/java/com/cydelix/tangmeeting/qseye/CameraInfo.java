/*
 * Holds one camera as parsed from a LAN answer, filled field by field through setters and passed
 * inside the scanned and online events.
 */
package com.cydelix.tangmeeting.qseye;

/**
 * A QsEye camera as its LAN answer describes it: "1|serial|model|firmware|ip in use or N".
 */
public class CameraInfo {
    /**
     * Key the scan screen uses both to drop repeated scans and to match an online event to the
     * camera being connected.
     */
    private String serialNumber;
    private String modelName;
    private String fw_version;
    private String ipAddress;
    private String lastIp;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setFw_version(String fw_version) {
        this.fw_version = fw_version;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setLastIp(String lastIp) {
        this.lastIp = lastIp;
    }
}
