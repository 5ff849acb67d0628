/*
 * Mutable holder that carries one diamond value as a String, readable and replaceable through its
 * accessors.
 */
package com.live.voice_room.event;

public class DiamondBus {
    String diamond;

    public DiamondBus(String diamond) {
        this.diamond = diamond;
    }

    public String getDiamond() {
        return diamond;
    }

    public void setDiamond(String diamond) {
        this.diamond = diamond;
    }
}
