// Stand-in for the Tencent IM SDK (V2TIM): a working replacement with only the members this app calls.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMImageElem extends V2TIMElem {
    String path;
    String url;
    String uuid;
    int width;
    int height;
    long size;

    public String getPath() {
        return path;
    }

    /** The uploaded image; empty until the image has reached the server. */
    public List<V2TIMImage> getImageList() {
        List<V2TIMImage> list = new ArrayList<>();
        if (url != null) {
            list.add(new V2TIMImage());
        }
        return list;
    }

    public class V2TIMImage {
        public String getUUID() {
            return uuid;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public long getSize() {
            return size;
        }
    }
}
