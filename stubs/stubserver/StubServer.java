/*
 * Stand-in for the bus company's SOAP web service, which cannot be had: a small HTTP server on
 * the JDK's com.sun.net.httpserver. It reads the action element of each SOAP 1.1 request and
 * answers with the reply elements the app's screens parse, computed by BusService from the seed
 * data file and the server's state. It also serves:
 *  - the banner images (plain placeholder PNGs, one solid colour each) under /images/;
 *  - a stand-in for the payment gateway under /pay (not rebuilt: the page takes no payment and
 *    shows the order as unpaid; only a test's own call, markOrderPaid, marks an order paid);
 *  - a stand-in for SMS (not rebuilt): a text message is written to the log (System.out), and the
 *    last code sent is kept for tests (lastVerificationCode).
 * Start: java -cp target/stubs stubserver.StubServer [port]; the seed file is read from the
 * system property stubserver.seed, by default stubs/stubserver/seed-data.properties.
 */
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer {

    /** The port the app's default service URL names. */
    public static final int DEFAULT_PORT = 8089;
    public static final String SEED_PROPERTY = "stubserver.seed";
    private static final String DEFAULT_SEED = "stubs/stubserver/seed-data.properties";

    private final HttpServer http;
    private final BusService service;
    private volatile String lastCode;
    private final Map<String, String> replies = new java.util.concurrent.ConcurrentHashMap<>();

    private StubServer(int port) throws Exception {
        service = new BusService(System.getProperty(SEED_PROPERTY, DEFAULT_SEED), this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        // requests are answered side by side, as by a real server (the service itself is synchronized)
        http.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Stand-in bus service at http://127.0.0.1:" + server.port() + "/soap");
    }

    /** Starts a server on the port (0 = any free port) of 127.0.0.1. */
    public static StubServer start(int port) throws Exception {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The service URL to put in the app's setting shrisairambus.service.url. */
    public String serviceUrl() {
        return "http://127.0.0.1:" + port() + "/soap";
    }

    // ---------------------------------------------------------------- test-only calls

    /** The payment gateway's word that the order was paid; false for an unknown or paid order. */
    public boolean markOrderPaid(int orderNo) {
        return service.markOrderPaid(orderNo);
    }

    /** The last verification code or OTP the SMS stand-in "sent", or null. */
    public String lastVerificationCode() {
        return lastCode;
    }

    /** The feedback the server has received, each as "name <email>, type t, subject s: text". */
    public List<String> feedback() {
        return service.feedback();
    }

    /** Announces another app version (VersionCode) and AppDownloadType (1 optional, 2 forced). */
    public void setAppVersion(int versionCode, int downloadType) {
        synchronized (service) {
            service.versionCode = versionCode;
            service.downloadType = downloadType;
        }
    }

    /** Answers the action with the given result (the XML inside its Result element) until cleared with null. */
    public void setReply(String action, String result) {
        if (result == null) {
            replies.remove(action);
        } else {
            replies.put(action, result);
        }
    }

    /** The SMS stand-in: the text goes to the log, and a code in it is kept for tests. */
    void sms(String mobile, String text, String code) {
        System.out.println("[SMS to " + mobile + "] " + text);
        if (code != null) {
            lastCode = code;
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            if (exchange.getRequestMethod().equals("POST")) {
                soap(exchange);
            } else if (path.matches("/images/banner\\d+\\.png") && service.bannerColor(path.replaceAll("\\D", "")) != null) {
                send(exchange, 200, "image/png", png(service.bannerColor(path.replaceAll("\\D", ""))));
            } else if (path.equals("/pay") && query != null && query.matches("order=\\d+")
                    && service.paymentState(Integer.parseInt(query.substring(6))) != null) {
                String state = service.paymentState(Integer.parseInt(query.substring(6)));
                send(exchange, 200, "text/html; charset=utf-8", ("<html><head><title>Payment</title></head><body>"
                        + "<h3>Payment gateway (stand-in)</h3><p id=\"status\">" + state + "</p>"
                        + "<p>This page takes no payment.</p></body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/xml; charset=utf-8", fault("Server", String.valueOf(e)));
        }
    }

    private void soap(HttpExchange exchange) throws Exception {
        Element action = null;
        try {
            DocumentBuilder parser = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            parser.setErrorHandler(new DefaultHandler()); // a bad request is answered with a fault
            Element envelope = parser.parse(exchange.getRequestBody()).getDocumentElement();
            for (Element e = firstElement(envelope.getFirstChild()); e != null; e = firstElement(e.getNextSibling())) {
                if (localName(e).equals("Body")) {
                    action = firstElement(e.getFirstChild());
                }
            }
        } catch (Exception e) {
            // answered as a client fault below
        }
        if (action == null) {
            send(exchange, 500, "text/xml; charset=utf-8", fault("Client", "No SOAP body with an action element"));
            return;
        }
        Map<String, String> args = new HashMap<String, String>() {
            @Override
            public String get(Object name) {
                String value = super.get(name);
                return value == null ? "" : value; // an absent argument reads as empty
            }
        };
        for (Element e = firstElement(action.getFirstChild()); e != null; e = firstElement(e.getNextSibling())) {
            args.put(localName(e), e.getTextContent());
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        String name = localName(action);
        String reply = replies.containsKey(name) ? replies.get(name) : service.answer(name, args, "http://" + (host != null ? host : "127.0.0.1:" + port()));
        if (reply == null) {
            send(exchange, 500, "text/xml; charset=utf-8", fault("Client", "Unknown action " + name));
            return;
        }
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><" + name + "Response xmlns=\"http://tempuri.org/\"><" + name + "Result>" + reply
                + "</" + name + "Result></" + name + "Response></soap:Body></soap:Envelope>";
        send(exchange, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static Element firstElement(Node node) {
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    private static String localName(Element e) {
        String name = e.getTagName();
        return name.substring(name.indexOf(':') + 1);
    }

    private static byte[] fault(String code, String message) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><soap:Fault><faultcode>soap:" + code + "</faultcode><faultstring>"
                + message.replace("&", "&amp;").replace("<", "&lt;") + "</faultstring></soap:Fault></soap:Body></soap:Envelope>")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] png(String color) throws IOException {
        BufferedImage image = new BufferedImage(640, 320, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.decode(color));
        g.fillRect(0, 0, 640, 320);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
