// Stand-in for the AndroidAutoSize library: a working replacement with only the members this app calls.
package me.jessyan.autosize.external;

import java.util.ArrayList;
import java.util.List;

/** Records the outside library activities whose screen density must not be adapted. */
public class ExternalAdaptManager {
    private final List<String> cancelAdaptList = new ArrayList<>();

    public synchronized ExternalAdaptManager addCancelAdaptOfActivity(Class<?> targetClass) {
        if (targetClass != null && !cancelAdaptList.contains(targetClass.getCanonicalName())) {
            cancelAdaptList.add(targetClass.getCanonicalName());
        }
        return this;
    }
}
