// Plain stand-in for android.net.http.AndroidHttpClient (gone from the Android API), with only the
// members this app calls (AnnouncementChecker). It hands each request on to Apache httpclient 4.5.
// The HttpParams that getParams() returns are turned into the request's config at execute time, so
// HttpClientParams.setRedirecting and the timeouts set there take effect. Sockets are made here
// (plain, and TLS with host-name checking) rather than by httpclient's SSL classes, whose old
// namesakes in android-all may shadow them on the class path.
package android.net.http;

import org.apache.http.HttpHost;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParamConfig;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class AndroidHttpClient {

    private static final int TIMEOUT_MS = 60 * 1000;

    private final HttpParams params = new BasicHttpParams();
    private final CloseableHttpClient client;

    private AndroidHttpClient(String userAgent) {
        // Redirects stay off until the caller turns them on through getParams().
        HttpClientParams.setRedirecting(params, false);
        params.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIMEOUT_MS);
        params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, TIMEOUT_MS);
        client = HttpClientBuilder.create()
                .setUserAgent(userAgent)
                .setConnectionManager(new BasicHttpClientConnectionManager(
                        RegistryBuilder.<ConnectionSocketFactory>create()
                                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                                .register("https", new TlsSockets())
                                .build()))
                .build();
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpParams getParams() {
        return params;
    }

    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler) throws IOException {
        if (request instanceof HttpRequestBase) {
            ((HttpRequestBase) request).setConfig(HttpClientParamConfig.getRequestConfig(params));
        }
        return client.execute(request, responseHandler);
    }

    public void close() {
        try {
            client.close();
        } catch (IOException ignored) {
        }
    }

    /** TLS over a plain socket, with the JDK's default trust and HTTPS host-name checking. */
    private static final class TlsSockets implements LayeredConnectionSocketFactory {
        @Override
        public Socket createSocket(HttpContext context) {
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                                    InetSocketAddress localAddress, HttpContext context) throws IOException {
            Socket plain = PlainConnectionSocketFactory.getSocketFactory()
                    .connectSocket(connectTimeout, socket, host, remoteAddress, localAddress, context);
            return createLayeredSocket(plain, host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
            SSLParameters sslParams = tls.getSSLParameters();
            sslParams.setEndpointIdentificationAlgorithm("HTTPS");
            tls.setSSLParameters(sslParams);
            tls.startHandshake();
            return tls;
        }
    }
}
