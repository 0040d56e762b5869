/*
 * Tests StringOperator's length, replace, find, split and list helpers, LanguageUtil's bundle
 * lookups with and without arguments, and Common.getHostIP. It also covers the -1, null and
 * not-found results for empty or unknown input.
 */
package com.galromex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.InetAddress;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

public class StringLanguageCommonTest {
    /**
     * resourceFile is static and the tests change it, so the starting value is put back after each
     * test.
     */
    private final String bundle = LanguageUtil.resourceFile;

    @After
    public void restoreBundle() {
        LanguageUtil.resourceFile = bundle;
    }

    @Test
    public void stringsBundlesAndHostAddress() throws Exception {
        // A result of 4 for "a中" fits a count of UTF-8 bytes, 1 + 3.
        assertEquals(4, StringOperator.getLength("a中"));
        assertEquals("x-y-z", StringOperator.replace("x, y, z", ", ", "-"));
        assertEquals(2, StringOperator.find("ab", "abcab"));
        assertEquals("", StringOperator.convertNull(null));
        // A null separator splits on "|"; when the text has no "|", as in the next test, the
        // result is null.
        assertArrayEquals(new String[] {"a", "b", "c"}, StringOperator.split("a|b|c", null));
        assertEquals(Arrays.asList("a", "b"), StringOperator.getVectorByString(",a,b,", ","));

        // Before the bundle is set, a lookup gives "[key] not found!".
        assertEquals("[title] not found!", LanguageUtil.getString("title", "zh"));
        LanguageUtil.resourceFile = "com.galromex.util.messages";
        assertEquals("你好，Li", LanguageUtil.getString("greeting", "zh", new Object[] {"Li"}));
        assertEquals("Chairs", LanguageUtil.getString("title", "zh"));

        assertEquals(InetAddress.getLocalHost().getHostAddress(), Common.getHostIP());
    }

    @Test
    public void emptyOrUnknownInputs() throws Exception {
        assertEquals(-1, StringOperator.getLength(null));
        assertNull(StringOperator.replace("abc", "", "x"));
        assertEquals(-1, StringOperator.find("", "abc"));
        assertNull(StringOperator.split("abc", null));
        assertNull(StringOperator.getVectorByString("", ","));
        LanguageUtil.resourceFile = "com.galromex.util.messages";
        assertEquals("[none] not found!", LanguageUtil.getString("none", "zh"));
        // The "broken" entry, given an argument, gives the same not-found text.
        assertEquals("[broken] not found!", LanguageUtil.getString("broken", "zh", new Object[] {"5"}));
    }

    @Test
    public void splitGivesOneSlotPerField() {
        // A trailing empty field is dropped, inner empty fields are kept, and a lone separator
        // gives an empty array.
        assertArrayEquals(new String[] {"a", "b"}, StringOperator.split("a,b,", ","));
        assertArrayEquals(new String[] {"a", "", "b"}, StringOperator.split("a,,b", ","));
        assertArrayEquals(new String[] {"a", "", "b"}, StringOperator.split("a::::b", "::"));
        assertArrayEquals(new String[0], StringOperator.split(",", ","));
    }
}
