// A stand-in for the ad server, for trying the library and its example: not a real ad server.
// Run it from the project's root: java stubs/AdServer.java 8080
// It answers /ad with stubs/ad.json, where {host} becomes the host and port that the request
// was sent to, /ad.png with the placeholder stubs/ad.png, every other path (the impression and
// click tracking among them) with an empty 200, and prints each request that it gets.

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class AdServer {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            byte[] body = new byte[0];
            if (path.equals("/ad")) {
                String json = Files.readString(Path.of("stubs", "ad.json"));
                body = json.replace("{host}", exchange.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            } else if (path.equals("/ad.png")) {
                body = Files.readAllBytes(Path.of("stubs", "ad.png"));
                exchange.getResponseHeaders().set("Content-Type", "image/png");
            }
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("ad server at http://localhost:" + port + "/ad");
    }
}
