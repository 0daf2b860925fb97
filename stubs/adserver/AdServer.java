/*
 * Stand-in for the ad network's server, not the real service: serves the files of a folder
 * (the creatives), answers any other path (stats reports, tracking URLs) with 200 and an empty
 * body, and prints each request's path and query as it arrives.
 * Start: java stubs/adserver/AdServer.java PORT FOLDER
 */
package adserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdServer
{
  /** Each request's path and query, in the order they came. */
  public final List<String> requests = new CopyOnWriteArrayList<>();
  private final HttpServer server;

  public AdServer(int port, Path folder) throws IOException {
    Path root = folder.toAbsolutePath().normalize();
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getRawPath();
      String query = exchange.getRequestURI().getRawQuery();
      String request = query == null ? path : path + "?" + query;
      requests.add(request);
      System.out.println("ad server: " + request);
      Path file = root.resolve(path.substring(1)).normalize();
      byte[] body = file.startsWith(root) && Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
      exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
  }

  public String url(String path) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
  }

  public void stop() {
    server.stop(0);
  }

  public static void main(String[] args) throws IOException {
    AdServer server = new AdServer(Integer.parseInt(args[0]), Paths.get(args[1]));
    System.out.println("ad server: serving " + args[1] + " at " + server.url(""));
  }
}
