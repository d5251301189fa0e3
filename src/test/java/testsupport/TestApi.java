package testsupport;

import java.io.IOException;
import java.net.InetAddress;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The API server of a test: a mock on the address that the build's setting api.base.url names. */
public final class TestApi {
    private TestApi() {
    }

    /** Started, answering every request with {"code":0}. */
    public static MockWebServer start() throws IOException {
        HttpUrl url = HttpUrl.get(System.getProperty("api.base.url"));
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName(url.host()), url.port());
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                return new MockResponse().setBody("{\"code\":0}");
            }
        });
        return server;
    }
}
