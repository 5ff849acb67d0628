/*
 * Wraps one diamond balance, stored as a String, behind a getter and setter.
 */
package com.live.voice_room.bussness.live.features.packet.data;

public class PacketData {


    /**
     * Package-private and null until set.
     */
    String diamondAalance;

    public String getDiamondAalance() {
        return diamondAalance;
    }

    public void setDiamondAalance(String diamondAalance) {
        this.diamondAalance = diamondAalance;
    }

}
