/*
 * Contract for per-region phone validation, space positions and spaced display length.
 */
package com.privador.library.widget.phone.strategy;

import java.util.List;

public interface IPhoneStrategy {
    boolean checkPhone(String phone);
    List<Integer> getSpaceIndex();
    int getPhoneLength();
}
