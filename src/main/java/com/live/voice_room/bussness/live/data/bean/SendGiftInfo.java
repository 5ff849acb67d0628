/*
 * Mixes private diamondAalance and mysteryFlag fields, which have accessors, with public int
 * fields that callers read and write directly.
 */
package com.live.voice_room.bussness.live.data.bean;

public class SendGiftInfo {
    /**
     * A String here, while Joke and SendJoke hold a field with this name as a long.
     */
    String diamondAalance;

    public String getDiamondAalance() {
        return diamondAalance;
    }

    public void setDiamondAalance(String diamondAalance) {
        this.diamondAalance = diamondAalance;
    }

    public int wealthLevel;
    public int wealthNum;
    public int charmLevel;
    public int charmNum;
    public int platformLevel;
    public int activeNum;

    public int getMysteryFlag() {
        return mysteryFlag;
    }

    public void setMysteryFlag(int mysteryFlag) {
        this.mysteryFlag = mysteryFlag;
    }

    private int mysteryFlag;

}
