// Stand-in for the store's API server (common_api.php), which can't be had here: a JDK HTTP server on
// 127.0.0.1 that answers action=domainList with the hosts that stubs/domains.properties gives the store,
// as a JSON array; a store it doesn't know gets []. Other actions get 404.
package storeapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class StoreApiStub {

    // Starts the server and gives its address, to stand where MainActivity.domainName does
    public static String start() throws IOException {
        final Properties stores = new Properties();
        try (Reader reader = new FileReader("stubs/domains.properties")) {
            stores.load(reader);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/marketplace/static/php/web/common_api.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = new HashMap<>();
                for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
                    String[] nameAndValue = pair.split("=", 2);
                    query.put(nameAndValue[0], nameAndValue.length > 1 ? URLDecoder.decode(nameAndValue[1], "UTF-8") : "");
                }
                if (!"domainList".equals(query.get("action"))) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                String hosts = stores.getProperty(String.valueOf(query.get("storeId")), "");
                String json = hosts.isEmpty() ? "[]" : "[\"" + hosts.replace(",", "\",\"") + "\"]";
                byte[] body = json.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}
