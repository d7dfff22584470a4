package app.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Posts SOAP 1.1 envelopes to the bus service and parses its replies. The service address is the
 * setting {@link #URL_PROPERTY}; by default it is the stand-in server on this machine.
 */
public class WebServiceClient {

    /** System property holding the service URL. */
    public static final String URL_PROPERTY = "shrisairambus.service.url";
    /** The stand-in server of stubs/ on its default port. */
    public static final String DEFAULT_URL = "http://127.0.0.1:8089/soap";
    static final String NAMESPACE = "http://tempuri.org/";

    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    /** Returns the reply body of the action, or "" when the call fails in any way. */
    public String callService(String action, String envelope) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(System.getProperty(URL_PROPERTY, DEFAULT_URL)).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + NAMESPACE + action + "\"");
            byte[] body = (envelope == null ? "" : envelope).getBytes("UTF-8");
            // The declared length is the UTF-8 byte count, not the string length, so multi-byte
            // characters are counted. Fixed-length mode sends the body without buffering it first.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            // Any status other than 200, a SOAP fault reply included, gives "" just like a network
            // error, so callers cannot tell them apart.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                reply.write(buffer, 0, n);
            }
            in.close();
            // The reply is decoded as UTF-8 whatever charset it declares. This method never
            // returns null.
            return reply.toString("UTF-8");
        } catch (Exception e) {
            return "";
        } finally {
            // The connection is null only when building the URL or opening the connection threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Parses a reply into a namespace-unaware DOM; "" or bad XML gives an empty Document. */
    public Document parseXml(String xml) {
        DocumentBuilder builder;
        try {
            builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        builder.setErrorHandler(new DefaultHandler()); // bad XML is reported by the exception alone
        if (xml != null && xml.trim().length() > 0) {
            try {
                return builder.parse(new InputSource(new StringReader(xml)));
            } catch (Exception e) {
                // fall through to the empty document
            }
        }
        // Callers searching this empty document get an empty NodeList, never null.
        return builder.newDocument();
    }
}
