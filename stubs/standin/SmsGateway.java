// Stand-in for the SMS gateway, which is not here: an HTTP server on the address that ioclsmsurl
// names. It reads the posted XML, checks the user and password against its own, and on a match
// delivers the SMS by printing the mobile number and message on its console.
package standin;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsGateway {

    public static HttpServer start(String user, String password) throws IOException {
        URI uri = URI.create(ResourceBundle.getBundle("OTPProperties").getString("ioclsmsurl"));
        HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(uri.getPath(), exchange -> {
            String xml = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            String answer = "<return>401</return>";
            if (user.equals(element(xml, "username")) && password.equals(element(xml, "password"))) {
                System.out.println("SMS to " + element(xml, "mobile") + ": " + element(xml, "message"));
                answer = "<return>S</return>";
            }
            byte[] body = answer.getBytes(StandardCharsets.ISO_8859_1);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    static String element(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    /** Arguments: the user and password it accepts. */
    public static void main(String[] args) throws IOException {
        start(args[0], args[1]);
        System.out.println("SMS gateway stand-in listening; Ctrl-C stops it");
    }
}
