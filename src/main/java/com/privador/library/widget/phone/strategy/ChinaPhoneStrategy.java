/*
 * Phone strategy for 11-digit numbers that start with 1 followed by a digit from 3 to 9, shown
 * with spaces at indices 3 and 8, as in 138 1234 5678.
 */
package com.privador.library.widget.phone.strategy;

import java.util.ArrayList;
import java.util.List;

class ChinaPhoneStrategy implements IPhoneStrategy {
    private static List<Integer> spaceIndex = new ArrayList<Integer>() {
        {
            add(3);
            add(8);
        }
    };

    //加上俩空格的
    private static final int phoneLength = 13;

    @Override
    public List<Integer> getSpaceIndex() {
        return spaceIndex;
    }


    @Override
    public int getPhoneLength() {
        return phoneLength;
    }

    @Override
    public boolean checkPhone(String phone) {
        // Pass digits only; the spaced 13-character form fails this pattern.
        return phone.matches("[1][3456789]\\d{9}");
    }

}
