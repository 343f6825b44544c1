/*
 * Stand-in for the song server (songs.example, music-app.example and their www. names), which
 * can't be had here. It computes every answer from the catalogue file (catalogue.tsv: id, title,
 * link, catid, visiter, icon, playtime, mp3) and the files folder (files/mp3, files/upload),
 * reading the catalogue again for each request. Start: java stubs/server/songserver/SongServer.java
 * [port] [stubs folder], with those host names pointed at 127.0.0.1 (stubs/hosts).
 */
package songserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Answers each loopback HTTP request by routing on its percent-decoded path. JSON replies give the
 * highest catalogue id, the songs whose id is greater than the min query parameter (0 when
 * absent), or a banner image and a comment-page link for that highest id. Other routes return mp3
 * bytes matched by link, upload images by file name, or an HTML page for an id. File replies are
 * sent only when the normalized path lies under the files folder and is a regular file; otherwise
 * the reply is 404. A runtime or IO error gives a 500 with the exception text, and every exchange
 * is closed in finally.
 */
public final class SongServer {
    private static final String SITE = "http://www.music-app.example";

    private final Path catalogue;
    private final Path files;

    private SongServer(Path stubs) {
        catalogue = stubs.resolve("catalogue.tsv");
        files = stubs.resolve("files");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        Path stubs = Paths.get(args.length > 1 ? args[1] : "stubs");
        start(port, stubs);
        System.out.println("song server on port " + port + ", catalogue " + stubs.resolve("catalogue.tsv"));
    }

    /** Serves the catalogue and files under the stubs folder on 127.0.0.1 at this port. */
    public static HttpServer start(int port, Path stubs) throws IOException {
        SongServer songs = new SongServer(stubs);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                songs.answer(exchange);
            } catch (RuntimeException | IOException e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    /** The catalogue's rows: id, title, link, catid, visiter, icon, playtime, mp3. */
    private List<String[]> songs() throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(catalogue, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                rows.add(line.split("\t"));
            }
        }
        return rows;
    }

    private int newestId() throws IOException {
        int max = 0;
        for (String[] song : songs()) {
            max = Math.max(max, Integer.parseInt(song[0]));
        }
        return max;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getQuery();
        if (path.equals("/jsondata/curent/")) {
            json(exchange, "{\"mid\":" + quote(String.valueOf(newestId())) + "}");
        } else if (path.equals("/jsondata/update/")) {
            int min = Integer.parseInt(parameter(query, "min", "0"));
            StringBuilder items = new StringBuilder();
            String[] names = {"id", "title", "link", "catid", "visiter", "icon", "playtime"};
            for (String[] song : songs()) {
                if (Integer.parseInt(song[0]) > min) {
                    items.append(items.length() == 0 ? "" : ",").append('{');
                    for (int i = 0; i < names.length; i++) {
                        items.append(i == 0 ? "" : ",").append(quote(names[i])).append(':').append(quote(song[i]));
                    }
                    items.append('}');
                }
            }
            json(exchange, "{\"items\":[" + items + "]}");
        } else if (path.startsWith("/api/music/mp3/box/0/")) {
            String link = path.substring("/api/music/mp3/box/0/".length());
            for (String[] song : songs()) {
                if (song[2].equals(link)) {
                    file(exchange, files.resolve("mp3").resolve(song[7]), "audio/mpeg");
                    return;
                }
            }
            notFound(exchange);
        } else if (path.startsWith("/data/upload/")) {
            String name = Paths.get(path).getFileName().toString();
            file(exchange, files.resolve("upload").resolve(name), "image/png");
        } else if (path.startsWith("/store/comment/") && path.endsWith(".html")) {
            String id = path.substring("/store/comment/".length(), path.length() - ".html".length());
            for (String[] song : songs()) {
                if (song[0].equals(id)) {
                    String page = "<html><head><meta charset=\"utf-8\"><title>" + song[1] + "</title></head><body><h1>"
                            + song[1] + "</h1><p>Bình luận về bài nhạc " + song[1] + "</p></body></html>";
                    send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            notFound(exchange);
        } else if (path.equals("/jsonimg/")) {
            json(exchange, "{\"img\":" + quote(SITE + "/data/upload/banner.png") + ",\"link\":"
                    + quote(SITE + "/store/comment/" + newestId() + ".html") + "}");
        } else {
            notFound(exchange);
        }
    }

    private static String parameter(String query, String name, String otherwise) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return otherwise;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void json(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange exchange, Path file, String type) throws IOException {
        if (file.normalize().startsWith(files) && Files.isRegularFile(file)) {
            send(exchange, 200, type, Files.readAllBytes(file));
        } else {
            notFound(exchange);
        }
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
