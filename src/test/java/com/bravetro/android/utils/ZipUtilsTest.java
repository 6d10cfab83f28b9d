/*
 * Checks ZipUtils.zipFile on a single file, a folder tree and a missing input, using a JUnit
 * temporary folder. Each archive is read back into a map from entry name to text. Entry names
 * start with a slash and begin at the input's own name, so one file zips as "/vpn.log" and a
 * folder's files as "/logs/...".
 */
package com.bravetro.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Map<String, String> read(File zip) throws Exception {
        // Keyed by entry name, so the comparison with Map.of checks names and contents regardless
        // of entry order.
        Map<String, String> entries = new TreeMap<>();
        try (ZipFile zf = new ZipFile(zip)) {
            for (ZipEntry e : java.util.Collections.list(zf.entries())) {
                // Each entry is read fully as UTF-8, and every entry becomes a key, so the
                // exact-map assertions also show that no separate directory entries are written.
                entries.put(e.getName(), new String(zf.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return entries;
    }

    @Test
    public void zipsOneFileUnderItsName() throws Exception {
        File log = tmp.newFile("vpn.log");
        Files.write(log.toPath(), "connected".getBytes(StandardCharsets.UTF_8));
        File out = new File(tmp.getRoot(), "one.zip");

        assertTrue(ZipUtils.zipFile(log.getPath(), out.getPath()));
        assertEquals(Map.of("/vpn.log", "connected"), read(out));
    }

    @Test
    public void zipsAFolderTreeWithPathsBelowItsParent() throws Exception {
        File logs = tmp.newFolder("logs");
        File sub = new File(logs, "old");
        assertTrue(sub.mkdir());
        Files.write(new File(logs, "a.txt").toPath(), "first".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(sub, "b.txt").toPath(), "second".getBytes(StandardCharsets.UTF_8));
        File out = new File(tmp.getRoot(), "tree.zip");

        assertTrue(ZipUtils.zipFile(logs.getPath(), out.getPath()));
        // Paths keep the folder name and its subfolder, but nothing above the folder: "old/b.txt"
        // becomes "/logs/old/b.txt".
        assertEquals(Map.of("/logs/a.txt", "first", "/logs/old/b.txt", "second"), read(out));
    }

    @Test
    public void missingInputFails() {
        // A missing input gives false rather than an exception.
        assertEquals(false, ZipUtils.zipFile(new File(tmp.getRoot(), "none").getPath(),
                new File(tmp.getRoot(), "none.zip").getPath()));
    }
}
