/*
 * Starts and tears down the local proxy parts of a VPN session, all driven by one shared SsConfig.
 * After init stores the context and config, start takes one of three paths. The first makes
 * CalsaNo websocket or TCP/UDP calls. The second hands a Trojan JSON to CalsaNo on a background
 * thread. The third launches child processes: ss-local, plus pdnsd and ss-tunnel in TCP DNS mode.
 * startTun2Sock then launches tun2socks against the same local port. killProcess stops the CalsaNo
 * side and destroys each child process handle held.
 */
package com.dralarex.shadowsocks.operator;

import CalsaNo.CalsaNo;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.tordevio.core.log.LogUtils;
import com.tordevio.core.log.XlogProxy;
import com.tordevio.core.util.GsonUtils;
import com.tordevio.core.util.TimeUtils;
import com.dralarex.shadowsocks.Constants;
import com.dralarex.shadowsocks.ShadowsocksVpnService;
import com.dralarex.shadowsocks.database.SsConfig;
import com.dralarex.shadowsocks.process.PdnsdProcess;
import com.dralarex.shadowsocks.process.SsLocalProcess;
import com.dralarex.shadowsocks.process.SsTunnelProcess;
import com.dralarex.shadowsocks.process.Tun2socksProcess;
import com.dralarex.shadowsocks.trojan.TrojanConfig;
import com.dralarex.shadowsocks.trojan.TrojanInfo;
import com.dralarex.shadowsocks.utils.ConfigUtils;

import java.io.File;
import java.io.PrintWriter;
import java.util.Locale;

/**
 * There is one instance per process, obtained through get(). Its state only means something after
 * init; until then, the checkInit guards make most methods log and return early.
 */
public class SsOperator {

    /**
     * Each handle stays null until its start method gets a non-null handle back, and killProcess
     * resets it to null after destroying it.
     */
    private PdnsdProcess pdnsdProcess;
    private SsLocalProcess sslocalProcess;
    private SsTunnelProcess sstunnelProcess;
    private Tun2socksProcess tun2socksProcess;

    /**
     * The field is volatile so the double-checked locking in get() never publishes a half-built
     * instance to another thread.
     */
    private static volatile SsOperator singleton;
    private Context context;
    private SsConfig ssConfig;

    /**
     * Returns false and logs the caller's name when init has not yet supplied a config; guarded
     * methods then return without doing anything.
     */
    private boolean checkInit(String info) {
        if (ssConfig == null) {
            LogUtils.e("method = " + info + " call but config not init ");
            return false;
        }
        return true;
    }

    private SsOperator(){

    }

    public static SsOperator get() {

        if (singleton == null) {
            synchronized (SsOperator.class) {
                // The null check is repeated inside the lock, so two threads racing past the first
                // check still create only one instance.
                if (singleton == null) {
                    singleton = new SsOperator();
                }
            }
        }
        return singleton;
    }

    /**
     * Builds a Trojan config from the plain host, remote port and password with IPv6 off. It is
     * used when no trojanJson is stored or when that JSON fails to parse.
     */
    private String getTrojanString() {

        TrojanConfig trojanConfig = new TrojanConfig();
        trojanConfig.setLocalPort(ssConfig.localPort);
        trojanConfig.setEnableIpv6(false);
        trojanConfig.setRemoteAddr(ssConfig.host);
        trojanConfig.setRemotePort(ssConfig.remotePort);
        trojanConfig.setPassword(ssConfig.password);

        String ss = trojanConfig.generateTrojanConfigJSON();
        LogUtils.i("trojanConfig ==> " + maskPassword(ss));
        return ss;

    }

    /** A Trojan config JSON for the log, its password masked. */
    private static String maskPassword(String json) {
        // Parses a copy of the JSON only for logging; the string returned to callers of the Trojan
        // path keeps the real password.
        JsonObject logged = GsonUtils.fromJson(json, JsonObject.class);
        // addProperty replaces an existing password value or adds the key when it is absent.
        logged.addProperty("password", "******");
        return logged.toString();
    }


    private void startDnsDaemon(SsCallback callback) {
        if (!checkInit("startDnsDaemon")) {
            return;
        }
        // When createPdnsd yields null, nothing is started, yet the log line below is still
        // written.
        this.pdnsdProcess = PdnsdProcess.createPdnsd(context, ssConfig);
        if (pdnsdProcess != null) {
            pdnsdProcess.start(callback);
        }
        LogUtils.i("start DnsDaemon");
    }

    private void startDnsTunnel(SsCallback callback) {
        if (!checkInit("startDnsTunnel")) {
            return;
        }
        // The local port given to the tunnel is the proxy's localPort in UDP DNS mode, and pdnsd's
        // port otherwise. The final argument is 10 here, against 600 for ss-local.
        String conf = String.format(Locale.ENGLISH, ConfigUtils.SHADOWSOCKS,
                ssConfig.host,
                ssConfig.remotePort,
                ssConfig.isUdpdns() ? ssConfig.localPort : PdnsdProcess.getPdnsdPort(),
                ssConfig.password,
                ssConfig.method,
                10);
        // The config file is written and closed before the tunnel process is created and started.
        PrintWriter pw = ConfigUtils.printToFile(new File(Constants.Path.BASE + "/ss-tunnel-vpn.conf"));
        pw.println(conf);
        pw.close();
        this.sstunnelProcess = SsTunnelProcess.createSsTunnel(context, ssConfig);
        if (sstunnelProcess != null) {
            sstunnelProcess.start(callback);
        }

        LogUtils.i("start DnsTun");
    }

    private void startShadowsocksDaemon(SsCallback callback) {
        if (!checkInit("startShadowsocksDaemon")) {
            return;
        }
        // Uses the same template as the DNS tunnel, but forwards ssConfig.localPort and passes 600
        // as the last argument.
        String conf = String.format(Locale.ENGLISH, ConfigUtils.SHADOWSOCKS,
                ssConfig.host,
                ssConfig.remotePort,
                ssConfig.localPort,
                ssConfig.password,
                ssConfig.method,
                600);
        PrintWriter pw = ConfigUtils.printToFile(new File(Constants.Path.BASE + "/ss-local-vpn.conf"));
        pw.println(conf);
        pw.close();
        this.sslocalProcess = SsLocalProcess.createSsLocal(context, ssConfig);
        if (sslocalProcess != null) {
            sslocalProcess.start(callback);
        }

    }

    /**
     * In UDP DNS mode neither pdnsd nor ss-tunnel is started, which matches the checks in
     * isSsProcessAlive. Otherwise pdnsd starts first, then the tunnel.
     */
    private void startTcpDns(ShadowsocksVpnService vpnService) {
        if (!ssConfig.isUdpdns()) {
            startDnsDaemon(vpnService);
            startDnsTunnel(vpnService);
        }
    }

    /**
     * Only updates the stored config's route; nothing running is restarted. Returns 0 on success
     * and -1 before init.
     */
    public int changeRoute(String route) {
        if (this.ssConfig != null) {
            this.ssConfig.route = route;
            return 0;
        }
        return -1;
    }

    /**
     * Before init this yields an empty string rather than null.
     */
    public String getRoute() {
        return this.ssConfig != null ? this.ssConfig.route : "";
    }

    /**
     * Replaces the context and config that every later call reads. No process is started or
     * stopped here.
     */
    public void init(Context context, SsConfig config) {
        this.context = context;
        this.ssConfig = config;
    }

    /**
     * Returns true whenever the config is missing or not the ss protocol. For ss, ss-local must be
     * alive; in UDP DNS mode that alone is enough. In TCP DNS mode pdnsd and ss-tunnel must also
     * be alive, so a dead pdnsd with a live tunnel gives false.
     */
    public boolean isSsProcessAlive(){
        if(this.ssConfig != null && this.ssConfig.isSsProto()){
            //当前设置为ss代理
            if(sslocalProcess == null || !sslocalProcess.isAlive()){
                return false;
            }

            if(this.ssConfig.isUdpdns()){
                return true;
            }

            /**
             * 当前使用的tcp dns方式
             */
            if(pdnsdProcess == null || !pdnsdProcess.isAlive()){
                return false;
            }
            /**
             * udp ns的 sstunnelprocess 并不会存在
             * 所以，只检查tcp dns 模式的 sstunnelProcess
             */
            return sstunnelProcess != null && sstunnelProcess.isAlive();

        }
        return true;
    }

    /**
     * Stops Trojan and GTS through CalsaNo first, then destroys the child processes. After that it
     * stops the CalsaNo websocket or TCP/UDP side if that was in use.
     */
    public void killProcess(int state) {
        if (this.ssConfig != null && this.ssConfig.isTrojan()) {
            CalsaNo.trojanStop();
        }

        if (this.ssConfig != null && this.ssConfig.isGts()) {
            LogUtils.i("gts closed state => " + state);
            // For a GTS config in STOPPED or STOPPING state, gtsClose runs on a new thread and the
            // app's own process is then killed. So the teardown below only runs in other states.
            if ((state == Constants.State.STOPPED || state == Constants.State.STOPPING)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.i("gtsClose");
                        CalsaNo.gtsClose();
                        LogUtils.i("gtsClose finish");
                    }
                }).start();

                LogUtils.i("killProcess");
                android.os.Process.killProcess(android.os.Process.myPid());
            }

        }

        // Children are destroyed in this order: tun2socks, ss-local, ss-tunnel, then pdnsd. Each
        // field is nulled so a second call skips it.
        if (tun2socksProcess != null) {
            tun2socksProcess.destroy();
            tun2socksProcess = null;
        }
        if (sslocalProcess != null) {
            sslocalProcess.destroy();
            sslocalProcess = null;
        }
        if (sstunnelProcess != null) {
            sstunnelProcess.destroy();
            sstunnelProcess = null;
        }
        if (pdnsdProcess != null) {
            pdnsdProcess.destroy();
            pdnsdProcess = null;
        }

        // This branch covers configs that use the Go library and any SSW config. SSW stops either
        // the multiplexed or the plain websocket, matching how start began it.
        if (checkInit("stop go lib") && (ssConfig.isUseGo() || "SSW".equalsIgnoreCase(ssConfig.proto))) {
            try {
                LogUtils.i("stop go lib proto = ");
                if ("SSW".equalsIgnoreCase(ssConfig.proto)) {
                    if (ssConfig.isEnableMpx) {
                        LogUtils.i("CalsaNo.stopWebsocketMpx");
                        CalsaNo.stopWebsocketMpx();
                    } else {
                        LogUtils.i("CalsaNo.stopWebsocket");
                        CalsaNo.stopWebsocket();
                    }
                } else {
                    LogUtils.i("CalsaNo.stopTCPUDP");
                    CalsaNo.stopTCPUDP();
                }


            } catch (Exception e) {
                LogUtils.e("stop go lib proto = " + ssConfig.proto + " | Exception => " + e);
            }

            // finishLog sits in its own try, so it still runs when the stop call above threw.
            try {
                LogUtils.i("stop go finishLog ");
                CalsaNo.finishLog();
            } catch (Exception ex) {
                LogUtils.w("stop go finishLog = Exception => " + ex);
            }


        }
    }

    /**
     * Returns false only before init or when the websocket/Go start throws. The Trojan and
     * ss-local paths return true without waiting for their processes or thread.
     */
    public boolean start(ShadowsocksVpnService vpnService) {
        if (!checkInit("start")) {
            return false;
        }
        if (ssConfig.isWebSocket()) {
            Exception ssExcetpion = null;
            try {
                // The path carries a minute-resolution timestamp and is only logged here.
                String logoutPath = XlogProxy.sLogDir + XlogProxy.sLogPath + String.format("/%s-log.txt", TimeUtils.getTimeStr(System.currentTimeMillis(), "yyyy-MM-dd_HH_mm"));
                LogUtils.i("logoutPath ===> " + logoutPath);
                if ("SSW".equalsIgnoreCase(ssConfig.proto)) {
                    LogUtils.i(String.format(Locale.US, "start go ssw and config is %s %s %s %d %s %s %d", ssConfig.host, ssConfig.url, ssConfig.username,
                            ssConfig.remotePort, ssConfig.method, "******", ssConfig.localPort));
                    if (ssConfig.isEnableMpx) {
                        // The MPX first-connection exception is read before starting. The catch
                        // block compares its message with the thrown one to tell a
                        // first-connection failure apart from a timeout.
                        ssExcetpion = CalsaNo.getMPXFirstConnectionFailException();
                        LogUtils.i("exception = > " + ssExcetpion);
                        // sswTimeout is scaled by 1000, so a value of 15 is passed as 15000.
                        CalsaNo.setWSTimeout(ssConfig.sswTimeout * 1000);

                        LogUtils.i("CalsaNo.startWebsocketMpx");
                        CalsaNo.startWebsocketMpx(ssConfig.host,
                                ssConfig.url,
                                ssConfig.username,
                                ssConfig.remotePort,
                                ssConfig.method,
                                ssConfig.password,
                                ssConfig.localPort, 0L, false);

                    } else {
                        LogUtils.i("CalsaNo.startWebsocket");
                        CalsaNo.startWebsocket(ssConfig.host,
                                ssConfig.url,
                                ssConfig.username,
                                ssConfig.remotePort,
                                ssConfig.method,
                                ssConfig.password,
                                ssConfig.localPort, false);
                    }

                } else {
                    LogUtils.i("start go ss ");
                    CalsaNo.startTCPUDP(ssConfig.host,
                            ssConfig.remotePort,
                            ssConfig.method,
                            ssConfig.password,
                            ssConfig.localPort, false);

                }

                LogUtils.i("start go export success ~~ ");
            } catch (Exception e) {
                String message = e.getMessage();
                vpnService.changeProcess("error: start go method error => " + e);
                // A message containing "address" is treated as a busy port. A new port is chosen
                // and the state becomes SYSTEM_ERROR; every other failure falls to the branch
                // below.
                if (!TextUtils.isEmpty(message) && message.contains("address")) {
                    ShadowsocksVpnService.alterPort();
                    LogUtils.e("start GO LIB error!!! => " + e);
                    //端口被占用，重新选择一个端口
                    vpnService.changeState(Constants.State.SYSTEM_ERROR);

                } else {
                    // A matching message is reported as an ssw-error process change; any other
                    // failure sets SSW_TIME_OUT.
                    if (ssExcetpion != null && ssExcetpion.getMessage().equals(e.getMessage())) {
                        vpnService.changeProcess("ssw-error:" + e);
                    } else {
                        vpnService.changeState(Constants.State.SSW_TIME_OUT);
                    }

                }
                return false;
            }

        } else if (ssConfig.isTrojan()) {
            String ss;
            // An empty trojanJson, or one that fails to parse, falls back to the config built from
            // the plain fields.
            if (TextUtils.isEmpty(ssConfig.trojanJson)) {
                ss = getTrojanString();
            } else {
                try {
                    TrojanInfo trojanInfo = GsonUtils.fromJson(ssConfig.trojanJson, TrojanInfo.class);
                    // The stored JSON keeps its remote settings, but the local address, port, UDP
                    // timeout, log level and log file are always overwritten.
                    trojanInfo.setLocal_addr("127.0.0.1");
                    trojanInfo.setLocal_port(ssConfig.localPort);
                    trojanInfo.setUdp_timeout(30);
                    trojanInfo.setLog_level(1);
                    trojanInfo.setLog_file(XlogProxy.sLogDir + XlogProxy.sLogPath + "/trojan_log.txt");
                    ss = GsonUtils.toJson(trojanInfo);
                } catch (Exception ex) {
                    LogUtils.w("from json error => " + ex);
                    ss = getTrojanString();
                }

                LogUtils.i("parse trojan json => " + maskPassword(ss));
            }

            // Below KitKat no Trojan start happens at all, yet start still returns true. Errors on
            // the thread are only logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                final String finalSs = ss;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            CalsaNo.startTrojanWithString(finalSs);
                        } catch (Exception e) {
                            LogUtils.w("startProxyWithData => " + e);
                        }

                    }
                }).start();
            }
        } else {
            LogUtils.i("start ss-local ss ");
            startShadowsocksDaemon(vpnService);
            startTcpDns(vpnService);
        }
        return true;
    }

    public void startTun2Sock(int fd, SsCallback callback) {
        if (!checkInit("startTun2Sock")) {
            return;
        }
        // PRIVATE_VLAN is filled with "2" for the interface address here. The DNS gateway below
        // fills it with "1".
        String cmd = String.format(Locale.ENGLISH,
                Constants.Path.EXE + "/libtun2socks.so --netif-ipaddr %s --netif-netmask 255.255.255.0 --socks-server-addr 127.0.0.1:%d --tunfd %d --tunmtu %d --loglevel 0 --sock-path %s --logger stdout",
                String.format(Locale.ENGLISH, Constants.Default.PRIVATE_VLAN, "2"),
                ssConfig.localPort,
                fd,
                Constants.Default.VPN_MTU,
                Constants.Path.BASE + "/sock_path");

        if (ssConfig.isIpv6()) {
            LogUtils.i("turn2socks ipv6 !!!!!");
            cmd += " --netif-ip6addr " + String.format(Locale.ENGLISH, Constants.Default.PRIVATE_VLAN6, "2");
        }

        // UDP DNS mode enables UDP relay. TCP DNS mode instead routes DNS to pdnsd's local port on
        // the gateway address.
        if (ssConfig.isUdpdns()) {
            cmd += " --enable-udprelay";
        } else {
            cmd += String.format(Locale.ENGLISH, " --dnsgw %s:%d",
                    String.format(Locale.ENGLISH, Constants.Default.PRIVATE_VLAN, "1"),
                    PdnsdProcess.getPdnsdLocalPort());
        }

        // If createTun2socks yields null, no process starts and tun2socksProcess stays null.
        this.tun2socksProcess = Tun2socksProcess.createTun2socks(context);
        if (tun2socksProcess != null) {
            tun2socksProcess.start(cmd, callback);
        }
    }

}
