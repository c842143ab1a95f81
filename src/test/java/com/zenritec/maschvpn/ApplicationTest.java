/*
 * Checks what the application reports to the native core at start, as read from the first line of
 * stderr.log in the external files directory. That line holds the locale tag with dashes turned
 * into underscores, plus the files, external files and cache paths. A tag without a dash, such as
 * en, passes through unchanged.
 */
package com.zenritec.maschvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    static String firstStderrLine() throws Exception {
        File stderr = new File(Application.instance.getExternalFilesDir(null), "stderr.log");
        // The file may appear only after start has returned, so this polls up to 100 times at 50
        // milliseconds, about five seconds, before reading.
        for (int i = 0; i < 100 && !stderr.exists(); i++) {
            Thread.sleep(50);
        }
        return Files.readAllLines(stderr.toPath()).get(0);
    }

    @Test
    @Config(qualifiers = "b+zh+Hans+CN")
    public void startSetsUpTheNativeCoreWithTheAppDirectories() throws Exception {
        Application app = Application.instance;
        assertEquals("zh-Hans-CN", Locale.getDefault().toLanguageTag());
        String line = firstStderrLine();
        assertEquals("librainbox: locale=zh_Hans_CN base=" + app.getFilesDir().getPath()
                + " working=" + app.getExternalFilesDir(null).getPath()
                + " temp=" + app.getCacheDir().getPath(), line);
        assertTrue(app.getCacheDir().isDirectory());
    }

    @Test
    @Config(qualifiers = "en")
    public void aTagWithoutDashIsPassedUnchanged() throws Exception {
        assertTrue(firstStderrLine().startsWith("librainbox: locale=en base="));
    }
}
