/*
 * Exercises the static FileSystem helpers inside a temporary folder. Each helper returns true,
 * data or a size on success, and false or null on refusal, when it writes the reason into err[0].
 * The tests cover copying, renaming and deleting files and folders, the refusal messages, and how
 * saveFile's offset chooses between recreating, appending and overwriting.
 */
package com.galromex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileSystemTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A one-slot out-parameter shared by all calls in a test, so each assert reads the latest
     * message.
     */
    private final String[] err = new String[1];

    private String path(String name) {
        return new File(tmp.getRoot(), name).getPath();
    }

    private static String text(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)), "UTF-8");
    }

    @Test
    public void copiesRenamesReadsAndDeletesFilesAndFolders() {
        byte[] data = new byte[2500];
        new Random(2).nextBytes(data);
        // Creates both levels, a and b, in one call.
        assertTrue(FileSystem.createDirectory(path("a/b"), false, err));
        assertTrue(FileSystem.saveFile(path("a/b/f.bin"), data, 0, err));
        // A folder as the destination keeps the file's name, so the copy lands at f.bin in the
        // root.
        assertTrue(FileSystem.copyFile(path("a/b/f.bin"), tmp.getRoot().getPath(), false, err));
        assertArrayEquals(data, FileSystem.readFile(path("f.bin"), err));
        assertTrue(FileSystem.copyDirectory(path("a"), path("c"), false, err));
        assertArrayEquals(data, FileSystem.readFile(path("c/b/f.bin"), err));

        assertTrue(FileSystem.renameFile(path("f.bin"), path("g.bin"), err));
        assertTrue(FileSystem.renameDirectory(path("c"), path("d"), err));
        assertEquals(2500, FileSystem.getFileSize(path("d/b/f.bin")));
        assertFalse(FileSystem.isFileExist(path("f.bin")));

        assertTrue(FileSystem.deleteFile(path("g.bin"), err));
        assertTrue(FileSystem.deleteDirectory(path("a"), err));
        assertFalse(FileSystem.isFileExist(path("g.bin")));
        assertFalse(FileSystem.isDirectoryExist(path("a")));
    }

    @Test
    public void copiesAFolderToARelativeName() {
        // A relative destination resolves against the working directory, hence a unique name and
        // the delete in finally.
        String rel = "fs-copy-" + System.nanoTime();
        assertTrue(FileSystem.createDirectory(path("a/b"), false, err));
        assertTrue(FileSystem.saveFile(path("a/b/f.txt"), "x".getBytes(), 0, err));
        try {
            assertTrue(FileSystem.copyDirectory(path("a"), rel, false, err));
            assertArrayEquals("x".getBytes(), FileSystem.readFile(rel + "/b/f.txt", err));
        } finally {
            FileSystem.deleteDirectory(rel, err);
        }
    }

    @Test
    public void refusesAndSaysWhy() throws Exception {
        String a = path("a.txt"), b = path("b.txt");
        Files.write(Paths.get(a), "new".getBytes("UTF-8"));
        Files.write(Paths.get(b), "older text".getBytes("UTF-8"));
        assertFalse(FileSystem.copyFile(a, b, false, err));
        assertEquals("目标文件[" + b + "]已经存在", err[0]);
        // Overwriting replaces the whole file: "new" is shorter than "older text", and no tail of
        // it remains.
        assertTrue(FileSystem.copyFile(a, b, true, err));
        assertEquals("new", text(b));

        // Rename refuses an existing target, since it takes no overwrite flag.
        assertFalse(FileSystem.renameFile(a, b, err));
        assertEquals("文件[" + b + "]已经存在", err[0]);
        assertFalse(FileSystem.deleteFile(tmp.getRoot().getPath(), err));
        assertEquals("文件[" + tmp.getRoot().getPath() + "]不是文件", err[0]);
        assertNull(FileSystem.readFile(path("none"), err));
        assertEquals("文件不存在", err[0]);
        assertFalse(FileSystem.copyDirectory(path("none"), path("x"), false, err));
        assertEquals("源文件夹[" + path("none") + "]不存在", err[0]);
        // Empty data is refused and leaves the file as it was.
        assertFalse(FileSystem.saveFile(a, new byte[0], 0, err));
        assertEquals("new", text(a));
    }

    @Test
    public void saveFileRecreatesAppendsAndWritesAtAnOffset() throws Exception {
        String p = path("s.txt");
        assertTrue(FileSystem.saveFile(p, "old contents".getBytes(), 0, err));
        // Offset 0 recreates the file, so the 10 bytes replace the 12 of "old contents" with
        // nothing left over.
        assertTrue(FileSystem.saveFile(p, "0123456789".getBytes(), 0, err));
        // An offset of -1 appends X, making 11 bytes.
        assertTrue(FileSystem.saveFile(p, "X".getBytes(), -1, err));
        // Offset 500 lies past the end, and Y is added right after X with no gap.
        assertTrue(FileSystem.saveFile(p, "Y".getBytes(), 500, err));
        assertEquals("0123456789XY", text(p));
        // An offset inside the file overwrites in place without truncating, so "ab" replaces "23".
        assertTrue(FileSystem.saveFile(p, "ab".getBytes(), 2, err));
        assertEquals("01ab456789XY", text(p));
    }
}
