/*
 * Holds lists of asset URLs and splits them into two de-duplicated download lists by file suffix:
 * archives and videos in one, everything except zip in the other. Each method walks giftIcons,
 * activityGiftIcons and animations in that order, skipping any list that is null, and keeps the
 * first occurrence of each URL.
 */
package com.live.voice_room.main.data.bean;

import java.util.ArrayList;
import java.util.List;

public class AssetDownloadBean {
    public String version;
    public int versionNum;
    public List<String> giftIcons;
    public List<String> activityGiftIcons;
    public List<String> animations;


    /**
     * Collects URLs ending in zip or mp4. endsWith is case-sensitive, so "ZIP" does not match. The
     * contains check keeps each URL once, even when it appears in more than one list.
     */
    public List<String> marginZipPath() {
        List<String> list = new ArrayList();
        if (giftIcons != null) {
            for (String url : giftIcons) {
                if (url.endsWith("zip") || url.endsWith("mp4")) {
                    if (!list.contains(url))
                        list.add(url);
                }
            }
        }
        if (activityGiftIcons != null) {
            for (String url : activityGiftIcons) {
                if (url.endsWith("zip") || url.endsWith("mp4")) {
                    if (!list.contains(url))
                        list.add(url);
                }
            }
        }
        if (animations != null) {
            for (String url : animations) {
                if (url.endsWith("zip") || url.endsWith("mp4")) {
                    if (!list.contains(url))
                        list.add(url);
                }
            }
        }
        return list;
    }

    /**
     * Keeps every URL not ending in zip, so mp4 URLs land here as well as in marginZipPath.
     */
    public List<String> marginImagePath() {
        List<String> imageList = new ArrayList();
        if (giftIcons != null) {
            for (String url : giftIcons) {
                if (!url.endsWith("zip"))
                    if (!imageList.contains(url))
                        imageList.add(url);
            }
        }
        if (activityGiftIcons != null) {
            for (String url : activityGiftIcons) {
                if (!url.endsWith("zip"))
                    if (!imageList.contains(url))
                        imageList.add(url);
            }
        }
        if (animations != null) {
            for (String url : animations) {
                if (!url.endsWith("zip"))
                    if (!imageList.contains(url))
                        imageList.add(url);
            }
        }
        return imageList;
    }

}
