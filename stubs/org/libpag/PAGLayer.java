// Stand-in for the libpag animation library (native, not usable here): a layer with its timing.
package org.libpag;

public class PAGLayer {
    protected long startTime;

    public void setStartTime(long time) {
        startTime = time;
    }
}
