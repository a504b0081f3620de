// Stand-in for the app's servers (config modules, recommend, update, stat, crash upload): a
// loopback HTTP server that answers from an operator's data file (server.properties) and keeps the
// statistics and crash reports it receives under a work folder. Plain Java, runs alone with `java`.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

public final class LocalServer {
    private static final byte[] KEY = "multspace".getBytes(StandardCharsets.US_ASCII);

    private final HttpServer server;
    private final File dataFile;
    private final File workDir;
    private final AtomicInteger crashCount = new AtomicInteger();

    private LocalServer(HttpServer server, File dataFile, File workDir) {
        this.server = server;
        this.dataFile = dataFile;
        this.workDir = workDir;
    }

    /**
     * Binds 127.0.0.1 only; port 0 takes a free port. The data file is read again on each request,
     * so an operator's edits apply at once.
     */
    public static LocalServer start(int port, File dataFile, File workDir) {
        try {
            workDir.mkdirs();
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            LocalServer local = new LocalServer(server, dataFile, workDir);
            server.createContext("/", local::handle);
            server.start();
            return local;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Args: port (default 0), data file (default stubs/localserver/server.properties), work dir
     * (default target/localserver).
     */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File data = new File(args.length > 1 ? args[1] : "stubs/localserver/server.properties");
        File work = new File(args.length > 2 ? args[2] : "target/localserver");
        System.out.println(start(port, data, work).baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            byte[] body = ex.getRequestBody().readAllBytes();
            switch (path) {
                case "/intf/index":
                    send(ex, 200, modules(query, new String(body, StandardCharsets.UTF_8)));
                    break;
                case "/cms/guoji/app_recommend/config.php":
                    send(ex, 200, recommend());
                    break;
                case "/cms/guoji/update/config.php":
                    send(ex, 200, update());
                    break;
                case "/sstart":
                    stat(query);
                    send(ex, 200, "");
                    break;
                case "/errorlog/crash.php":
                    crash(new String(body, StandardCharsets.UTF_8));
                    send(ex, 200, "");
                    break;
                default:
                    send(ex, 404, "");
            }
        } catch (RuntimeException | IOException e) {
            send(ex, 500, String.valueOf(e));
        }
    }

    /**
     * Config modules: token = encode("example_" + encode(data) + "_mobile_sstart"), data =
     * encode(encrypt(json)); answers each module named in the JSON's "modules" object.
     */
    private String modules(String query, String form) throws IOException {
        String token = fields(query, false).get("token");
        String data = fields(form, true).get("data");
        if (data == null || !b64("example_" + b64(data) + "_mobile_sstart").equals(token)) {
            return "{\"errno\":1,\"msg\":\"bad token\"}";
        }
        Map<String, Integer> names;
        try {
            String json = decrypt(data);
            Integer at = objectKeys(json, 0).get("modules");
            if (at == null) {
                return "{\"errno\":1,\"msg\":\"no modules\"}";
            }
            names = objectKeys(json, at);
        } catch (IllegalArgumentException | CharacterCodingException | IndexOutOfBoundsException e) {
            return "{\"errno\":1,\"msg\":\"undecodable data\"}";
        }
        Properties props = load();
        StringBuilder out = new StringBuilder("{\"errno\":0,\"modules\":{");
        for (String name : names.keySet()) {
            String value = props.getProperty("module." + name);
            if (out.charAt(out.length() - 1) != '{') {
                out.append(',');
            }
            out.append(quote(name)).append(':')
                    .append(value == null ? "{\"errno\":1}" : "{\"errno\":0,\"data\":" + value.trim() + "}");
        }
        return out.append("}}").toString();
    }

    private String recommend() throws IOException {
        StringBuilder out = new StringBuilder();
        for (String pkg : load().getProperty("recommend.packages", "").split(",")) {
            if (!pkg.trim().isEmpty()) {
                out.append(out.length() == 0 ? "" : ",").append(quote(pkg.trim()));
            }
        }
        return "{\"errno\":0,\"data\":[" + out + "]}";
    }

    private String update() throws IOException {
        Properties props = load();
        StringBuilder lines = new StringBuilder();
        for (String line : props.getProperty("update.info", "").split("\n")) {
            if (!line.trim().isEmpty()) {
                lines.append(lines.length() == 0 ? "" : ",").append(quote(line.trim()));
            }
        }
        int appver = Integer.parseInt(props.getProperty("update.appver", "0").trim());
        return "{\"errno\":0,\"data\":{\"appver\":" + appver + ",\"update_info\":[" + lines + "]}}";
    }

    /**
     * One line per event in stat.log: its decoded query fields as name=value, tab-separated.
     */
    private synchronized void stat(String query) throws IOException {
        StringBuilder line = new StringBuilder();
        for (Map.Entry<String, String> e : fields(query, true).entrySet()) {
            line.append(line.length() == 0 ? "" : "\t").append(e.getKey()).append('=')
                    .append(e.getValue().replaceAll("[\t\r\n]", " "));
        }
        Files.write(new File(workDir, "stat.log").toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /**
     * A new file crash/crash-TIME-N.txt: each posted field as NAME=value, LOGCAT last as "LOGCAT:"
     * followed by the log text as sent.
     */
    private void crash(String form) throws IOException {
        Map<String, String> f = fields(form, true);
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : f.entrySet()) {
            if (!e.getKey().equals("LOGCAT")) {
                text.append(e.getKey()).append('=').append(e.getValue()).append('\n');
            }
        }
        text.append("LOGCAT:\n").append(f.getOrDefault("LOGCAT", "")).append('\n');
        File dir = new File(workDir, "crash");
        dir.mkdirs();
        File out = new File(dir, "crash-" + System.currentTimeMillis() + "-" + crashCount.incrementAndGet() + ".txt");
        Files.write(out.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Properties load() throws IOException {
        Properties props = new Properties();
        try (Reader r = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            props.load(r);
        }
        return props;
    }

    private static void send(HttpExchange ex, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /**
     * name=value pairs of a query or urlencoded form. The token in the config query is Base64 put
     * in unencoded, so there a '+' stays a '+'.
     */
    private static Map<String, String> fields(String raw, boolean plusIsSpace) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!plusIsSpace) {
                value = value.replace("+", "%2B");
            }
            map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    /**
     * The app's encode: Base64 of the text's ISO-8859-1 bytes.
     */
    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.ISO_8859_1));
    }

    /**
     * Reverses encode(encrypt(json)): Base64, then XOR with the cycling key, then strict UTF-8.
     */
    private static String decrypt(String data) throws CharacterCodingException {
        byte[] b = Base64.getDecoder().decode(data);
        for (int i = 0; i < b.length; i++) {
            b[i] ^= KEY[i % KEY.length];
        }
        return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(b)).toString();
    }

    /**
     * Keys of the JSON object starting at pos (after blanks), each with the index where its value
     * starts. Only scans; values are skipped, not parsed.
     */
    private static Map<String, Integer> objectKeys(String s, int pos) {
        Map<String, Integer> keys = new LinkedHashMap<>();
        int i = skipBlanks(s, pos);
        if (s.charAt(i) != '{') {
            throw new IllegalArgumentException("not an object");
        }
        i = skipBlanks(s, i + 1);
        if (s.charAt(i) == '}') {
            return keys;
        }
        while (true) {
            if (s.charAt(i) != '"') {
                throw new IllegalArgumentException("key expected");
            }
            int end = skipValue(s, i);
            String key = s.substring(i + 1, end - 1);
            i = skipBlanks(s, end);
            if (s.charAt(i) != ':') {
                throw new IllegalArgumentException("colon expected");
            }
            int value = skipBlanks(s, i + 1);
            keys.put(key, value);
            i = skipBlanks(s, skipValue(s, value));
            if (s.charAt(i) == '}') {
                return keys;
            }
            if (s.charAt(i) != ',') {
                throw new IllegalArgumentException("comma expected");
            }
            i = skipBlanks(s, i + 1);
        }
    }

    /**
     * Index just past the JSON value starting at i (a string, object, array or bare word).
     */
    private static int skipValue(String s, int i) {
        int depth = 0;
        boolean inString = false;
        for (; i < s.length(); i++) {
            char c = s.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                    if (depth == 0) {
                        return i + 1;
                    }
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                if (depth == 0) {
                    return i;
                }
                if (--depth == 0) {
                    return i + 1;
                }
            } else if (c == ',' && depth == 0) {
                return i;
            }
        }
        throw new IllegalArgumentException("unterminated value");
    }

    private static int skipBlanks(String s, int i) {
        while (Character.isWhitespace(s.charAt(i))) {
            i++;
        }
        return i;
    }

    private static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }
}
