// Stand-in server: registers the command handlers of every group and the HTTP pages.
package standin;

import com.callarix.pb.SollanorProto.SCUploadPicRet;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import javax.imageio.ImageIO;

final class Commands {
    private Commands() {
    }

    static void registerAll(final StandInServer server) throws IOException {
        final JsonObject seed = seed("pages");
        server.handle(2, call -> Reply.status(0)); // heartbeat on the long connection
        server.handle(3, call -> {
            String url = new String(call.body, "UTF-8");
            return url.isEmpty() ? Reply.status(1) : Reply.ok(SCUploadPicRet.newBuilder().setPicUrl(url).build());
        });
        server.http.createContext("/files/", files(server));
        server.http.createContext("/upload", upload(server));
        server.http.createContext("/sollanor/", pages(seed));
        World world = server.world;
        LoginCommands.register(server, world);
        ArticleCommands.register(server, world);
        RestaurantCommands.register(server, world);
        ShopCommands.register(server, world);
        SocialCommands.register(server, world);
        QaTopicCommands.register(server, world);
    }

    /** A group's seed data: stubs/server/resources/standin/NAME.json, what the app has no way to create. */
    static JsonObject seed(String name) throws IOException {
        InputStream in = Commands.class.getResourceAsStream("/standin/" + name + ".json");
        if (in == null) {
            return new JsonObject();
        }
        try {
            return new JsonParser().parse(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
        } finally {
            in.close();
        }
    }

    /** GET /files/NAME: a file uploaded earlier. */
    private static HttpHandler files(final StandInServer server) {
        return exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/files/".length());
            File file = new File(new File(server.stateDir, "files"), name);
            if (name.contains("/") || !file.isFile()) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                send(exchange, 200, "application/octet-stream", Wire.readAll(new FileInputStream(file)));
            }
        };
    }

    /** POST /upload?name=NAME with the file as body: answers the file's URL as plain text. */
    private static HttpHandler upload(final StandInServer server) {
        return exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", new byte[0]);
                return;
            }
            String query = exchange.getRequestURI().getQuery();
            String name = query != null && query.startsWith("name=") ? query.substring(5) : "upload.bin";
            String url = server.saveFile(name, Wire.readAll(exchange.getRequestBody()));
            send(exchange, 200, "text/plain; charset=utf-8", url.getBytes("UTF-8"));
        };
    }

    /** GET /sollanor/PAGE: the pages the app opens in a WebView (agreement, score rules, subjects). */
    private static HttpHandler pages(final JsonObject seed) {
        return exchange -> {
            String page = exchange.getRequestURI().getPath().substring("/sollanor/".length());
            String html = seed.has(page) ? seed.get(page).getAsString() : null;
            if (html == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                send(exchange, 200, "text/html; charset=utf-8", html.getBytes("UTF-8"));
            }
        };
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    /** Answers a small PNG of one colour, taken from the name. */
    static void sendPicture(HttpExchange exchange, String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (name.hashCode() & 0xBFBFBF);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }
}
