/*
 * Function reference bound to a VPNService receiver. Each invoke builds a new
 * PlatformInterface.ByReference, sets its flags, and fills every callback field with an adapter
 * object or a lambda that calls a VPNService static helper with the service. A JNA
 * CallbackThreadInitializer is then registered on each non-null callback, so native threads that
 * call back are attached non-detached under one thread name. The filled structure is returned as
 * Object.
 */
package com.zenritec.maschvpn.bg;

import android.os.Build;

import com.sun.jna.Callback;
import com.sun.jna.CallbackThreadInitializer;
import com.sun.jna.Native;

import java.util.ArrayList;
import java.util.List;

import app.bridge.AutoDetectInterfaceControlCallback;
import app.bridge.DnsCacheClearCallback;
import app.bridge.InterfacesJsonProvider;
import app.bridge.LogForwarder;
import app.bridge.PackageNameByUidResolver;
import app.bridge.ReadWifiStateCallback;
import app.bridge.SendNotificationCallback;
import app.bridge.StartInterfaceMonitorCallback;
import app.bridge.StopInterfaceMonitorCallback;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * PlatformInterface 工厂（绑定到 VPNService 的函数引用）
 *
 * 每次调用 invoke 都创建新的 LibrainboxNative.PlatformInterface 结构体，
 * 为 native 层提供平台能力回调
 */
public final class PlatformInterfaceFactory extends FunctionReferenceImpl implements Function0 {
    /**
     * The extra argument is accepted but not forwarded to the superclass.
     */
    public PlatformInterfaceFactory (int arity, Object receiver, Class owner, String name,
                                     String signature, int flags, int extra) {
        super(arity, receiver, owner, name, signature, flags);
    }
    @Override
    public final Object invoke () {
        // The bound receiver must be a VPNService; any other type throws ClassCastException.
        VPNService service = (VPNService)this.receiver;
        LibrainboxNative.PlatformInterface pi = new LibrainboxNative.PlatformInterface.ByReference();
        pi.underNetworkExtension = 0;
        pi.includeAllNetworks = 0;
        // SDK < 29 时使用 /proc 文件系统
        pi.useProcFS = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? 1 : 0;
        pi.usePlatformAutoDetectInterfaceControl = 1;

        pi.writeLog = new LogForwarder(service);
        pi.findConnectionOwner = (ipProtocol, srcAddr, srcPort,
                                  destAddr, destPort) ->
                VPNService.getConnectionOwnerUid2(service, ipProtocol, srcAddr,
                        srcPort, destAddr, destPort);
        pi.packageNameByUid = new PackageNameByUidResolver(service);
        pi.uidByPackageName = packageName ->
                VPNService.getPackageUid2(service, packageName);
        pi.startInterfaceMonitor = new StartInterfaceMonitorCallback();
        pi.stopInterfaceMonitor = new StopInterfaceMonitorCallback();
        pi.autoDetectInterfaceControl = new AutoDetectInterfaceControlCallback(service);
        pi.sendNotification = new SendNotificationCallback();
        pi.readWifiState = new ReadWifiStateCallback();
        pi.clearDnsCache = new DnsCacheClearCallback();
        pi.getInterfaces = new InterfacesJsonProvider(service);

        // 为所有非空回调注册 JNA 回调线程初始化器（守护线程，不分离，线程名 "rainbox-cb"）
        CallbackThreadInitializer threadInit = new CallbackThreadInitializer(true,
                false, "rainbox-cb");
        // Lists all eleven callback fields assigned above; the null filter below drops any that
        // were left unset.
        Callback[] callbacks = {
                pi.writeLog, pi.findConnectionOwner, pi.packageNameByUid,
                pi.uidByPackageName, pi.startInterfaceMonitor, pi.stopInterfaceMonitor,
                pi.autoDetectInterfaceControl, pi.sendNotification, pi.readWifiState,
                pi.clearDnsCache, pi.getInterfaces
        };
        List<Callback> list = new ArrayList<>();
        for (int i = 0; i < callbacks.length; i++) {
            Callback callback = callbacks[i];
            if (callback != null) {
                list.add(callback);
            }
        }
        // Each callback gets the same initializer instance.
        for (Callback callback : list)
            Native.setCallbackThreadInitializer(callback, threadInit);
        // The ByReference subtype lets the structure be passed to native code as a pointer.
        return pi;
    }
}
