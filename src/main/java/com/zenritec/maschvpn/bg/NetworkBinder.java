package com.zenritec.maschvpn.bg;

import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;

import app.context.AppContextHolder;

import java.net.NetworkInterface;

/**
 * 网络绑定工具类（Kotlin object）
 *
 * 当默认网络变化时，把当前使用的网络接口通知 native 层
 *
 * LibrainboxUpdateDefaultInterface(
 *     h: Long,           // nativeHandle（Librainbox 的内部句柄）
 *     iface: String,     // 接口名称
 *     ifaceIndex: Int,   // 接口索引
 *     isExpensive: Int,  // 1 = 按流量计费网络，0 = 不计费
 *     最后一个参数总是传 0
 * )
 */
public final class NetworkBinder {

    public static final NetworkBinder INSTANCE = new NetworkBinder();

    /**
     * native 句柄；0 表示尚未启动。
     */
    public static volatile long nativeHandle;

    /**
     * 网络变化时更新默认接口。
     *
     * @param network 新的默认网络对象，null 表示无网络
     *
     * 流程：
     *  1. 若 null → 用空字符串和 -1 清除接口绑定
     *  2. 否则查询 LinkProperties 获取接口名和索引
     *  3. 调用 LibrainboxUpdateDefaultInterface 通知 native 层
     */
    public static void updateDefaultInterface(Network network) {
        try {
            // nativeHandle 为 0 表示尚未启动，忽略更新
            long nativeHandle = NetworkBinder.nativeHandle;
            if (nativeHandle != 0) {
                if (network == null) {
                    // 无网络：传空接口名
                    LibrainboxNative.INSTANCE.getLib().LibrainboxUpdateDefaultInterface(nativeHandle, "", -1, 0, 0);
                } else {
                    LinkProperties linkProperties = AppContextHolder.connectivityManager().getLinkProperties(network);
                    String ifaceName = linkProperties != null ? linkProperties.getInterfaceName() : null;
                    // Without link properties or an interface name, the native side is not
                    // notified and its previous binding stays.
                    if (ifaceName == null) return;

                    // 接口可能尚不可用：最多重试 10 次，每次间隔 100ms
                    for (int attempt = 0; attempt < 10; attempt++) {
                        try {
                            // NetworkInterface.getByName() 查询系统接口列表，获取内核接口索引
                            int ifIndex = NetworkInterface.getByName(ifaceName).getIndex();

                            // 检查网络能力：NET_CAPABILITY_NOT_METERED 表示不计费网络
                            NetworkCapabilities caps = AppContextHolder.connectivityManager().getNetworkCapabilities(network);
                            // A network without NOT_METERED is expensive. Unknown capabilities count
                            // as not expensive.
                            int isExpensive = caps != null ? (!caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED) ? 1 : 0) : 0;
                            LibrainboxNative.INSTANCE.getLib().LibrainboxUpdateDefaultInterface(nativeHandle, ifaceName, ifIndex, isExpensive, 0);
                            break;
                        } catch (Exception e) {
                            // An interrupt here escapes the retry loop and is rethrown unchecked
                            // by the outer catch.
                            Thread.sleep(100);
                        }
                    }
                }
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /** 不声明受检异常地重新抛出任意异常 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable is thrown as is. Returning
        // RuntimeException lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
