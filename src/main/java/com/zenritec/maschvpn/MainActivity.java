/*
 * Flutter host activity that connects Dart to the VPN code through three method channels sharing
 * the engine's binary messenger. The constructor registers an activity-result launcher while the
 * lifecycle is still before STARTED. configureFlutterEngine passes that launcher into a new
 * VpnSession and attaches the channel handlers, and onDestroy later detaches those handlers and
 * cancels the session scope. onDestroy reads flutterBridge without a null check, so it expects
 * configureFlutterEngine to have run. onCreate draws the window edge to edge behind transparent
 * bars, and onTrimMemory requests garbage collection for three pressure levels.
 */
package com.zenritec.maschvpn;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import activityresult.ActivityResultRegistry;

import activityresult.LifecycleContainer;
import activityresult.ActivityResultLauncher;
import activityresult.ResultObserver;

import activityresult.StartActivityForResult;

import app.engine.BinaryMessenger;
import app.messaging.MethodChannel;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;

import app.service.PermissionResultHandler;
import app.service.VpnSession;

import app.channel.RccChannelHandler;

import androidx.fragment.app.FragmentHostCallback;

import io.flutter.plugin.platform.StatusStreamHandler;

import java.util.LinkedHashMap;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.android.FlutterFragmentActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;

import app.context.AppContextHolder;

import logging.Logger;

import com.zenritec.maschvpn.bg.ServiceController;

/**
 * 主活动：
 * - 作为 Flutter 宿主 Activity，负责应用的 UI 生命周期
 * - 管理 VpnSession
 * - 初始化和销毁 MethodChannel
 * - 处理内存压力事件（onTrimMemory）
 */
public final class MainActivity extends FlutterFragmentActivity {
    /**
     * Assigned in configureFlutterEngine and torn down in onDestroy.
     */
    public VpnSession flutterBridge;
    public MethodChannel deviceChannel;  // "com.zenritec.maschvpn/device" 通道
    /**
     * Built in the constructor, so it exists before configureFlutterEngine hands it to VpnSession.
     */
    public final ActivityResultLauncher activityResultLauncher;

    /**
     * 在 Activity 启动前注册 Activity 结果回调
     */
    public MainActivity() {
        StartActivityForResult contract = new StartActivityForResult(1);
        PermissionResultHandler callback = new PermissionResultHandler(this);
        ActivityResultRegistry registry = activityResultRegistry;
        // Each registration takes the next counter value, so the keys stay distinct; for example,
        // a value of 0 gives "activity_rq#0".
        String key = "activity_rq#" + nextLocalRequestCode.getAndIncrement();
        LinkedHashMap lifecycleContainers = registry.keyToLifecycleContainers;
        LifecycleRegistry lifecycle = lifecycleRegistry;
        // Registering at or after STARTED throws. The constructor runs before any lifecycle
        // callback, so this check passes here.
        if (lifecycle.getCurrentState().compareTo(Lifecycle.State.STARTED) >= 0) {
            throw new IllegalStateException("LifecycleOwner " + this
                    + " is attempting to register while current state is " + lifecycle.getCurrentState()
                    + ". LifecycleOwners must call register before they are STARTED.");
        }
        registry.registerKey(key);
        // An existing container for the key is reused; otherwise a new one is bound to this
        // activity's lifecycle.
        LifecycleContainer container = (LifecycleContainer) lifecycleContainers.get(key);
        if (container == null) {
            container = new LifecycleContainer(lifecycle);
        }
        ResultObserver observer = new ResultObserver(registry, key, callback, contract);
        // The observer is added both to the lifecycle and to the container's list, and the
        // container is stored under the key so later lookups find it.
        container.lifecycle.addObserver(observer);
        container.observers.add(observer);
        lifecycleContainers.put(key, container);
        // The launcher uses the same key as the observer, so results from its launches reach the
        // PermissionResultHandler callback.
        activityResultLauncher = new ActivityResultLauncher(registry, key, contract, 0);
    }

    /**
     * 配置 Flutter engine：注册插件并创建 MethodChannel
     *
     * @param flutterEngine Flutter engine
     */
    @Override
    public final void configureFlutterEngine(FlutterEngine flutterEngine) {
        DartExecutor dartExecutor = flutterEngine.dartExecutor;

        FlutterFragment fragment = flutterFragment;
        if (fragment == null) {
            // When flutterFragment is null, the fragment is looked up by the tag "flutter_fragment". The engine
            // is configured here unless such a fragment exists and its delegate.isFlutterEngineFromHost flag is set.
            fragment = (FlutterFragment) ((FragmentHostCallback) fragments.host).fragmentManager.findFragmentByTag("flutter_fragment");
        }
        // AppContextHolder configures the engine unless a flutter fragment exists whose engine
        // comes from the host.
        if (fragment == null || !fragment.delegate.isFlutterEngineFromHost)
            AppContextHolder.configureEngine(flutterEngine);

        // Each call creates a new session and replaces the previous reference.
        VpnSession session = new VpnSession(this, activityResultLauncher);
        this.flutterBridge = session;

        // Logging is set up with the application context before any channel handler can run.
        Logger.init(getApplicationContext());

        // The core, status and device channels all share the engine's messenger.
        BinaryMessenger messenger = dartExecutor.binaryMessenger;

        /*
         * 配置通道：
         * - "com.zenritec.maschvpn/core"：方法调用，由 RccChannelHandler 处理
         * - "com.zenritec.maschvpn/status"：状态流
         */
        session.coreChannel = new MethodChannel(messenger, "com.zenritec.maschvpn/core", 1);
        session.statusChannel = new MethodChannel(messenger, "com.zenritec.maschvpn/status", 0);
        // Status stream requests are served by a handler that holds the session.
        session.statusChannel.setStreamHandler(new StatusStreamHandler(15, session));
        session.coreChannel.setHandler(new RccChannelHandler(session));

        MethodChannel deviceChannel = new MethodChannel(messenger, "com.zenritec.maschvpn/device", 1);
        // A separate PermissionResultHandler instance, bound to this activity, answers calls on
        // the device channel.
        deviceChannel.setHandler(new PermissionResultHandler(this));
        this.deviceChannel = deviceChannel;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContextHolder.setEdgeToEdge(getWindow(), false);
        int sdk = Build.VERSION.SDK_INT;
        Window window = getWindow();
        // Content drawn edge to edge shows behind the transparent system bars.
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        // Contrast enforcement setters exist only from API 29 (Q), so older devices get just the
        // transparent colors.
        if (sdk >= Build.VERSION_CODES.Q) {
            window.setStatusBarContrastEnforced(false);
            window.setNavigationBarContrastEnforced(false);
        }
    }

    /**
     * 解除通道处理器并取消会话的协程作用域
     */
    @Override
    public final void onDestroy() {
        VpnSession flutterBridge = this.flutterBridge;

        // The stream handler is removed before the scope is cancelled.
        MethodChannel statusChannel = flutterBridge.statusChannel;
        if (statusChannel != null)
            statusChannel.setStreamHandler(null);
        CoroutineScope scope = flutterBridge.scope;
        // A scope without a Job throws instead of being silently skipped.
        Job job = scope.getCoroutineContext().get(Job.Key);
        if (job == null)
            throw new IllegalStateException("Scope cannot be cancelled because it does not have a job: " + scope);
        job.cancel(null);

        // The sink and the global ServiceController reference are cleared after cancellation.
        flutterBridge.statusSink = null;
        ServiceController.current = null;
        MethodChannel coreChannel = flutterBridge.coreChannel;
        if (coreChannel != null)
            coreChannel.setHandler(null);
        MethodChannel deviceChannel = this.deviceChannel;
        if (deviceChannel != null)
            deviceChannel.setHandler(null);
        // Clearing the field means a second pass finds no device channel to detach.
        this.deviceChannel = null;

        super.onDestroy();
    }

    /**
     * 接收系统内存压力事件
     *
     * @param level 内存压力级别
     *              10=RUNNING_LOW,15=RUNNING_CRITICAL,20=UI_HIDDEN（其他被忽略）
     */
    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // All other levels reach only the superclass.
        if (level == TRIM_MEMORY_RUNNING_LOW || level == TRIM_MEMORY_RUNNING_CRITICAL || level == TRIM_MEMORY_UI_HIDDEN) {
            Logger.log("Memory pressure detected (level=" + level + "), releasing resources");
            // Both calls are only requests to the VM and may be ignored.
            System.gc();
            System.runFinalization();
        }
    }
}
