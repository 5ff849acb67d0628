// Stand-in for the Android-PickerView library (WheelView): a working replacement with only the members this app calls.
package com.contrarywind.adapter;

/** The items of a WheelView. */
public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
