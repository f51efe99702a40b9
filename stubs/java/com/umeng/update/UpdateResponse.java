package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's answer to an update check.
 */
public class UpdateResponse {

    public final boolean hasUpdate;
    public final String version;
    public final String updateLog;

    public UpdateResponse(boolean hasUpdate, String version, String updateLog) {
        this.hasUpdate = hasUpdate;
        this.version = version;
        this.updateLog = updateLog;
    }

    @Override
    public String toString() {
        return "UpdateResponse{hasUpdate=" + hasUpdate + ", version=" + version + "}";
    }
}
