// Stand-in for the AndroidAutoSize library: a working replacement with only the members this app calls.
package me.jessyan.autosize.internal;

/** Marks an activity or fragment whose screen density must not be adapted. */
public interface CancelAdapt {
}
