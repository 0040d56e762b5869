/*
 * Round-trips strings, byte arrays and files through the static Encrypt calls under a text key. It
 * also checks the hex form of string output, the switch to AES, sizes around the large-array
 * limits, and the null or false results for bad input.
 */
package com.galromex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EncryptTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void stringsArraysAndFilesRoundTrip() throws Exception {
        String hex = Encrypt.EncryptString("按摩椅 chair 42", "secret");
        // Upper-case hex in whole 16-digit groups, each one an 8-byte block.
        assertTrue(hex.matches("([0-9A-F]{16})+"));
        assertEquals("按摩椅 chair 42", Encrypt.DecryptString(hex, "secret"));
        // The wrong key only has to give something other than the text.
        assertNotEquals("按摩椅 chair 42", Encrypt.DecryptString(hex, "other"));

        byte[] data = "0123456789abcdef-xyz".getBytes("UTF-8");
        assertArrayEquals(data, Encrypt.DecryptArray(Encrypt.EncryptArray(data, "secret"), "secret"));

        File src = tmp.newFile(), enc = tmp.newFile(), dec = tmp.newFile();
        Files.write(src.toPath(), data);
        assertTrue(Encrypt.EncryptFile(src.getPath(), enc.getPath(), "secret"));
        assertTrue(Encrypt.DecryptFile(enc.getPath(), dec.getPath(), "secret"));
        assertArrayEquals(data, Files.readAllBytes(dec.toPath()));
    }

    @Test
    public void aesWhenSet() throws Exception {
        Encrypt encrypt = new Encrypt();
        String des = Encrypt.EncryptString("price 5.00", "secret");
        // Set on an instance, yet it changes the static calls below, so the type is shared state;
        // finally sets DES again for later tests.
        encrypt.SetEncryptType("AES");
        try {
            String aes = Encrypt.EncryptString("price 5.00", "secret");
            // 32 hex digits are 16 bytes, one AES block for the 10-byte text.
            assertEquals(32, aes.length());
            assertNotEquals(des, aes);
            assertEquals("price 5.00", Encrypt.DecryptString(aes, "secret"));
        } finally {
            encrypt.SetEncryptType("DES");
        }
    }

    // Past 200 KiB only the head is encrypted; past 400 KiB the even bytes are.
    @Test
    public void largeArraysRoundTripOnBothSidesOfTheLimits() throws Exception {
        // 204800 bytes are 200 KiB and 409600 are 400 KiB, so these sizes sit one byte past the
        // first limit, exactly on the second and one byte past it.
        for (int n : new int[] {204801, 409600, 409601}) {
            byte[] data = new byte[n];
            new Random(n).nextBytes(data);
            assertArrayEquals("size " + n, data, Encrypt.DecryptArray(Encrypt.EncryptArray(data, "k"), "k"));
        }
    }

    @Test
    public void emptyOrMalformedInputGivesNoResult() throws Exception {
        assertNull(Encrypt.EncryptString("", "k"));
        assertNull(Encrypt.EncryptString("text", ""));
        // 18 hex digits are not a whole number of 16-digit groups.
        assertNull(Encrypt.DecryptString("0123456789ABCDEF01", "k"));
        assertFalse(Encrypt.EncryptFile(new File(tmp.getRoot(), "none").getPath(), tmp.newFile().getPath(), "k"));
    }
}
