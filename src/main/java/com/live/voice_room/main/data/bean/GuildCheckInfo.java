/*
 * Holds one int, isGuildPerson, behind a getter and setter; it reads 0 until set.
 */
package com.live.voice_room.main.data.bean;

public class GuildCheckInfo {
    int isGuildPerson;

    public int getIsGuildPerson() {
        return isGuildPerson;
    }

    public void setIsGuildPerson(int isGuildPerson) {
        this.isGuildPerson = isGuildPerson;
    }
}
