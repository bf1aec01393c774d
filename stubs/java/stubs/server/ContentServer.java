// Stand-in for the content server (service.example/api/api.php, test server
// staging.service.example/api/api.php): a JDK HTTP server on 127.0.0.1:80 (stubs/hosts points both
// names there) that answers the SDK's requests from a content folder:
//
//   apikeys                            accepted API keys, one a line
//   contexts/<id>/context.properties   name, description, tags (comma separated), lastUpdated
//                                      (epoch seconds), folder (optional)
//   contexts/<id>/package/             files of the context package
//   contexts/<id>/files/               context files (listed in the package's metadata)
//   contexts/<id>/image.png            context image (the thumbnail is it scaled down)
//   notifications/<id>.js              notification scripts
//
// Requests are POSTs to /api/api.php whose JSON request is zlib-deflated (?binReq=1), a form field
// "request", or the plain body. JSON answers use the client's envelope (status, error, data; 4 is
// OK); files are sent as they are, or 404 with the envelope. Any other GET path serves the file at
// that path in the content folder. Every request is recorded. The certificate signature is always
// refused.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import stubs.engine.ShadowVDARSDKEngineJNI;

public final class ContentServer {
  private static final int ANSWER_OK = 4, ERROR_INVALID_REQUEST = 1, ERROR_NO_RESULT = 2, ERROR_INTERNAL = 3,
      ERROR_UNAUTHORIZED = 6;
  private static final DateTimeFormatter DATE =
      DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss Z").withZone(ZoneOffset.UTC);
  private static final int THUMBNAIL_WIDTH = 64;

  private final Path root;
  private final HttpServer http;
  private final List<JSONObject> received = new CopyOnWriteArrayList<>();

  private ContentServer(Path root) throws IOException {
    this.root = root;
    http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
    http.setExecutor(Executors.newCachedThreadPool(r -> {
      Thread t = new Thread(r, "ContentServer");
      t.setDaemon(true);
      return t;
    }));
    http.createContext("/", this::handle);
    http.start();
  }

  /** Starts serving the content folder on 127.0.0.1:80. */
  public static ContentServer start(File contentFolder) throws IOException {
    return new ContentServer(contentFolder.toPath().toAbsolutePath().normalize());
  }

  public void stop() {
    http.stop(0);
  }

  /** The requests received so far of a type: a requestType number, or "QueryRequest" for syncs. */
  public List<JSONObject> received(String type) {
    return received.stream().filter(r -> type.equals(typeOf(r))).collect(Collectors.toList());
  }

  private static String typeOf(JSONObject request) {
    return "QueryRequest".equals(request.get("classType")) ? "QueryRequest" : String.valueOf(request.get("requestType"));
  }

  private void handle(HttpExchange ex) throws IOException {
    try {
      String path = ex.getRequestURI().getPath();
      if (!path.equals("/api/api.php")) {
        Path file = root.resolve(path.substring(1)).normalize();
        if (file.startsWith(root) && Files.isRegularFile(file)) {
          send(ex, 200, Files.readAllBytes(file));
        } else {
          send(ex, 404, envelope(ERROR_NO_RESULT, "No file " + path, null));
        }
        return;
      }
      String query = ex.getRequestURI().getQuery();
      String text;
      if (query != null && Arrays.asList(query.split("&")).contains("binReq=1")) {
        try (InputStream in = new InflaterInputStream(ex.getRequestBody())) {
          text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
      } else {
        text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
          text = formField(text, "request");
        }
      }
      Object request = text == null ? null : JSONValue.parse(text);
      if (!(request instanceof JSONObject)) {
        send(ex, 400, envelope(ERROR_INVALID_REQUEST, "The request is not a JSON object", null));
        return;
      }
      received.add((JSONObject) request);
      answer(ex, (JSONObject) request);
    } catch (Exception e) {
      send(ex, 500, envelope(ERROR_INTERNAL, String.valueOf(e), null));
    } finally {
      ex.close();
    }
  }

  private void answer(HttpExchange ex, JSONObject request) throws IOException {
    String type = typeOf(request);
    Object reqData = request.get("reqData");
    JSONObject data = reqData instanceof JSONObject ? (JSONObject) reqData : new JSONObject();
    boolean file = Arrays.asList("4", "9", "24", "25", "27").contains(type);
    if (!lines(root.resolve("apikeys")).contains(request.get("remoteAPIKey"))) {
      send(ex, file ? 403 : 200, envelope(ERROR_UNAUTHORIZED, "Unknown API key", null));
      return;
    }
    byte[] content = null;
    // The context that a request names: reqData's "id" (packages), "remoteID" (files) or reqData itself (images).
    Path dir = context(String.valueOf(type.equals("4") ? data.get("id") : type.equals("27") ? data.get("remoteID") : reqData));
    switch (type) {
      case "QueryRequest":
        send(ex, 200, sync((JSONArray) request.get("priors")));
        return;
      case "4":
        content = contextPackage(dir, ex.getRequestHeaders().getFirst("Host"));
        break;
      case "9":
        content = dir == null ? null : thumbnail(dir.resolve("image.png"));
        break;
      case "24":
      case "25":
        content = read(dir, "image.png");
        break;
      case "27":
        content = read(dir, "files/" + data.get("filename"));
        break;
      case "28":
        byte[] script = read(root.resolve("notifications"), data.get("notification") + ".js");
        send(ex, 200, script == null ? envelope(ERROR_NO_RESULT, "Unknown notification", null)
            : envelope(ANSWER_OK, null, new String(script, StandardCharsets.UTF_8)));
        return;
      case "17":
        send(ex, 200, context(String.valueOf(data.get("publicID"))) == null
            ? envelope(ERROR_NO_RESULT, "Unknown context", null) : envelope(ANSWER_OK, null, null));
        return;
      case "22":
        send(ex, 200, envelope(ANSWER_OK, null, "report-" + received(type).size()));
        return;
      case "15":
      case "23":
      case "26":
        send(ex, 200, envelope(ANSWER_OK, null, null));
        return;
      case "18":
        send(ex, 200, envelope(ERROR_UNAUTHORIZED, "Certificate signature refused", null));
        return;
      default:
        send(ex, 200, envelope(ERROR_INVALID_REQUEST, "Unknown request type " + type, null));
        return;
    }
    if (content == null) {
      send(ex, 404, envelope(ERROR_NO_RESULT, "No such context or file", null));
    } else {
      send(ex, 200, content);
    }
  }

  /** Tag priors select the contexts carrying any of their tags; the application prior alone selects all. */
  @SuppressWarnings("unchecked")
  private JSONObject sync(JSONArray priors) throws IOException {
    Set<String> tags = new HashSet<>();
    boolean application = false;
    for (Object o : priors == null ? new JSONArray() : priors) {
      JSONObject prior = (JSONObject) o;
      if ("TagPrior".equals(prior.get("classType"))) {
        tags.add((String) prior.get("tag"));
      } else if ("ApplicationPrior".equals(prior.get("classType"))) {
        application = true;
      } else {
        return envelope(ERROR_INVALID_REQUEST, "Unknown prior " + prior.get("classType"), null);
      }
    }
    if (tags.isEmpty() && !application) {
      return envelope(ERROR_INVALID_REQUEST, "No prior", null);
    }
    JSONArray contexts = new JSONArray();
    JSONObject contextFolders = new JSONObject();
    JSONObject folders = new JSONObject();
    for (String id : contextIDs()) {
      Properties p = properties(root.resolve("contexts").resolve(id));
      if (!tags.isEmpty() && Collections.disjoint(tags, Arrays.asList(p.getProperty("tags", "").split(",")))) {
        continue;
      }
      JSONObject c = new JSONObject();
      c.put("id", id);
      c.put("lastUpdate", DATE.format(Instant.ofEpochSecond(Long.parseLong(p.getProperty("lastUpdated")))));
      contexts.add(c);
      String folder = p.getProperty("folder");
      if (folder != null) {
        contextFolders.put(id, folder);
        JSONObject f = new JSONObject();
        f.put("folderName", folder);
        folders.put(folder, f);
      }
    }
    JSONObject data = new JSONObject();
    data.put("contexts", contexts);
    data.put("contextFolders", contextFolders);
    data.put("folders", folders);
    return envelope(ANSWER_OK, null, data);
  }

  /** A zip of the context's package folder with the metadata file that the engine reads. */
  private byte[] contextPackage(Path dir, String host) throws IOException {
    if (dir == null) {
      return null;
    }
    Properties p = properties(dir);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(out)) {
      Path pkg = dir.resolve("package");
      for (Path f : files(pkg)) {
        zip.putNextEntry(new ZipEntry(pkg.relativize(f).toString()));
        Files.copy(f, zip);
        zip.closeEntry();
      }
      List<String> names = new ArrayList<>();
      for (Path f : files(dir.resolve("files"))) {
        names.add(dir.resolve("files").relativize(f).toString());
      }
      zip.putNextEntry(new ZipEntry(ShadowVDARSDKEngineJNI.CONTEXT_METADATA_FILE));
      zip.write(ShadowVDARSDKEngineJNI.contextMetadata(p.getProperty("name"), p.getProperty("description"),
          Long.parseLong(p.getProperty("lastUpdated")), names,
          "http://" + host + "/" + root.relativize(dir.resolve("image.png"))));
      zip.closeEntry();
    }
    return out.toByteArray();
  }

  private static byte[] thumbnail(Path image) throws IOException {
    if (!Files.isRegularFile(image)) {
      return null;
    }
    BufferedImage src = ImageIO.read(image.toFile());
    int h = Math.max(1, src.getHeight() * THUMBNAIL_WIDTH / src.getWidth());
    BufferedImage thumb = new BufferedImage(THUMBNAIL_WIDTH, h, BufferedImage.TYPE_INT_RGB);
    thumb.getGraphics().drawImage(src.getScaledInstance(THUMBNAIL_WIDTH, h, Image.SCALE_SMOOTH), 0, 0, null);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(thumb, "png", out);
    return out.toByteArray();
  }

  /** The folder of a context, or null for an unknown or malformed ID. */
  private Path context(String id) {
    Path dir = root.resolve("contexts").resolve(id).normalize();
    return dir.getParent().equals(root.resolve("contexts")) && Files.isDirectory(dir) ? dir : null;
  }

  private Set<String> contextIDs() throws IOException {
    Set<String> ids = new TreeSet<>();
    if (Files.isDirectory(root.resolve("contexts"))) {
      try (Stream<Path> s = Files.list(root.resolve("contexts"))) {
        s.filter(Files::isDirectory).forEach(d -> ids.add(d.getFileName().toString()));
      }
    }
    return ids;
  }

  private static Properties properties(Path dir) throws IOException {
    Properties p = new Properties();
    try (InputStream in = Files.newInputStream(dir.resolve("context.properties"))) {
      p.load(in);
    }
    return p;
  }

  private static List<Path> files(Path dir) throws IOException {
    if (!Files.isDirectory(dir)) {
      return new ArrayList<>();
    }
    try (Stream<Path> s = Files.walk(dir)) {
      return s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
    }
  }

  /** The file at a path under a folder, or null if the folder is null or holds no such file. */
  private static byte[] read(Path dir, String path) throws IOException {
    Path file = dir == null ? null : dir.resolve(path).normalize();
    return file != null && file.startsWith(dir) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
  }

  private static List<String> lines(Path file) throws IOException {
    return Files.isRegularFile(file)
        ? Files.readAllLines(file).stream().map(String::trim).collect(Collectors.toList()) : new ArrayList<>();
  }

  private static String formField(String form, String name) {
    for (String pair : form.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0 && pair.substring(0, eq).equals(name)) {
        return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
      }
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  private static JSONObject envelope(int status, String error, Object data) {
    JSONObject o = new JSONObject();
    o.put("status", status);
    if (error != null) {
      o.put("error", error);
    }
    if (data != null) {
      o.put("data", data);
    }
    return o;
  }

  private static void send(HttpExchange ex, int code, JSONObject json) throws IOException {
    ex.getResponseHeaders().set("Content-Type", "application/json");
    send(ex, code, json.toJSONString().getBytes(StandardCharsets.UTF_8));
  }

  private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
    ex.sendResponseHeaders(code, body.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(body);
    }
  }
}
