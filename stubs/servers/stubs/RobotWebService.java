// Stand-in for the robot web service (Parametreler.urlHost), a server that can't be had here: it serves the
// four g_play_raspicar pages from what it keeps, each device's usage by its MAC and the login allowance
// (giris_sayi of yetki_mi=ADMIN) that it is started with. Run: RobotWebService PORT ALLOWANCE
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RobotWebService {
    public final Map<String, Integer> usage = new ConcurrentHashMap<>();
    private final int allowance;
    private final HttpServer server;

    public RobotWebService(int port, int allowance) throws IOException {
        this.allowance = allowance;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/g_play_raspicar/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = form(exchange.getRequestMethod().equals("POST")
                ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                : exchange.getRequestURI().getRawQuery());
        String mac = params.get("user_mac_add");
        String product = null;
        boolean success = false;
        switch (path.substring(path.lastIndexOf('/') + 1)) {
            case "get_kullanim_izni.php":
                success = "ADMIN".equals(params.get("yetki_mi"));
                product = "{\"yetki_mi\":\"ADMIN\",\"giris_sayi\":\"" + allowance + "\"}";
                break;
            case "get_user_details.php":
                success = mac != null && usage.containsKey(mac);
                product = "{\"user_mac_add\":\"" + mac + "\",\"usage_user\":\"" + usage.get(mac) + "\"}";
                break;
            case "create_product.php":
                success = mac != null && usage.putIfAbsent(mac, Integer.parseInt(params.get("usage_user"))) == null;
                break;
            case "update_user_usage.php":
                success = mac != null && usage.replace(mac, Integer.parseInt(params.get("usage_user"))) != null;
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                return;
        }
        byte[] reply = (success && product != null ? "{\"success\":1,\"product\":[" + product + "]}"
                : "{\"success\":" + (success ? 1 : 0) + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> params = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    public static void main(String[] args) throws IOException {
        new RobotWebService(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
        System.out.println("Robot web service on 127.0.0.1:" + args[0] + ", allowance " + args[1]);
    }
}
