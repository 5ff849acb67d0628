// Stand-in for the ImagePicker library (com.lzy.imagepicker): a working replacement with only the members this app calls.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

/**
 * A picked picture or video. addTime is when an image was added (ms); for a video the picker
 * stores its duration (ms) there, as the app reads it.
 */
public class ImageItem implements Serializable {
    public String name;
    public String path;
    public long size;
    public int width;
    public int height;
    public String mimeType;
    public long addTime;
}
