package com.dralarex.shadowsocks.process;

import android.content.Context;

import com.dralarex.shadowsocks.Constants;
import com.dralarex.shadowsocks.database.SsConfig;
import com.dralarex.shadowsocks.operator.SsCallback;
import com.dralarex.shadowsocks.utils.ConfigUtils;

import java.io.File;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Locale;

/**
 * pdnsd: the DNS server of the tunnel in TCP DNS mode. It answers on the gateway address at
 * {@link #getPdnsdLocalPort()} and asks ss-tunnel at {@link #getPdnsdPort()} over TCP.
 */
public class PdnsdProcess extends HelperProcess {
    private static final String CONF = "global {\n perm_cache = 2048;\n cache_dir = \"%s\";\n server_ip = %s;\n"
            + " server_port = %d;\n query_method = tcp_only;\n daemon = off;\n}\n"
            + "server {\n label = \"remote\";\n ip = 127.0.0.1;\n port = %d;\n timeout = 5;\n}\n";

    private PdnsdProcess() {
        super("pdnsd");
    }

    public static PdnsdProcess createPdnsd(Context context, SsConfig config) {
        return new PdnsdProcess();
    }

    /** The local port of ss-tunnel, where pdnsd sends its queries. */
    public static int getPdnsdPort() {
        return 5451;
    }

    /** The port pdnsd answers on; tun2socks sends the tunnel's DNS there. */
    public static int getPdnsdLocalPort() {
        return 5450;
    }

    public void start(SsCallback callback) {
        String conf = Constants.Path.BASE + "/pdnsd-vpn.conf";
        PrintWriter pw = ConfigUtils.printToFile(new File(conf));
        pw.print(String.format(Locale.ENGLISH, CONF, Constants.Path.BASE,
                String.format(Locale.ENGLISH, Constants.Default.PRIVATE_VLAN, "1"), getPdnsdLocalPort(), getPdnsdPort()));
        pw.close();
        start(Arrays.asList(Constants.Path.EXE + "/libpdnsd.so", "-c", conf), callback);
    }
}
