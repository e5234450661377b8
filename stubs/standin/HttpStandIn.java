/*
 * Stand-in for the outside HTTP servers that the MIDlet calls: the link server, the ad server and
 * the ad images. It is not those servers: a small local HTTP server that the MIDlet's JVM reaches
 * through the proxy settings -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT, answering by host
 * and path.
 *
 * Usage: java standin.HttpStandIn PORT LINK_DIGIT ADS_FILE
 *   LINK_DIGIT: what the link server answers, 0 for the promo links screen, 1 for the ad screen.
 *   ADS_FILE: one ad a line, id__url__text__n (an empty url is a text ad). An image url is served
 *   from the file of that name beside ADS_FILE, as image/jpeg, image/png or image/gif.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class HttpStandIn {
    static final String LINK_SERVER = "server.example";
    static final String AD_SERVER = "ad.getjar.com";

    private final String linkDigit;
    private final File adsFile;
    private int lastUserId;

    private HttpStandIn(String linkDigit, File adsFile) {
        this.linkDigit = linkDigit;
        this.adsFile = adsFile;
    }

    /** Starts the stand-in on 127.0.0.1 (port 0 picks a free port) and returns its server. */
    public static HttpServer start(int port, String linkDigit, File adsFile) throws IOException {
        HttpStandIn standIn = new HttpStandIn(linkDigit, adsFile);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                standIn.answer(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1], new File(args[2]));
        System.out.println("HTTP stand-in on 127.0.0.1:" + args[0]);
    }

    private void answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost();
        String path = uri.getPath();
        if (LINK_SERVER.equals(host) && path.equals("/getjar/spyscan.php")) {
            send(exchange, "text/plain", linkDigit.getBytes(StandardCharsets.UTF_8));
        } else if (AD_SERVER.equals(host) && path.equals("/export/")
                && exchange.getRequestMethod().equals("POST")) {
            send(exchange, "text/plain", ads(read(exchange.getRequestBody())).getBytes(StandardCharsets.UTF_8));
        } else {
            File image = imageFile(uri.toString());
            if (image == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                String name = image.getName().toLowerCase();
                String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg";
                send(exchange, type, Files.readAllBytes(image.toPath()));
            }
        }
    }

    /** The ad server's reply: the user id, the click base URL, then one ad= line for each ad. */
    private synchronized String ads(String request) throws IOException {
        String userId = "";
        for (String pair : request.split("&")) {
            if (pair.startsWith("userID=")) {
                userId = URLDecoder.decode(pair.substring(7), "UTF-8");
            }
        }
        if (userId.isEmpty()) {
            userId = "user" + (++lastUserId);
        }
        StringBuilder reply = new StringBuilder("userID=" + userId + "\n");
        reply.append("link=http://" + AD_SERVER + "/click?userID=" + userId + "\n");
        for (String line : adLines()) {
            reply.append("ad=").append(line).append('\n');
        }
        return reply.toString();
    }

    private List<String> adLines() throws IOException {
        List<String> lines = Files.readAllLines(adsFile.toPath(), StandardCharsets.UTF_8);
        lines.removeIf(line -> line.trim().isEmpty());
        return lines;
    }

    /** The file beside the ads file named by an image url of the ads file, or null. */
    private File imageFile(String url) throws IOException {
        for (String line : adLines()) {
            String[] fields = line.split("__");
            if (fields.length > 1 && fields[1].equals(url)) {
                File file = new File(adsFile.getAbsoluteFile().getParentFile(), url.substring(url.lastIndexOf('/') + 1));
                return file.isFile() ? file : null;
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0;) {
            body.write(buffer, 0, n);
        }
        return new String(body.toByteArray(), StandardCharsets.UTF_8);
    }
}
