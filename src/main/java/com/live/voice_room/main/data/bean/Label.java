package com.live.voice_room.main.data.bean;

/**
 * A room category label: name is shown, value is the id sent; selected is the local choice.
 */
public class Label {
    private String name = "";
    private int value;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
