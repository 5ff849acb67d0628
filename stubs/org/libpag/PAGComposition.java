// Stand-in for the libpag animation library (native, not usable here): a composition of layers.
package org.libpag;

import java.util.ArrayList;
import java.util.List;

public class PAGComposition extends PAGLayer {
    protected int width;
    protected int height;
    protected long duration = 1_000_000L;
    private final List<PAGLayer> layers = new ArrayList<>();

    protected PAGComposition(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static PAGComposition Make(int width, int height) {
        return new PAGComposition(width, height);
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    /** Duration in microseconds. */
    public long duration() {
        return duration;
    }

    public boolean addLayer(PAGLayer layer) {
        return layer != null && layers.add(layer);
    }
}
