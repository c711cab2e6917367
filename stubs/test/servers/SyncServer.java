/*
 * A small working replacement for the product database's sync server (http://sync.example/databaseServer), which
 * can't be had. From a folder laid out as the app's asset Database (products.json, hairstyles.json, looks.json,
 * hairstyles/) it serves GET /databaseServer/syncProducts, /syncHairstyles and /syncLooks?token=N: the items whose
 * lastModified is above N. Each hairstyle gets its images (thumbnail, jpegmaskfront, jpegalpha: the folder's
 * hairstyles/thumb_<id>.jpg, front_<id>.jpg, alpha_<id>.jpg), each at a URL ending in the file's MD5.
 *
 * Start: java stubs/test/servers/SyncServer.java <folder> <port>; the app then runs with -Dsync.server=<its URL>.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SyncServer {
    static final Pattern LAST_MODIFIED = Pattern.compile("\"lastModified\"\\s*:\\s*(\\d+)");
    static final Pattern HAIRSTYLE_ID = Pattern.compile("\"HairStyleId\"\\s*:\\s*(\\d+)");
    static final String[][] IMAGES = { { "thumbnail", "thumb_" }, { "jpegmaskfront", "front_" }, { "jpegalpha", "alpha_" } };

    private final HttpServer server;
    private final File folder;

    private SyncServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/databaseServer/", this::handle);
        server.start();
    }

    public static SyncServer start(File folder, int port) throws IOException {
        return new SyncServer(folder, port);
    }

    public static void main(String[] args) throws IOException {
        SyncServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("-Dsync.server=" + server.url());
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/databaseServer";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/databaseServer/".length());
        String query = exchange.getRequestURI().getQuery();
        int token = query != null && query.startsWith("token=") ? Integer.parseInt(query.substring(6)) : 0;
        byte[] body = null;
        if (name.startsWith("files/")) {
            body = fileWithMd5(name.substring("files/".length()));
        } else if (name.equals("syncProducts")) {
            body = itemsAfter("products.json", token, false);
        } else if (name.equals("syncHairstyles")) {
            body = itemsAfter("hairstyles.json", token, true);
        } else if (name.equals("syncLooks")) {
            body = itemsAfter("looks.json", token, false);
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null)
                out.write(body);
        }
    }

    private byte[] itemsAfter(String fileName, int token, boolean withImages) throws IOException {
        StringBuilder json = new StringBuilder("[");
        for (String item : items(new String(Files.readAllBytes(new File(folder, fileName).toPath()), StandardCharsets.UTF_8))) {
            Matcher modified = LAST_MODIFIED.matcher(item);
            if (!modified.find() || Integer.parseInt(modified.group(1)) <= token)
                continue;
            if (withImages)
                item = withImages(item);
            json.append(json.length() > 1 ? "," : "").append(item);
        }
        return json.append("]").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** the top-level objects of a JSON array */
    static List<String> items(String array) {
        List<String> items = new ArrayList<>();
        int depth = 0, start = 0;
        boolean inString = false;
        for (int i = 0; i < array.length(); i++) {
            char c = array.charAt(i);
            if (inString) {
                if (c == '\\')
                    i++;
                else if (c == '"')
                    inString = false;
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' && depth++ == 0) {
                start = i;
            } else if (c == '}' && --depth == 0) {
                items.add(array.substring(start, i + 1));
            }
        }
        return items;
    }

    private String withImages(String item) throws IOException {
        Matcher id = HAIRSTYLE_ID.matcher(item);
        if (!id.find())
            return item;
        StringBuilder images = new StringBuilder();
        for (String[] image : IMAGES) {
            File file = new File(folder, "hairstyles/" + image[1] + id.group(1) + ".jpg");
            if (file.isFile())
                images.append(images.length() > 0 ? "," : "").append("{\"name\":\"").append(image[0])
                        .append("\",\"location\":\"").append(url()).append("/files/").append(md5(file)).append("\"}");
        }
        int end = item.lastIndexOf('}');
        return item.substring(0, end) + ",\"images\":[" + images + "]}";
    }

    private byte[] fileWithMd5(String md5) throws IOException {
        File[] files = new File(folder, "hairstyles").listFiles();
        for (File file : files == null ? new File[0] : files)
            if (md5(file).equalsIgnoreCase(md5))
                return Files.readAllBytes(file.toPath());
        return null;
    }

    static String md5(File file) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath())))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
