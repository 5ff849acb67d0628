/*
 * Phone strategy that accepts exactly ten digits and shows them with spaces at indices 3 and 7, as
 * in 123 456 7890, for a spaced length of 12.
 */
package com.privador.library.widget.phone.strategy;

import java.util.ArrayList;
import java.util.List;

class CanadaPhoneStrategy implements IPhoneStrategy {
    private static List<Integer> spaceIndex = new ArrayList<Integer>() {
        {
            add(3);
            add(7);
        }
    };

    //加上俩空格的
    private static final int phoneLength = 12;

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
        // Checks the bare digits only, so the spaced 12-character form does not match.
        return phone.matches("\\d{10}");
    }

}
