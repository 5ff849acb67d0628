/*
 * A SquareItem holding a list of LabelBean tags; it starts as an empty LinkedList, but setTags can
 * replace it with null.
 */
package com.live.voice_room.bussness.square.data.bean;

import java.util.LinkedList;
import java.util.List;

public class Tags extends SquareItem {
    List<LabelBean> tags = new LinkedList<>();

    public List<LabelBean> getTags() {
        return tags;
    }

    public void setTags(List<LabelBean> tags) {
        this.tags = tags;
    }
}
