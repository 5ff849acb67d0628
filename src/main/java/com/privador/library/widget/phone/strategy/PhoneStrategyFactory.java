/*
 * Maps a prefix key, with or without a leading plus, to its phone strategy.
 */
package com.privador.library.widget.phone.strategy;

import java.util.HashMap;
import java.util.Map;

public class PhoneStrategyFactory {

    private static Map<String, IPhoneStrategy> phoneMap = new HashMap<String, IPhoneStrategy>() {
        {
            put("86", new ChinaPhoneStrategy());
            put("+86", new ChinaPhoneStrategy());
            put("1", new CanadaPhoneStrategy());
            put("+1", new CanadaPhoneStrategy());
        }
    };

    /**
     * Unknown or null names fall back to the strategy stored under "86", so this never returns
     * null.
     */
    public static IPhoneStrategy getStrategy(String name) {
        if (phoneMap.containsKey(name))
            return phoneMap.get(name);

        return phoneMap.get("86");
    }
}
