/*
 * Tests XMLAccess as a cursor over one XML document. Create or Load sets the document, AddRoot and
 * AddChild add nodes under the cursor without moving it, AddAttributes marks the cursor node, the
 * Move and SetPath calls move it, and Save writes the file. It also checks the saved text under
 * another platform charset and the refusals for bad files and paths.
 */
package com.galromex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XMLAccessTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesAFileAndReadsItBack() throws Exception {
        String path = new File(tmp.getRoot(), "chairs.xml").getPath();
        XMLAccess out = new XMLAccess();
        out.Create(path);
        out.AddRoot("chairs");
        out.MoveToRoot();
        // AddChild leaves the cursor on the parent, so both chairs go under the root.
        out.AddChild("chair");
        out.AddChild("chair");
        out.MoveToChild("chair", 0);
        out.AddAttributes("mac", "A1");
        // The cursor stays on the first chair, so MoveToNext then reaches the second.
        out.AddChild("area", "上海");
        assertTrue(out.MoveToNext());
        out.AddAttributes("mac", "B2");
        out.AddChild("area", "杭州");
        out.Save();

        XMLAccess in = new XMLAccess();
        assertTrue(in.Load(path));
        // The path matches both area nodes, and the cursor lands on the first.
        in.SetPath("/chairs/chair/area");
        assertEquals("上海", in.GetText());
        in.MoveToRoot();
        assertEquals(2, in.GetChildsCount());
        // Picks the chair whose mac attribute is B2.
        in.MoveToChild("chair", "mac", "B2");
        in.MoveToChild("area");
        assertEquals("杭州", in.GetText());
    }

    @Test
    public void savesUtf8WhateverThePlatformCharset() throws Exception {
        File f = new File(tmp.getRoot(), "area.xml");
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        // A child JVM with the same classpath and GBK as its default charset runs main below.
        // Reading 上海 back shows that the saved encoding does not follow the platform charset.
        Process p = new ProcessBuilder(java, "-Dfile.encoding=GBK", "-cp", System.getProperty("java.class.path"),
                XMLAccessTest.class.getName(), f.getPath()).inheritIO().start();
        assertEquals(0, p.waitFor());
        XMLAccess in = new XMLAccess();
        assertTrue(in.Load(f.getPath()));
        in.SetPath("/chairs/area");
        assertEquals("上海", in.GetText());
    }

    /** Saves a document with Chinese text, in the JVM that the test above starts with another platform charset. */
    public static void main(String[] args) throws Exception {
        XMLAccess out = new XMLAccess();
        out.Create(args[0]);
        out.AddRoot("chairs");
        out.MoveToRoot();
        out.AddChild("area", "上海");
        out.Save();
    }

    @Test
    public void badFilesAndPathsAreRefused() throws Exception {
        XMLAccess xml = new XMLAccess();
        assertFalse(xml.Load(new File(tmp.getRoot(), "none.xml").getPath()));
        File bad = tmp.newFile("bad.xml");
        Files.write(bad.toPath(), "<a><b></a>".getBytes("UTF-8"));
        assertFalse(xml.Load(bad.getPath()));

        xml.Create(bad.getPath());
        xml.AddRoot("config");
        xml.MoveToRoot();
        xml.AddChild("db");
        // A wrong root and a missing child both throw with the same message.
        for (String p : new String[] {"/other", "/config/none"}) {
            try {
                xml.SetPath(p);
                fail(p);
            } catch (Exception e) {
                assertEquals("路径错误", e.getMessage());
            }
        }
        xml.MoveToRoot();
        // The root has no parent, and db has no following sibling.
        assertFalse(xml.MoveToParent());
        xml.MoveToChild("db");
        assertFalse(xml.MoveToNext());
    }

    @Test
    public void loadReadsNoExternalEntity() throws Exception {
        File secret = tmp.newFile("secret.txt");
        Files.write(secret.toPath(), "SECRET".getBytes("UTF-8"));
        File f = tmp.newFile("ext.xml");
        // The entity names the local file by its file: URI. Load must succeed while the root's
        // text stays empty, so the file's content does not appear.
        Files.write(f.toPath(), ("<!DOCTYPE r [<!ENTITY e SYSTEM \"" + secret.toURI() + "\">]><r>&e;</r>").getBytes("UTF-8"));
        XMLAccess xml = new XMLAccess();
        assertTrue(xml.Load(f.getPath()));
        xml.MoveToRoot();
        assertEquals("", xml.GetText());
    }
}
