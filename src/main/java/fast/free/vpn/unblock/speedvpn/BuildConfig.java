package fast.free.vpn.unblock.speedvpn;

/** The build's constants (no Gradle here to generate them). */
public final class BuildConfig {
    public static final boolean IS_ENABLE_NETWORK_LOG = false;
}
