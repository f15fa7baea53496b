package dramevio.mx.dramevio;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * The host's part for URL connections: Android's HttpURLConnection lets a POST write its body
 * without setDoOutput(true), the JDK's (which Robolectric runs on) does not. This makes the JDK's
 * http and https connections ready for output as Android's are. Installed once per JVM.
 */
final class AndroidConnections {
    private static boolean installed;

    private AndroidConnections() {
    }

    static synchronized void install() throws Exception {
        if (installed) {
            return;
        }
        Field handler = URL.class.getDeclaredField("handler");
        handler.setAccessible(true);
        URLStreamHandler https = (URLStreamHandler) handler.get(new URL("https://localhost/"));
        URLStreamHandler http = (URLStreamHandler) handler.get(new URL("http://localhost/"));
        URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? ready(https) : "http".equals(protocol) ? ready(http) : null);
        installed = true;
    }

    private static URLStreamHandler ready(URLStreamHandler jdk) {
        return new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                URLConnection c = new URL(null, url.toString(), jdk).openConnection();
                c.setDoOutput(true);
                return c;
            }
        };
    }
}
