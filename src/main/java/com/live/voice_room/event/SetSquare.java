/*
 * Mutable holder for one int page, which stays 0 until setPage is called.
 */
package com.live.voice_room.event;

public class SetSquare {
    int page;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
