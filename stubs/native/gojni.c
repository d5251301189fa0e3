/*
 * Stand-in for libgojni.so, the device-level Go tunnel engine (GTS, SSW with and without MPX,
 * SS in Go, Trojan) bound by gomobile as CalsaNo.CalsaNo, and for the service's native helper
 * com.dralarex.shadowsocks.System. The engine's calls return at once and only count the proxies
 * started and not stopped (no tunnel is run); sendfd really hands a descriptor over a unix socket.
 */
#include <jni.h>
#include <string.h>
#include <unistd.h>
#include <sys/socket.h>
#include <sys/un.h>

static int running; /* engine proxies started and not stopped */

#define GO(ret, name, ...) JNIEXPORT ret JNICALL Java_CalsaNo_CalsaNo_##name(JNIEnv *env, jclass c, ##__VA_ARGS__)

GO(void, _1init) { running = 0; }
GO(void, finishLog) { }
GO(jobject, getMPXFirstConnectionFailException) { return NULL; }
GO(void, setWSTimeout, jlong ms) { }
GO(void, gtsStartWithFD, jbyteArray json, jobject flow, jlong fd) { running++; }
GO(void, gtsClose) { if (running > 0) running--; }
GO(void, startTrojanWithString, jstring json) { running++; }
GO(void, trojanStop) { if (running > 0) running--; }
GO(void, startTCPUDP, jstring a, jlong p, jstring b, jstring m, jlong t, jboolean k) { running++; }
GO(void, stopTCPUDP) { if (running > 0) running--; }
GO(void, startWebsocket, jstring a, jstring b, jstring c2, jlong p, jstring d, jstring h, jlong t, jboolean tls) { running++; }
GO(void, stopWebsocket) { if (running > 0) running--; }
GO(void, startWebsocketMpx, jstring a, jstring b, jstring c2, jlong p, jstring d, jstring h, jlong t, jlong n, jboolean tls) { running++; }
GO(void, stopWebsocketMpx) { if (running > 0) running--; }

/* Connects to the unix socket at path, sends fd as SCM_RIGHTS and waits for the one-byte reply. */
JNIEXPORT jint JNICALL Java_com_dralarex_shadowsocks_System_sendfd(JNIEnv *env, jclass c, jint fd, jstring path) {
    struct sockaddr_un addr;
    memset(&addr, 0, sizeof(addr));
    addr.sun_family = AF_UNIX;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    strncpy(addr.sun_path, p, sizeof(addr.sun_path) - 1);
    (*env)->ReleaseStringUTFChars(env, path, p);

    int s = socket(AF_UNIX, SOCK_STREAM, 0);
    if (s < 0) return -1;
    char byte = 0, cbuf[CMSG_SPACE(sizeof(int))];
    struct iovec iov = { &byte, 1 };
    struct msghdr msg = { 0 };
    msg.msg_iov = &iov;
    msg.msg_iovlen = 1;
    msg.msg_control = cbuf;
    msg.msg_controllen = sizeof(cbuf);
    struct cmsghdr *cm = CMSG_FIRSTHDR(&msg);
    cm->cmsg_level = SOL_SOCKET;
    cm->cmsg_type = SCM_RIGHTS;
    cm->cmsg_len = CMSG_LEN(sizeof(int));
    memcpy(CMSG_DATA(cm), &fd, sizeof(int));
    int ok = connect(s, (struct sockaddr *) &addr, sizeof(addr)) == 0
             && sendmsg(s, &msg, 0) == 1 && recv(s, &byte, 1, 0) == 1;
    close(s);
    return ok ? 0 : -1;
}
