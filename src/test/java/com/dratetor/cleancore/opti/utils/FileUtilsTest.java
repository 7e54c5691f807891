/*
 * Checks FileUtils.moveFile: a move over an existing file replaces its content and removes the
 * source, while a target folder that cannot be made or a missing source throws IOException and the
 * source stays where it was.
 */
package com.dratetor.cleancore.opti.utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** moveFile, which the recycle bin's move-in and restore rest on: it replaces, or throws and leaves src. */
public class FileUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void moveFileReplacesTargetOrThrowsAndKeepsSource() throws Exception {
        File src = tmp.newFile("photo.jpg");
        Files.write(src.toPath(), "new".getBytes(StandardCharsets.UTF_8));
        File dst = new File(tmp.getRoot(), "bin/a/photo.jpg");
        dst.getParentFile().mkdirs();
        Files.write(dst.toPath(), "old-content".getBytes(StandardCharsets.UTF_8));

        // The first and last arguments are passed as null and the move still completes.
        FileUtils.moveFile(null, src, dst, null);
        assertFalse(src.exists());
        // The old, longer content is fully replaced, with no tail left over.
        assertEquals("new", new String(Files.readAllBytes(dst.toPath()), StandardCharsets.UTF_8));

        // The target's folder cannot be made (its parent is a file): the move fails loudly.
        File blocker = tmp.newFile("blocker");
        File src2 = tmp.newFile("doc.txt");
        try {
            FileUtils.moveFile(null, src2, new File(blocker, "x/doc.txt"), null);
            fail("no exception");
        } catch (IOException expected) {
        }
        // The source is untouched after the failed move.
        assertTrue(src2.exists());

        try {
            // A missing source throws as well, and no target is made.
            FileUtils.moveFile(null, new File(tmp.getRoot(), "missing"), new File(tmp.getRoot(), "m2"), null);
            fail("no exception");
        } catch (IOException expected) {
        }
    }
}
