/*
 * Android Application subclass that publishes itself in a static field as early as
 * attachBaseContext and holds three lazily built system-service suppliers. onCreate first passes
 * the default locale to the native library, with hyphens turned into underscores. It then launches
 * a SetupCoroutine on the IO dispatcher as a standalone coroutine and returns without waiting for
 * it.
 */
package com.zenritec.maschvpn;

import android.content.Context;

import com.zenritec.maschvpn.bg.LibrainboxNative;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;

import app.coroutines.CoroutineBuilders;
import coroutines.StandaloneCoroutine;
import kotlinx.coroutines.AbstractCoroutine;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;



import app.bootstrap.SetupCoroutine;

import java.util.Locale;

import app.supplier.SystemServiceSupplier;


/**
 * 应用程序入口类，持有全局实例和三个延迟初始化的对象
 */
public final class Application extends android.app.Application {

    /**
     * Each Lazy field wraps a SystemServiceSupplier built with its own integer and computes its
     * value on first access.
     */
    public static final Lazy connectivityManager;
    public static final Lazy packageManager;
    public static final Lazy powerManager;
    public static Application instance;

    static {
        connectivityManager = LazyKt.lazy(new SystemServiceSupplier(1));
        packageManager = LazyKt.lazy(new SystemServiceSupplier(2));
        powerManager = LazyKt.lazy(new SystemServiceSupplier(3));
    }

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set in the earliest callback, so code that runs before onCreate can already reach the
        // instance.
        instance = this;
    }

    /**
     * 设置 native 库的语言（语言标签中的 "-" 替换为 "_"），
     * 然后在 IO 调度器上启动初始化协程
     */
    @Override
    public final void onCreate() {
        super.onCreate();
        LibrainboxNative.Librainbox lib = LibrainboxNative.INSTANCE.getLib();
        String languageTag = Locale.getDefault().toLanguageTag();
        // Trace: "en-US" finds "-" at 2, the builder gets "en_", start becomes 3, the next search
        // returns -1 and the loop ends, then "US" is appended, giving "en_US". "zh-Hans-CN"
        // becomes "zh_Hans_CN". A tag with no hyphen is passed through unchanged.
        int index = StringsKt.indexOf(languageTag, "-", 0, false);
        if (index >= 0) {
            int length = "-".length();
            int step = length < 1 ? 1 : length;
            // With the one-character separator, the capacity equals the tag length, because each
            // replacement keeps the length the same.
            int capacity = languageTag.length() - length + 1;
            if (capacity < 0) {
                throw new OutOfMemoryError();
            }
            StringBuilder builder = new StringBuilder(capacity);
            int start = 0;
            do {
                builder = builder.append(languageTag, start, index).append("_");
                start = index + length;
                if (index >= languageTag.length()) {
                    break;
                }
                index = StringsKt.indexOf(languageTag, "-", index + step, false);
            } while (index > 0);
            languageTag = builder.append(languageTag, start, languageTag.length()).toString();
        }
        // The locale is set before the setup coroutine starts, so the native side has it first.
        lib.SetLocale(languageTag);

        CoroutineContext ioDispatcher = Dispatchers.getIO();
        SetupCoroutine block = new SetupCoroutine(this, null, 1);
        EmptyCoroutineContext emptyContext = EmptyCoroutineContext.INSTANCE;
        CoroutineContext context = CoroutineBuilders.combineContext(emptyContext, ioDispatcher, true);
        CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
        // 上下文中没有调度器时使用默认调度器
        CoroutineContext launchContext = context != defaultDispatcher && context.get(ContinuationInterceptor.Key) == null
                ? context.plus(defaultDispatcher) : context;
        AbstractCoroutine coroutine = new StandaloneCoroutine(launchContext, true, true);
        // DEFAULT start schedules the block on the dispatcher right away, off the main thread.
        coroutine.start(CoroutineStart.DEFAULT, coroutine, block);
    }
}
