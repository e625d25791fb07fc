// Stand-in for the backend: a loopback HTTP server for the four report endpoints that logs each call and
// answers channel keys from a campaign table (tab separated: key, activity, routePath, attributionParent).
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BackendServer {
   private static final Gson GSON = new Gson();

   public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
   private final Map<String, String[]> campaigns = new HashMap<>();
   private final HttpServer server;

   public BackendServer(Path campaignTable) throws IOException {
      for (String line : Files.readAllLines(campaignTable)) {
         String[] cells = line.split("\t", -1);
         if (cells.length == 4) {
            this.campaigns.put(cells[0], cells);
         }
      }
      this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
      for (String path : new String[] {"/api/attribution/af-id", "/api/attribution/fcm-token", "/api/channel/key", "/api/channel/map"}) {
         this.server.createContext(path, this::answer);
      }
      this.server.start();
   }

   public String url() {
      return "http://127.0.0.1:" + this.server.getAddress().getPort();
   }

   private void answer(HttpExchange exchange) throws IOException {
      String path = exchange.getRequestURI().getPath();
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      System.out.println("backend: " + exchange.getRequestMethod() + " " + path + " " + body);
      this.calls.add(path + " " + body);
      Map<?, ?> request = GSON.fromJson(body, Map.class);
      Map<String, Object> answer = new LinkedHashMap<>();
      boolean channel = path.startsWith("/api/channel/");
      String[] campaign = channel ? this.campaigns.get(String.valueOf(request.get(path.endsWith("/key") ? "fbKey" : "channel"))) : null;
      int status = channel && campaign == null ? 404 : 200;
      answer.put("code", status == 200 ? 0 : 1);
      answer.put("msg", status == 200 ? "ok" : "unknown channel");
      if (campaign != null) {
         Map<String, String> data = new LinkedHashMap<>();
         data.put("activity", campaign[1]);
         data.put("routePath", campaign[2].isEmpty() ? null : campaign[2]);
         data.put("attributionParent", campaign[3]);
         answer.put("data", data);
      }
      byte[] reply = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "application/json");
      exchange.sendResponseHeaders(status, reply.length);
      exchange.getResponseBody().write(reply);
      exchange.close();
   }
}
