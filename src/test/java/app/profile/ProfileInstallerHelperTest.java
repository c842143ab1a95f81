/*
 * Tests ProfileInstallerHelper, whose behaviour is chosen by a kind number, in each of its roles.
 * These are list encoding, result logging, preference summaries, view-model factories, native
 * library lookup inside the APK, and the deferred-component method channel. Each test checks only
 * observable output: decoded lists, ProfileInstaller log entries, returned objects or channel
 * replies.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.ViewModel;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;

import app.channel.InstallLogger;
import app.channel.ResultCallback;
import app.engine.BinaryMessenger;
import app.nativelib.NativeLibrary;
import app.state.ObjectFactory;
import app.store.DefaultObjectFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ProfileInstallerHelperTest {

    @Test
    public void listsRoundTripByKind() throws IOException {
        List<Object> list = Arrays.asList(1, "a", null, "b");
        ProfileInstallerHelper whole = new ProfileInstallerHelper(9);
        // Kind 9 keeps every element, the integer and the null included, while kind 0 keeps only
        // the strings: 1, a, null, b becomes a, b.
        assertEquals(list, whole.decodeList(whole.encodeList(list)));
        ProfileInstallerHelper strings = new ProfileInstallerHelper(0);
        assertEquals(Arrays.asList("a", "b"), strings.decodeList(strings.encodeList(list)));
    }

    @Test
    public void resultsAndDiagnosticsAreLogged() {
        ProfileInstallerHelper helper = new ProfileInstallerHelper(0);
        // Result codes map to fixed log messages. 1 is the install success. 7 is an I/O failure,
        // logged at error level with its throwable. An unknown code such as 99 logs an empty
        // message.
        helper.onResult(1, null);
        IOException failure = new IOException("disk");
        helper.onResult(7, failure);
        helper.onResult(99, null);
        helper.onDiagnostic();
        // Of these five calls only four log, and the fourth entry is the compressed-profile
        // diagnostic.
        new ProfileInstallerHelper(21).onResult(2, null);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ProfileInstaller");
        assertEquals(4, logs.size());
        assertEquals("RESULT_INSTALL_SUCCESS", logs.get(0).msg);
        assertEquals(Log.ERROR, logs.get(1).type);
        assertEquals("RESULT_IO_EXCEPTION", logs.get(1).msg);
        assertEquals(failure, logs.get(1).throwable);
        assertEquals("", logs.get(2).msg);
        assertEquals("DIAGNOSTIC_PROFILE_IS_COMPRESSED", logs.get(3).msg);
    }

    @Test
    public void notSetSummaryAndViewModels() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Not set", new ProfileInstallerHelper(19).getNotSetSummary(new EditTextPreference(context)));
        assertEquals("Not set", new ProfileInstallerHelper(0).getNotSetSummary(new ListPreference(context)));
        // Kinds 19 and 0 both give Not set for an unset preference. Kind 13 creates a plain
        // ObjectFactory for a view-model class, and kind 0 the DefaultObjectFactory.
        assertTrue(new ProfileInstallerHelper(13).create(ViewModel.class) instanceof ObjectFactory);
        assertTrue(new ProfileInstallerHelper(0).create(ViewModel.class) instanceof DefaultObjectFactory);
    }

    @Test
    public void nativeLibrariesAreFoundInTheApks() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File apk = File.createTempFile("base", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // The fake APK holds empty entries under two ABI directories; only their names matter,
            // because the lookup finds entries by path.
            for (String name : new String[] {"lib/arm64-v8a/libcore.so", "lib/x86_64/libcore.so", "lib/x86_64/libother.so"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.closeEntry();
            }
        }
        context.getApplicationInfo().sourceDir = apk.getPath();
        List<String> looked = new ArrayList<>();
        InstallLogger logger = new InstallLogger() {
            @Override public void log(Object[] args, String format) { looked.add((String) args[0]); }
        };
        // The ABIs are tried in the order given, and each tried path is logged: armeabi has no
        // entry, so x86_64 is found second. An ABI with no entry, mips, gives null.
        NativeLibrary found = ProfileInstallerHelper.findNativeLibrary(context, new String[] {"armeabi", "x86_64"}, "libcore.so", logger);
        assertEquals("lib/x86_64/libcore.so", found.zipEntry.getName());
        assertEquals(List.of("lib/armeabi/libcore.so", "lib/x86_64/libcore.so"), looked);
        found.zipFile.close();
        assertNull(ProfileInstallerHelper.findNativeLibrary(context, new String[] {"mips"}, "libcore.so", logger));
        // Every ABI directory that holds a file of that name is listed, so libother.so adds
        // nothing.
        Set<String> abis = new HashSet<>(Arrays.asList(ProfileInstallerHelper.listLibraryAbis(context, "libcore.so")));
        assertEquals(Set.of("arm64-v8a", "x86_64"), abis);
    }

    @Test
    public void deferredComponentChannelReachesItsHelper() {
        BinaryMessenger messenger = new BinaryMessenger();
        new ProfileInstallerHelper(messenger);
        List<Object> replies = new ArrayList<>();
        ResultCallback reply = new ResultCallback() {
            @Override public void success(Object result) { replies.add(result); }
            @Override public void error(String code, String message, Object details) { replies.add(code); }
            @Override public void notImplemented() { replies.add("not implemented"); }
        };
        // Registering a helper on the messenger binds the deferred-component channel to a kind 4
        // helper, and an install call through that channel sends no reply.
        messenger.invokeMethod("flutter/deferredcomponent", "installDeferredComponent", null, reply);
        assertEquals(4, ((ProfileInstallerHelper) messenger.channels.get("flutter/deferredcomponent").handler).getKind());
        assertTrue(replies.isEmpty());
        // A kind 3 helper answers the install-state query with a single null success.
        new ProfileInstallerHelper(3).onMethodCall(new NativeLibrary("getDeferredComponentInstallState", null), reply);
        assertEquals(Arrays.asList((Object) null), replies);
    }
}
