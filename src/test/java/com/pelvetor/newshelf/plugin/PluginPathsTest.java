/*
 * Checks that PluginPaths.copyFileFromPath returns false when the target folder cannot be created,
 * because a plain file already has the folder's name.
 */
package com.pelvetor.newshelf.plugin;

import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Copying a plug-in file reports whether the copy landed. */
@RunWith(RobolectricTestRunner.class)
public class PluginPathsTest {

    @Test
    public void aCopyWhoseTargetCannotBeCreatedFails() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File source = new File(dir, "libplugin.so");
        Files.write(source.toPath(), "plugin".getBytes("UTF-8"));
        // An empty file named "plugins" takes the place where the target's parent folder would
        // have to be created, so the copy has nowhere to land.
        File notAFolder = new File(dir, "plugins");
        Files.write(notAFolder.toPath(), new byte[0]);

        assertFalse(PluginPaths.copyFileFromPath(source.getPath(), new File(notAFolder, "libplugin.so").getPath()));
    }
}
