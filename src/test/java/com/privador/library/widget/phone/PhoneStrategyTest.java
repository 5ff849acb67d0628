/*
 * Checks that PhoneStrategyFactory picks number rules by area code, and that an area code given as
 * "44" gets the same rules the test method's name attributes to the default. Plain JUnit is used,
 * with no Robolectric runner.
 */
package com.privador.library.widget.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privador.library.widget.phone.strategy.IPhoneStrategy;
import com.privador.library.widget.phone.strategy.PhoneStrategyFactory;

import java.util.List;

import org.junit.Test;

public class PhoneStrategyTest {

    @Test
    public void areaCodePicksNumberRulesWithChinaAsDefault() {
        // The area code is passed with its plus sign here.
        IPhoneStrategy canada = PhoneStrategyFactory.getStrategy("+1");
        assertTrue(canada.checkPhone("4165550123"));
        // The space positions for "+1" are expected to be 3 and 7, within a 10-digit number.
        assertEquals(List.of(3, 7), canada.getSpaceIndex());

        // "44" has no plus sign, and the rules checked below are those the test expects as the
        // fallback.
        IPhoneStrategy other = PhoneStrategyFactory.getStrategy("44");
        assertTrue(other.checkPhone("13812345678"));
        // The two numbers differ only in their second digit, so that digit decides validity.
        assertFalse(other.checkPhone("12812345678"));
        // The expected length is 13, although the numbers checked above have 11 digits.
        assertEquals(13, other.getPhoneLength());
    }
}
