/*
 * Stand-in for the server that the app uploads its temperatures to, which can't be had here: an
 * HTTP server on this machine that takes one user name and password, refuses others, and records
 * and prints each temperature that it accepts.
 * Start: java stubs/host/ek/hcp/templog/UploadServer.java PORT USERNAME PASSWORD
 */
package ek.hcp.templog;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class UploadServer {
  public final List<String> temperatures = new CopyOnWriteArrayList<>();
  private final HttpServer server;

  public UploadServer(int port, String username, String password) throws IOException {
    server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    server.createContext("/upload", exchange -> {
      Map<String, String> form = new HashMap<>();
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      for (String pair : body.split("&")) {
        String[] field = pair.split("=", 2);
        // Only the values are URL-decoded, not the field names as a full form decoder would; an
        // empty body gives no credentials and so a 401.
        form.put(field[0], field.length > 1 ? URLDecoder.decode(field[1], StandardCharsets.UTF_8) : "");
      }
      boolean valid = username.equals(form.get("username")) && password.equals(form.get("password"));
      if (valid) {
        temperatures.add(form.get("temperature"));
        System.out.println("upload server: accepted " + form.get("temperature"));
      }
      exchange.sendResponseHeaders(valid ? 200 : 401, -1);
      exchange.close();
    });
    server.start();
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  public static void main(String[] args) throws IOException {
    new UploadServer(Integer.parseInt(args[0]), args[1], args[2]);
    System.out.println("upload server: listening on localhost:" + args[0]);
  }
}
