/*
 * Pins StringUtils' helpers: newline joining, emptiness checks over varargs, MD5 as uppercase hex,
 * picking the first non-empty text, and padding times to 13 digits.
 */
package com.pritator.readic.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    public void buildsAndChecksStrings() {
        // Every argument is followed by a newline, and null is written as "null".
        assertEquals("a\nnull\n", StringUtils.buildStr("a", null));
        // No arguments at all counts as empty.
        assertTrue(StringUtils.isEmpty());
        // One empty argument is enough to count as empty.
        assertTrue(StringUtils.isEmpty("a", ""));
        assertFalse(StringUtils.isEmpty("a", "b"));
        // The 16-byte digest as 32 uppercase hex digits.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", StringUtils.getMd5("abc"));
    }

    @Test
    public void picksTheFirstNonEmpty() {
        assertEquals("b", StringUtils.twoTextEmpty("", "b"));
        // When neither text is non-empty, twoTextEmpty falls back to "???".
        assertEquals("???", StringUtils.twoTextEmpty(null, ""));
        assertEquals("c", StringUtils.getNonNullString(null, "", "c"));
        // getNonNullString gives null when no argument is non-empty.
        assertNull(StringUtils.getNonNullString("", null));
    }

    @Test
    public void padsTimesToThirteenDigits() {
        // Shorter text is right-padded with zeros to 13 digits; longer text is kept as is.
        assertEquals("1230000000000", StringUtils.getTime("123"));
        assertEquals("12345678901234", StringUtils.getTime("12345678901234"));
        // Ten-digit seconds padded to 13 digits equals times 1000: 1700000000 gives 1700000000000.
        assertEquals(1700000000000L, StringUtils.strToLongTime("1700000000"));
    }
}
