package com.zenritec.maschvpn;

import android.content.Context;

import com.zenritec.maschvpn.bg.LibrainboxNative;

import g3.k_2;

import app.coroutines.a_2;
import app.coroutines.e0_2;
import app.coroutines.f1;
import app.coroutines.w_2;
import app.coroutines.y;

import app.bootstrap.SetupCoroutine;

import java.util.Locale;

import app.supplier.SystemServiceSupplier;

import o2.f_2;

import o3.e_2;

import q2.i_2;

/**
 * 应用程序入口类，持有全局实例和三个延迟初始化的对象
 */
public final class Application extends android.app.Application {

    /**
     * Each holder wraps its own SystemServiceSupplier, with selectors 1, 2 and 3 in that order.
     */
    public static final f_2 scopeOne;
    public static final f_2 scopeTwo;
    public static final f_2 scopeThree;
    public static Application instance;

    static {
        f_2 lazy = new f_2(new SystemServiceSupplier(1));
        scopeOne = lazy;
        f_2 lazy2 = new f_2(new SystemServiceSupplier(2));
        scopeTwo = lazy2;
        f_2 lazy3 = new f_2(new SystemServiceSupplier(3));
        scopeThree = lazy3;
    }

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so code reached from onCreate can already read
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
        // The native library takes '_' rather than the '-' of language tags. For example,
        // "zh-Hans-CN" becomes "zh_Hans_CN", and a tag without '-' such as "en" is passed
        // unchanged.
        int index = k_2.P(languageTag, "-", 0, false);
        if (index >= 0) {
            int length = "-".length();
            int step = length < 1 ? 1 : length;
            // The separator and its replacement are both one character, so the capacity equals the
            // tag length.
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
                index = k_2.P(languageTag, "-", index + step, false);
            } while (index > 0);
            languageTag = builder.append(languageTag, start, languageTag.length()).toString();
        }
        // The locale is set synchronously, before the setup coroutine is launched.
        lib.SetLocale(languageTag);

        q2.h_2 ioDispatcher = o3.d_2.g;
        SetupCoroutine block = new SetupCoroutine(this, null, 1);
        i_2 emptyContext = i_2.e;
        // The setup coroutine runs on the IO dispatcher rather than on the main thread.
        q2.h_2 context = y.d(emptyContext, ioDispatcher, true);
        e_2 defaultDispatcher = e0_2.a;
        // 上下文中没有调度器时使用默认调度器
        q2.h_2 launchContext = context != defaultDispatcher && context.f(q2.d_2.e) == null
                ? context.k(defaultDispatcher) : context;
        a_2 coroutine = new f1(launchContext, true, true);
        coroutine.U(w_2.DEFAULT, coroutine, block);
    }
}
