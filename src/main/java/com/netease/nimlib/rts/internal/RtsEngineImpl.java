/*
 * Implements the engine on top of a native NetSessionHandler. The constructor loads the native
 * library, trying ABI-specific fallbacks, and then creates the handler. start validates the config
 * and logs in, and native events come back through the NetEventListener methods, which forward
 * them to the RtsEngineListener. A login result of 101 moves on to the next address, and once the
 * proxy list is exhausted it falls back to TURN addresses. The started flag gates stop and
 * reconnect, and released limits disposal to one call.
 */
package com.netease.nimlib.rts.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.netease.nimlib.log.Logger;
import com.netease.nimlib.rts.internal.net.NetSessionHandler;
import com.netease.nimlib.rts.internal.net.auth_result;
import com.netease.nimlib.rts.internal.net.net_config;
import com.netease.nimlib.rts.internal.net.user_info;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public final class RtsEngineImpl extends RtsEngine implements NetSessionHandler.NetEventListener {

    private NetSessionHandler netClient;
    private Context context;
    private RtsConfig config;
    private RtsEngineListener listener;
    /**
     * Index into the proxy or TURN list for the current login attempt. It is reset to 0 when the
     * proxy list is dropped.
     */
    private int retryIndex = 0;
    private boolean started = false;
    private boolean released = false;
    private String logPath;

    /**
     * Collects the names of files in the app's private "lib" directory that start with the prefix;
     * these are used only to build the load-failure message. An exception is caught and returns
     * whatever was gathered so far.
     */
    private Set<String> findLibraries(String libPrefix) {
        Set<String> libsName = new HashSet<>();
        try {
            String libPath = context.getDir("lib", Context.MODE_PRIVATE).getAbsolutePath();
            if (!TextUtils.isEmpty(libPath)) {
                File libDir = new File(libPath);
                if (libDir.isDirectory()) {
                    File[] files = libDir.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            String fileName = file.getName();
                            if (fileName.startsWith(libPrefix)) {
                                libsName.add(fileName);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return libsName;
    }

    public RtsEngineImpl(Context context, RtsEngineListener listener,
                         String logPath) throws UnsatisfiedLinkError, RuntimeException {
        String libName = "rts_network";

        // Libraries are tried in this order: the plain name, then name_<abi> for each supported
        // ABI in preference order, then name_armeabi. The first success stops the search. For
        // example, ABIs {arm64-v8a, armeabi-v7a} try rts_network_arm64-v8a and then
        // rts_network_armeabi-v7a.
        try {
            System.loadLibrary(libName);
        } catch (UnsatisfiedLinkError error0) {
            boolean hasLoaded = false;
            String[] ABIs = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ABIs = Build.SUPPORTED_ABIS;
            }

            /*
             * "Build.SUPPORTED_ABIS" only available on Android 5.0 and above
             * otherwise here should only use "Build.CPU_ABI"
             */
            if (ABIs == null) {
                ABIs = new String[1];
                ABIs[0] = Build.CPU_ABI;
            }

            for (String abi : ABIs) {
                try {
                    System.loadLibrary(libName + "_" + abi);
                    hasLoaded = true;
                } catch (UnsatisfiedLinkError error1) {
                    error1.printStackTrace();
                }
                if (hasLoaded) break;
            }

            if (!hasLoaded) {
                try {
                    System.loadLibrary(libName + "_armeabi");
                    hasLoaded = true;
                } catch (UnsatisfiedLinkError error2) {
                }

                if (!hasLoaded) {
                    StringBuilder sb1 = new StringBuilder(" Supported ABI[ ");
                    for (String abi : ABIs) {
                        sb1.append(abi);
                        sb1.append(" ");
                    }
                    sb1.append("]");
                    StringBuilder sb2 = new StringBuilder(" Available library[ ");

                    Set<String> libs = findLibraries(libName);
                    for (String lib : libs) {
                        sb2.append(lib);
                        sb2.append(" ");
                    }
                    sb2.append("]");

                    // The error lists the device ABIs and the matching files found, so a packaging
                    // mismatch shows up in the message.
                    throw new UnsatisfiedLinkError("Can not load " + libName + " library. \n"
                            + sb1 + sb2
                            + "\nPlease use " + "lib" + libName + "_{@link #Build.SUPPORTED_ABIS}" + ".so");
                }
            }
        }

        this.context = context.getApplicationContext();
        this.listener = listener;
        this.logPath = logPath;
        this.netClient = new NetSessionHandler(this);

        // create runs after the library is loaded because NetSessionHandler is native-backed. A
        // failed create makes the constructor throw instead of returning a half-built engine.
        if (!netClient.create()) {
            throw new RuntimeException("rts net init error");
        }
    }


    @Override
    public final boolean start(RtsConfig config) throws IllegalArgumentException {
        // started is set before validation in connect, so a start that throws
        // IllegalArgumentException still counts, and later start calls return false.
        if (started) {
            return false;
        }
        started = true;
        return connect(config, 0);
    }


    @Override
    public final void stop() {
        // stop only logs out and leaves started true, so this instance cannot be started again.
        if (started) {
            netClient.logout();
        }
    }


    /**
     * Validates the config, builds a net_config and logs in to the address at ip_index. An index
     * past the end of the active list falls back to entry 0.
     */
    private boolean connect(RtsConfig config, int ip_index) throws IllegalArgumentException {
        if (TextUtils.isEmpty(config.sessionId)) {
            throw new IllegalArgumentException("RTSConfig invalid [id]");
        } else if (config.turnAddrs == null || config.turnAddrs.size() == 0) {
            throw new IllegalArgumentException("RTSConfig invalid [turn]");
        } else if (config.channelId == 0) {
            throw new IllegalArgumentException("RtcConfig invalid [channel]");
        } else if (config.encryptToken == null) {
            throw new IllegalArgumentException("RtcConfig invalid [encrypt_token]");
        }
        this.config = config;

        net_config result = new net_config();
        result.checkproxy = 0;
        result.client_type = 2;

        // With proxies, the proxy comes from ip_index, checkproxy is 1 and the TURN address is
        // always the first entry. For example, proxies [p0,p1] with TURN [t0,t1] at index 1 give
        // proxy p1 and turn t0. Without proxies, index 1 gives turn t1 and, through the check
        // below, proxy t1.
        if (RtsConfig.hasProxyAddrs(this.config)) {
            if (ip_index < this.config.proxyAddrs.size()) {
                result.proxyip = this.config.proxyAddrs.get(ip_index);
            } else {
                result.proxyip = this.config.proxyAddrs.get(0);
            }
            result.checkproxy = 1;
            result.turnip = this.config.turnAddrs.get(0);
        } else {
            result.proxyip = null;
            if (ip_index < this.config.turnAddrs.size()) {
                result.turnip = this.config.turnAddrs.get(ip_index);
            } else {
                result.turnip = this.config.turnAddrs.get(0);
            }
        }

        result.channel = String.valueOf(this.config.channelId);
        result.id = this.config.sessionId;
        // An empty proxy, whether the null set above or an empty list entry, is replaced by the
        // TURN address, so the native side always receives one.
        if (TextUtils.isEmpty(result.proxyip)) {
            result.proxyip = result.turnip;
        }

        if (TextUtils.isEmpty(logPath)) {
            result.log_path = "";
        } else {
            result.log_path = logPath;
        }

        result.client_name = "rts_net";
        result.log_level = 6;
        result.encrypt_token = this.config.encryptToken;
        result.encrypt_type = this.config.encryptType;

        // net type
        int type = 0;
        // Intermediate code: 1 for 2G, 2 for 3G, 3 for 4G, 10 for Wi-Fi. Unlisted mobile subtypes
        // and other connection types stay 0 and map to NET_TYPE_UNKNOWN.
        int netType = 0;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null) {
                if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    switch (info.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            netType = 3;
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            netType = 2;
                            break;
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            netType = 1;
                            break;
                    }
                } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    netType = 10;
                }
            }
        }

        switch (netType) {
            case 1:
                type = net_config.NET_TYPE_2G;
                break;
            case 2:
                type = net_config.NET_TYPE_3G;
                break;
            case 3:
                type = net_config.NET_TYPE_4G;
                break;
            case 10:
                type = net_config.NET_TYPE_WIFI;
                break;
            default:
                type = net_config.NET_TYPE_UNKNOWN;
                break;
        }
        result.net_type = type;

        // isp type
        result.isp_type = net_config.ISP_TYPE_OTHERS;
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOpt = null;
        if (telManager != null) {
            simOpt = telManager.getSimOperator();
        }
        if (!TextUtils.isEmpty(simOpt)) {
            // Only operator codes that start with "460" are used. The digits after that prefix
            // become isp_type, so "46001" gives 1. Any other code keeps ISP_TYPE_OTHERS.
            if (simOpt.startsWith("460")) {
                String extra = simOpt.substring(3);
                if (TextUtils.isDigitsOnly(extra)) {
                    result.isp_type = Integer.parseInt(extra);
                }
            }
        }

        result.os_type = net_config.OS_ANDROID;
        result.support_record = this.config.supportRecord ? 1 : 0;

        // The return value only reports whether the login request was issued; the outcome arrives
        // later in onLogin.
        return netClient.login(result);
    }

    @Override
    public final boolean reconnect() {
        // reconnect is only possible between start and release; before start or after release it
        // returns false without calling native code.
        if (started && !released) {
            return netClient.relogin();
        }
        return false;
    }

    @Override
    public final boolean sendData(byte[] buffer, int size, long seq) {
        // Data is passed straight to the native handler with no check of started or released.
        return netClient.sendData(buffer, size, seq);
    }

    @Override
    public final void release() {
        // Native dispose runs at most once, and released makes reconnect return false afterwards.
        if (!released) {
            netClient.dispose();
        }
        released = true;
    }

    /**
     * Code 101 triggers a retry on the next address. Trace with two proxies: index 0 fails, so
     * index 1 is tried. When that fails, retryIndex reaches 2, the proxies are dropped, retryIndex
     * resets to 0 and TURN index 0 is tried. Later 101s walk through the TURN list. The listener
     * is told only when no retry login was issued, or when the retry call returned false.
     */
    @Override
    public final void onLogin(auth_result result) {
        Logger.log("RTSEngineImpl", "onLogin->" + result.code + ", path->" + result.filePath + ", name->" + result.fileName);
        boolean canRelogin = false;
        if (result.code == 101) {
            retryIndex++;
            if (retryIndex < RtsConfig.getAddrCount(this.config)) {
                canRelogin = connect(config, retryIndex);
            }
            if (RtsConfig.hasProxyAddrs(this.config)) {
                if (retryIndex >= RtsConfig.getAddrCount(this.config)) {
                    // Clearing proxyAddrs switches hasProxyAddrs and getAddrCount to the TURN list
                    // for every later attempt.
                    this.config.proxyAddrs = null;
                    retryIndex = 0;
                    canRelogin = connect(this.config, retryIndex);
                }
            }
        }

        if (!canRelogin) {
            if (listener != null) {
                // The listener receives result.fileName as its second argument.
                listener.onLogin(result.code, result.fileName);
            }
        }
    }

    @Override
    public final void onConnected() {
        Logger.log("RTSEngineImpl", "onConnected");
        if (listener != null) {
            listener.onConnected();
        }
    }

    @Override
    public final void onDataRecv(byte[] buffer, int size, long seq) {
        if (listener != null) {
            listener.onData(buffer, size, seq);
        }
    }

    @Override
    public final void onUserLeave(long userId, int reason) {
        Logger.log("RTSEngineImpl", "onUserLeave ->" + userId + " type->" + reason);
        if (listener != null) {
            listener.onUserLeave(userId, reason);
        }
    }

    @Override
    public final void onUserJoin(user_info user) {
        Logger.log("RTSEngineImpl", "onUserJoin ->" + user.clientid);
        if (listener != null) {
            listener.onUserJoin(user.clientid);
        }
    }

    @Override
    public final void onError(int errorCode) {
        Logger.log("RTSEngineImpl", "onError ->" + errorCode);
        if (listener != null) {
            // Error 1002 is logged but never forwarded to the listener.
            if (errorCode != 1002) {
                listener.onError(errorCode);
            }
        }
    }

    @Override
    public final void onServerDisconnected() {
        Logger.log("RTSEngineImpl", "onDisconnected");
        if (listener != null) {
            listener.onDisconnected();
        }
    }

}
