// Stand-in for the Android-PickerView library (WheelView): a working replacement with only the members this app calls.
package com.contrarywind.listener;

/** Told the index a WheelView settled on after the user scrolled or tapped it. */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
