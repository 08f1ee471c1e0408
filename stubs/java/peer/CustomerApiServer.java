// Stand-in for the DC product's customer API, the peer server that ADD_CUSTOMER calls: an HTTP
// server on 127.0.0.1 that keeps each POSTed customer with a non-empty customerName and answers a
// JSON array holding it; without one it answers HTTP 400 and {"errorCode", "errorMsg"}.
package peer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerApiServer {
    private final HttpServer server;
    private final List<JSONObject> customers = new CopyOnWriteArrayList<>();

    /** Starts the server on a free port of 127.0.0.1. */
    public CustomerApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/customers", this::addCustomer);
        server.start();
    }

    private void addCustomer(HttpExchange exchange) throws IOException {
        JSONObject customer = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        int status = 200;
        String body;
        if (customer.optString("customerName").isEmpty()) {
            status = 400;
            body = new JSONObject().put("errorCode", 10002).put("errorMsg", "customerName is required").toString();
        } else {
            customers.add(customer);
            body = new JSONArray().put(customer).toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The URL to put in ADSProductAPIS.API_URL. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/customers";
    }

    /** The customers kept so far. */
    public List<JSONObject> getCustomers() {
        return customers;
    }

    public void stop() {
        server.stop(0);
    }
}
