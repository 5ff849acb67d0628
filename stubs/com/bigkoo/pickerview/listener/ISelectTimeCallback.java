// Stand-in for the Android-PickerView library (WheelView): a working replacement with only the members this app calls.
package com.bigkoo.pickerview.listener;

/** Told when any wheel of a WheelTime settles on a new value. */
public interface ISelectTimeCallback {
    void onTimeSelectChanged();
}
