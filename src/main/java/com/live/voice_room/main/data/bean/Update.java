/*
 * Carries one version-check reply as mutable fields: app version text and number, download link,
 * description, a forced-update flag, and the hot-patch number with the user id it targets. Strings
 * start empty and numbers at 0, and every getter returns the field as stored with no checks.
 */
package com.live.voice_room.main.data.bean;

/**
 * The latest app version. versionNum is compared with the installed build; forciblyUpdate 1
 * means the update cannot be skipped. hotVersionNum above 0 announces a patch for hotUserId
 * ("-1" for everyone).
 */
public class Update {
    private String version = "";
    private int versionNum;
    private String downloadUrl = "";
    private String describe = "";
    private int forciblyUpdate;
    /**
     * Starts at 0, which is not above 0, so a reply that never sets it announces no patch.
     */
    private int hotVersionNum;
    /**
     * A String rather than a long, so a comparison with a numeric user id needs a conversion or a
     * text match.
     */
    private String hotUserId = "";

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getVersionNum() {
        return versionNum;
    }

    public void setVersionNum(int versionNum) {
        this.versionNum = versionNum;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public int getForciblyUpdate() {
        return forciblyUpdate;
    }

    public void setForciblyUpdate(int forciblyUpdate) {
        this.forciblyUpdate = forciblyUpdate;
    }

    public int getHotVersionNum() {
        return hotVersionNum;
    }

    public void setHotVersionNum(int hotVersionNum) {
        this.hotVersionNum = hotVersionNum;
    }

    public String getHotUserId() {
        return hotUserId;
    }

    public void setHotUserId(String hotUserId) {
        this.hotUserId = hotUserId;
    }
}
