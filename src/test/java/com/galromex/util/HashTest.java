/*
 * Checks Hash's lower-case hex MD5 of text, bytes and files, and its CRC32 of files. The results
 * are compared with known vectors and with the JDK's MessageDigest and CRC32, with reads spread
 * over several buffers and null for missing input.
 */
package com.galromex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Random;
import java.util.zip.CRC32;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HashTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void md5OfTextBytesAndFileAndCrc32OfFile() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Hash.getHashString("abc"));
        // getHash(String) hashes the UTF-8 bytes of the text.
        assertArrayEquals(MessageDigest.getInstance("MD5").digest("abc".getBytes("UTF-8")), Hash.getHash("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Hash.getHashString(new byte[0]));
        File f = tmp.newFile();
        Files.write(f.toPath(), "123456789".getBytes("US-ASCII"));
        assertEquals("25f9e794323b453885f5181f1b624d0b", Hash.getHashString(f));
        assertEquals("cbf43926", Hash.getCRC32String(f));
    }

    @Test
    public void filesReadInSeveralBuffersAndMissingFiles() throws Exception {
        byte[] data = new byte[2500];
        new Random(1).nextBytes(data);
        File f = tmp.newFile();
        Files.write(f.toPath(), data);
        CRC32 crc = new CRC32();
        crc.update(data);
        int size = Hash.FILE_READ_BUFFER_SIZE;
        // The static buffer size is shared, so it is shrunk only inside try and put back in
        // finally. With 1024-byte buffers, the 2500 bytes take reads of 1024, 1024 and 452.
        Hash.FILE_READ_BUFFER_SIZE = 1024;
        try {
            assertEquals(Hash.getHashString(data), Hash.getHashString(f));
            // Compared in Long.toHexString's form, which drops leading zeros.
            assertEquals(Long.toHexString(crc.getValue()), Hash.getCRC32String(f));
        } finally {
            Hash.FILE_READ_BUFFER_SIZE = size;
        }
        File none = new File(tmp.getRoot(), "none");
        assertNull(Hash.getHashString(none));
        assertNull(Hash.getCRC32String(none));
        // The cast picks the String overload.
        assertNull(Hash.getHashString((String) null));
    }
}
