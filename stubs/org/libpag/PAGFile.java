// Stand-in for the libpag animation library (native, not usable here): a PAG file. Nothing is
// decoded; every load gives a 1-second composition so that views can report start and end.
package org.libpag;

import android.content.res.AssetManager;

public class PAGFile extends PAGComposition {
    private final String path;

    private PAGFile(String path) {
        super(0, 0);
        this.path = path;
    }

    public static PAGFile Load(String path) {
        return new PAGFile(path);
    }

    public static PAGFile Load(AssetManager manager, String fileName) {
        return new PAGFile("assets://" + fileName);
    }

    public String path() {
        return path;
    }

    /** Duration in microseconds. */
    public void setDuration(long duration) {
        if (duration > 0) this.duration = duration;
    }
}
