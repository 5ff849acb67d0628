/*
 * Carries one public list of strings, searchs, which stays null until assigned.
 */
package com.live.voice_room.main.data.bean;

import java.util.List;

public class SearchData {
    public List<String> searchs;
}
