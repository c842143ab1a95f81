/*
 * Gathers several callback roles in one class, and each instance method picks its behaviour by
 * switching on the integer kind fixed at construction. The roles are a ViewModel factory,
 * round-tripping lists through Java serialization and Base64 text, method-call, diagnostic and
 * install-result handlers that either do nothing or log, and a not-set preference summary. The
 * companion object holds static helpers that list the app's base and split APKs, open them as zip
 * files and search their lib/<abi>/ entries. getApkPaths feeds both library lookups, and
 * findNativeLibrary hands its open ZipFile to the caller.
 */
package app.profile

import android.content.Context
import android.text.TextUtils
import android.util.Base64
import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference

import com.fjolskylduoryggisverndar.maschvpn.R

import app.view.ScrollFeedbackProvider

import app.channel.ResultCallback
import app.channel.InstallLogger

import app.messaging.MethodChannel
import app.messaging.MethodCallHandler
import app.messaging.StandardCodec

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.io.ObjectOutputStream
import java.util.regex.Pattern
import java.util.zip.ZipFile

import app.menu.ProfileEvent
import app.menu.InstallCallback

import app.supplier.ObjectDecoder

import app.state.ObjectFactory

import app.store.DefaultObjectFactory

import app.diagnostics.DiagnosticsCallback

import app.nativelib.NativeLibrary

import app.engine.BinaryMessenger

class ProfileInstallerHelper(val kind: Int) : ScrollFeedbackProvider, MethodCallHandler, InstallCallback,
    ViewModelProvider.Factory, DiagnosticsCallback {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Kind 13 yields ObjectFactory(true) and every other kind yields DefaultObjectFactory; the
        // unchecked cast means a modelClass that matches neither type only fails with
        // ClassCastException where the caller uses the result.
        when(kind) {
            13 -> {
                return ObjectFactory(true) as T
            }
            else ->
                return DefaultObjectFactory() as T
        }
    }

    fun decodeList(listString: String): List<*>? {
        when(kind) {
            9 -> {
                try {
                    // For kind 9 the decoded object is returned unfiltered and may be null;
                    // IOException and ClassNotFoundException are rethrown wrapped in
                    // RuntimeException.
                    return ObjectDecoder(ByteArrayInputStream(Base64.decode(listString, Base64.DEFAULT))).readObject() as List<*>?
                } catch (e: IOException) {
                    throw RuntimeException(e)
                } catch (e: ClassNotFoundException) {
                    throw RuntimeException(e)
                }
            }
            else -> {
                // Base64.DEFAULT also accepts the line breaks that encodeList writes.
                val list = ObjectDecoder(ByteArrayInputStream(Base64.decode(listString, Base64.DEFAULT)))
                    .readObject() as List<*>
                // Only String elements are copied, so a decoded list ["a", 1, null] comes back as
                // ["a"]; a decoded object that is not a List throws ClassCastException at the cast
                // above.
                val arrayList = ArrayList<String>()
                for (next in list) {
                    if (next is String)
                        arrayList.add(next)
                }
                return arrayList
            }
        }
    }

    /**
     * Both branches produce the same text, a Base64.DEFAULT encoding with line breaks, which
     * decodeList reads back; they differ only in that kind 9 wraps an IOException in
     * RuntimeException while other kinds let it propagate.
     */
    @Throws(IOException::class)
    fun encodeList(list: List<*>): String {
        when(kind) {
            9 -> {
                try {
                    val arrayOutputStream = ByteArrayOutputStream()
                    // The list and every element must be Serializable, or writeObject fails with
                    // an IOException subclass.
                    val objectOutputStream = ObjectOutputStream(arrayOutputStream)
                    objectOutputStream.writeObject(list)
                    // Flushing pushes buffered block data into the byte array before toByteArray
                    // reads it.
                    objectOutputStream.flush()
                    return Base64.encodeToString(arrayOutputStream.toByteArray(), Base64.DEFAULT)
                } catch (e: IOException) {
                    throw RuntimeException(e)
                }
            }
            else -> {
                val arrayOutputStream = ByteArrayOutputStream()
                val objectOutputStream = ObjectOutputStream(arrayOutputStream)
                objectOutputStream.writeObject(list)
                objectOutputStream.flush()
                val str: String = Base64.encodeToString(arrayOutputStream.toByteArray(), Base64.DEFAULT)
                return str
            }
        }
    }

    /**
     * A null result throws NullPointerException at the !! for every kind except 4.
     */
    override fun onMethodCall(call: NativeLibrary?, result: ResultCallback?) {
        when(kind) {
            3 -> {
                result!!.success(null)
                return
            }
            // Kind 4 never replies, so the caller's result callback stays pending.
            4 -> {
            }
            else ->
                result!!.success(null)
        }
    }

    /**
     * Kind 21 stays silent; every other kind writes one debug line.
     */
    override fun onDiagnostic() {
        when(kind) {
            21 -> {
                return
            }
            else -> {
                Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
                return
            }
        }
    }

    /**
     * Kind 21 ignores all results; other kinds map the code to a label and log it.
     */
    override fun onResult(code: Int, data: Any?) {
        when(kind) {
            21 -> {
                return
            }
            else -> {
                val message: String
                // An unlisted code, such as 9 or 0, falls to the empty message and is still logged
                // at debug level.
                when(code) {
                    1 -> {
                        message = "RESULT_INSTALL_SUCCESS"
                    }
                    6 -> {
                        message = "RESULT_BASELINE_PROFILE_NOT_FOUND"
                    }
                    7 -> {
                        message = "RESULT_IO_EXCEPTION"
                    }
                    2 -> {
                        message = "RESULT_ALREADY_INSTALLED"
                    }
                    11 -> {
                        message = "RESULT_DELETE_SKIP_FILE_SUCCESS"
                    }
                    8 -> {
                        message = "RESULT_PARSE_EXCEPTION"
                    }
                    3 -> {
                        message = "RESULT_UNSUPPORTED_ART_VERSION"
                    }
                    4 -> {
                        message = "RESULT_NOT_WRITABLE"
                    }
                    10 -> {
                        message = "RESULT_INSTALL_SKIP_FILE_SUCCESS"
                    }
                    5 -> {
                        message = "RESULT_DESIRED_FORMAT_UNSUPPORTED"
                    }
                    else -> {
                        message = ""
                    }
                }
                // Error results carry the throwable as their data
                if (code == 6 || code == 7 || code == 8) {
                    // For codes 6, 7 and 8 the data must be a Throwable or null; any other value
                    // throws ClassCastException here.
                    Log.e("ProfileInstaller", message, data as Throwable?)
                    return
                }
                Log.d("ProfileInstaller", message)
                return
            }
        }
    }

    override fun onScrollLimit(deviceId: Int, source: Int, axis: Int, atStart: Boolean) {
    }

    override fun onScrollProgress(deviceId: Int, source: Int, axis: Int, delta: Int) {
    }


    /**
     * Kind 19 expects an EditTextPreference and other kinds a ListPreference; passing the other
     * type throws ClassCastException.
     */
    fun getNotSetSummary(preference: Preference): CharSequence? {
        when(this.kind) {
            19 -> {
                val editTextPreference: EditTextPreference = preference as EditTextPreference
                // The not-set text is read through the preference's own context, so it follows
                // that context's locale and resources.
                return if (TextUtils.isEmpty(null)) {
                    editTextPreference.context.getString(
                        R.string.not_set)
                } else null }
            else -> {
                val listPreference: ListPreference = preference as ListPreference
                return if (TextUtils.isEmpty(null))
                    listPreference.context.getString(R.string.not_set) else null
            }
        }
    }

    constructor(kind: Int, owner: Any?) : this(kind)

    /**
     * Builds a kind-5 instance and registers a separate kind-4 instance as the handler for the
     * named channel, so calls arriving there get no reply, per onMethodCall.
     */
    constructor(messenger: BinaryMessenger) : this(5) {
        MethodChannel(messenger, "flutter/deferredcomponent", StandardCodec.INSTANCE)
            .setHandler(ProfileInstallerHelper(4, this))
        ServiceLocator.getInstance()
        HashMap<Any, Any>()
    }

    private fun applyPendingResult(nativeLibrary: NativeLibrary, callback: ResultCallback) {
    }

    private fun notifyResult(resultCode: Int, data: Any?) {
    }

    override fun setActive(event: ProfileEvent?, active: Boolean) {
    }

    override fun handleEvent(event: ProfileEvent?): Boolean {
        return false
    }

    private fun cancelPending() {
    }

    companion object {
        @JvmField
        var flutterInstance: ProfileInstallerHelper? = null
        @JvmField
        var defaultInstance: ProfileInstallerHelper? = null


        /**
         * A null closeable is a no-op and an IOException from close is swallowed, which suits
         * cleanup paths that must not throw.
         */
        @JvmStatic
        fun closeQuietly(closeable: Closeable?) {
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (ignored: IOException) {
                }
            }
        }

        // Opens each APK (up to five attempts) and looks for lib/<abi>/<key> in it.
        @JvmStatic
        fun findNativeLibrary(context: Context, abi: Array<String>, key: String, logger: InstallLogger): NativeLibrary? {
            var zipFile: ZipFile?
            val path: String = File.separatorChar.toString()
            // The base APK comes first and the splits follow, so a library present in several APKs
            // is taken from the earliest one.
            val apkPaths: Array<String?> = getApkPaths(context)
            val length = apkPaths.size
            var index = 0
            while (index < length) {
                val file: String? = apkPaths[index]
                var attempt: Int = 0
                while (true) {
                    val nextAttempt = attempt + 1
                    // Five failed opens give up on this APK with a null zipFile, and the search
                    // moves to the next path.
                    if (attempt >= 5) {
                        zipFile = null
                        break
                    } else {
                        zipFile = try {
                            ZipFile(File(file), ZipFile.OPEN_READ)
                        } catch (ignored: IOException) {
                            attempt = nextAttempt
                            continue
                        }
                        break
                    }
                }
                val zip: ZipFile? = zipFile
                if (zip != null) {
                    var round: Int = 0
                    while (true) {
                        val nextRound = round + 1
                        if (round >= 5) {
                            break
                        }
                        // ABIs are tried in array order, so the caller's preferred ABI must come
                        // first; with '/' as separator, abi "x86_64" and key "libfoo.so" give
                        // "lib/x86_64/libfoo.so".
                        for (s in abi) {
                            val builder = StringBuilder()
                            builder.append("lib")
                            builder.append(path)
                            builder.append(s)
                            builder.append(path)
                            builder.append(key)
                            val name: String = builder.toString()
                            logger.log(arrayOf<Any?>(name, file), "Looking for %s in APK %s...")
                            val entry = zip.getEntry(name)
                            if (entry != null) {
                                // The ZipFile is left open and owned by the returned
                                // NativeLibrary, so whoever uses it must close it.
                                val nativeLibrary = NativeLibrary(22, false)
                                nativeLibrary.zipFile = zip
                                nativeLibrary.zipEntry = entry
                                return nativeLibrary
                            }
                        }
                        round = nextRound
                    }
                    // Only an APK with no match is closed here; a match returns earlier with the
                    // zip still open.
                    try {
                        zip.close()
                    } catch (ignored: IOException) {
                    }
                }
                index++
            }
            // Null means no APK had the entry under any listed ABI, or no APK could be opened.
            return null
        }

        @JvmStatic
        fun listLibraryAbis(context: Context, key: String): Array<String> {
            val path: String = File.separatorChar.toString()
            // The group captures one path segment with no separator, so "lib/arm64-v8a/<key>"
            // yields "arm64-v8a" while deeper nesting does not match.
            val pattern = Pattern.compile("lib$path([^\\$path]*)$path$key")
            // The set merges ABIs found in the base and split APKs without duplicates; the
            // returned array has no defined order.
            val abis = HashSet<String?>()
            for (file in getApkPaths(context)) {
                // An APK that cannot be opened is skipped, so the result can be empty.
                val zipFile: ZipFile = try {
                    ZipFile(File(file), ZipFile.OPEN_READ)
                } catch (ignored: IOException) {
                    continue
                }
                val entries = zipFile.entries()
                while (entries.hasMoreElements()) {
                    val matcher = pattern.matcher(entries.nextElement().name)
                    if (matcher.matches()) {
                        abis.add(matcher.group(1))
                    }
                }
                closeQuietly(zipFile)
            }
            return abis.toTypedArray<String?>() as Array<String>
        }

        @JvmStatic
        fun getApkPaths(context: Context): Array<String?> {
            val applicationInfo = context.applicationInfo
            val splitSourceDirs: Array<String>? = applicationInfo.splitSourceDirs
            // With two splits the array has three slots: sourceDir at 0 and the splits at 1 and 2.
            return if (splitSourceDirs != null && splitSourceDirs.size != 0) {
                val paths: Array<String?> = arrayOfNulls<String?>(splitSourceDirs.size + 1)
                paths[0] = applicationInfo.sourceDir
                System.arraycopy(splitSourceDirs, 0, paths, 1, splitSourceDirs.size)
                paths
            } else arrayOf(applicationInfo.sourceDir)
        }
    }

}
