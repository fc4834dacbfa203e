// Stand-in plumbing for the union web services: routes https requests to hosts under ".example"
// to an in-process service instead of the network. Installed by a run or a test (a JVM-wide
// URL stream handler factory); product code keeps its plain URL and HttpURLConnection calls.
// Only java.* is used here, because the JVM keeps the first handler it is given for the whole
// run while each Robolectric sandbox loads classes afresh: the current service is reached through
// a java.util.function.Function kept in the system properties.
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.function.Function;

public final class HttpsRouter {
    private static final String SERVICE_KEY = "standin.https.service";
    private static final String INSTALLED_KEY = "standin.https.installed";

    private HttpsRouter() {
    }

    /**
     * Routes *.example to the service from now on. The service takes {method, url, request body}
     * and answers {status code, response body}.
     */
    public static synchronized void install(Function<Object[], Object[]> service) {
        System.getProperties().put(SERVICE_KEY, service);
        if (System.getProperty(INSTALLED_KEY) != null) {
            return;
        }
        final URLStreamHandler jdkHandler = jdkHandler();
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                if (url.getHost().endsWith(".example")) {
                    return new Connection(url);
                }
                return new URL(null, url.toString(), jdkHandler).openConnection();
            }
        });
        System.setProperty(INSTALLED_KEY, "true");
    }

    private static URLStreamHandler jdkHandler() {
        try {
            java.lang.reflect.Field field = URL.class.getDeclaredField("handler");
            field.setAccessible(true);
            return (URLStreamHandler) field.get(new URL("https://jdk.invalid/"));
        } catch (Exception e) {
            return null;
        }
    }

    private static final class Connection extends HttpURLConnection {
        private final ByteArrayOutputStream requestBody = new ByteArrayOutputStream();
        private Object[] response;

        Connection(URL url) {
            super(url);
        }

        @Override
        public void connect() {
            // Opens no socket, unlike the JDK connection; the service runs on the first response
            // read.
            connected = true;
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }

        @Override
        public OutputStream getOutputStream() {
            return requestBody;
        }

        @SuppressWarnings("unchecked")
        private synchronized Object[] answer() throws IOException {
            if (response == null) {
                Function<Object[], Object[]> service =
                        (Function<Object[], Object[]>) System.getProperties().get(SERVICE_KEY);
                if (service == null) {
                    throw new IOException("no service for " + url);
                }
                response = service.apply(new Object[] {getRequestMethod(), url.toString(), requestBody.toByteArray()});
            }
            return response;
        }

        @Override
        public int getResponseCode() throws IOException {
            return (Integer) answer()[0];
        }

        @Override
        public InputStream getInputStream() throws IOException {
            Object[] answer = answer();
            // getErrorStream is not overridden, so it gives null here, unlike the JDK connection,
            // which returns the error body.
            if ((Integer) answer[0] >= 400) {
                throw new IOException("HTTP " + answer[0] + " for " + url);
            }
            return new ByteArrayInputStream((byte[]) answer[1]);
        }
    }
}
