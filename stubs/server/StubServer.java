/*
 * Stand-in for the app's API server, which can't be had here. It serves every call the app makes
 * (see README.md) over HTTPS on port 443 for the app's own host names, from the seed data in
 * seed.json, and keeps its state while it runs: tokens, albums, uploaded images, support tickets.
 *
 * Run: java -cp <gson jar> StubServer.java <seed.json> <work dir holding key.p12>
 * Maven starts it before the tests (exec-maven-plugin) and stops it when the build ends.
 */
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Reads the seed JSON named by the first argument and writes a 64×64 single-colour PNG for every
 * user profile picture and album photo it names, with the hue taken from a hash of the file name.
 * Then it serves TLS with the PKCS12 key from the work folder. One synchronized handler takes
 * every request, so calls run one at a time. Paths under /images/ return stored PNGs with no
 * header checks. Every other call needs a Client-Id header of 1. Login and support mail need
 * nothing more, while all remaining calls need an Authorization header holding a token that login
 * put into the session map. New albums and uploaded photos are appended to the in-memory seed,
 * with the photo files written beside the drawn images. Tickets are numbered from one and saved as
 * JSON with their attachments. Multipart bodies are split on a boundary read from their first
 * line, and JSON answers either wrap a payload under a data key or carry an error or message.
 */
public class StubServer {

    static final String IMAGES_URL = "https://api.photo-albums.example/images/";
    static final Pattern NAME = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"");
    static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    static JsonObject seed;
    static File images, tickets;
    static final Map<String, JsonObject> sessions = new HashMap<>();
    static int ticketCount;

    record Part(String name, String filename, byte[] data) {
        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    public static void main(String[] args) throws Exception {
        seed = JsonParser.parseReader(new FileReader(args[0])).getAsJsonObject();
        images = new File(args[1], "images");
        tickets = new File(args[1], "tickets");
        images.mkdirs();
        tickets.mkdirs();
        // the seed names its pictures; each is drawn here as one solid colour
        for (JsonElement user : seed.getAsJsonArray("users")) {
            drawImage(user.getAsJsonObject().get("profile_image").getAsString());
        }
        for (JsonElement album : seed.getAsJsonArray("albums")) {
            for (JsonElement photo : album.getAsJsonObject().getAsJsonArray("photos")) {
                drawImage(photo.getAsJsonObject().get("image").getAsString());
            }
        }

        char[] password = "stubstub".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new FileInputStream(new File(args[1], "key.p12")), password);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StubServer::handle);
        server.start();
        System.out.println("stand-in server listening on 443");
    }

    static void drawImage(String name) throws Exception {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ImageIO.write(image, "png", new File(images, name));
    }

    static synchronized void handle(HttpExchange exchange) {
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            System.out.println(exchange.getRequestMethod() + " " + path);
            if (path.startsWith("/images/")) {
                File file = new File(images, new File(path).getName());
                if (!file.isFile()) {
                    send(exchange, 404, message("error", "no such image"));
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, file.length());
                exchange.getResponseBody().write(Files.readAllBytes(file.toPath()));
                exchange.close();
                return;
            }
            if (!"1".equals(exchange.getRequestHeaders().getFirst("Client-Id"))) {
                send(exchange, 400, message("error", "unknown client"));
                return;
            }
            if (path.equals("/user/login")) {
                login(exchange, json(body));
            } else if (path.equals("/user/support/mail")) {
                supportMail(exchange, multipart(body));
            } else {
                JsonObject user = sessions.get(exchange.getRequestHeaders().getFirst("Authorization"));
                if (user == null) {
                    send(exchange, 403, message("error", "not signed in"));
                } else {
                    route(exchange, path, user, body);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, message("error", String.valueOf(e)));
        }
    }

    static void route(HttpExchange exchange, String path, JsonObject user, byte[] body) throws Exception {
        switch (path) {
            case "/api/mobile/sidebar" -> send(exchange, 200, data(seed.get("sidebar")));
            case "/api/version" -> send(exchange, 200, data(seed.get("version")));
            case "/api/groups" -> send(exchange, 200, data(seed.get("groups")));
            case "/api/user/signout" -> {
                sessions.remove(exchange.getRequestHeaders().getFirst("Authorization"));
                send(exchange, 200, message("message", "Signed out"));
            }
            case "/api/user/check/valid" -> {
                JsonObject found = findUser("email", json(body).get("email_id"));
                if (found == null) {
                    send(exchange, 400, message("error", "No account has this email"));
                } else {
                    JsonObject students = new JsonObject();
                    students.add("students", students(found));
                    send(exchange, 200, data(students));
                }
            }
            case "/api/user/details/selected" -> {
                JsonObject found = findUser("user_id", json(body).get("selected_user_id"));
                if (found == null) {
                    send(exchange, 400, message("message", "No such user"));
                } else {
                    JsonObject details = new JsonObject();
                    details.add("email", found.get("email"));
                    details.add("phone_number", found.get("mobile"));
                    JsonArray list = new JsonArray();
                    list.add(details);
                    send(exchange, 200, data(list));
                }
            }
            case "/api/albums" -> {
                JsonArray list = new JsonArray();
                for (JsonElement album : seed.getAsJsonArray("albums")) {
                    JsonObject entry = new JsonObject();
                    entry.add("id", album.getAsJsonObject().get("id"));
                    entry.add("album_name", album.getAsJsonObject().get("album_name"));
                    list.add(entry);
                }
                send(exchange, 200, data(list));
            }
            case "/api/album_images", "/api/album_images/admin" -> albumImages(exchange, user, json(body), path.endsWith("/admin"));
            case "/api/album/add" -> addAlbum(exchange, user, multipart(body));
            case "/api/album/images/add" -> addImages(exchange, user, multipart(body));
            default -> send(exchange, 404, message("error", "no such call"));
        }
    }

    static void login(HttpExchange exchange, JsonObject request) {
        // the login field takes an email or a mobile number
        JsonObject user = findUser("email", request.get("email_id"));
        if (user == null) {
            user = findUser("mobile", request.get("email_id"));
        }
        if (user == null || request.get("password") == null
                || !user.get("password").getAsString().equals(request.get("password").getAsString())) {
            send(exchange, 400, message("error", "Wrong email or password"));
            return;
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, user);
        JsonObject profile = user.deepCopy();
        profile.remove("password");
        profile.addProperty("api_token", token);
        profile.addProperty("profile_image", IMAGES_URL + user.get("profile_image").getAsString());
        profile.add("students", students(user));
        JsonArray list = new JsonArray();
        list.add(profile);
        send(exchange, 200, data(list));
    }

    // admins see every photo of the album; others those of their own students, their own and untagged ones
    static void albumImages(HttpExchange exchange, JsonObject user, JsonObject request, boolean admin) {
        JsonObject album = findAlbum(request.get("album_id"));
        if (album == null) {
            JsonArray errors = new JsonArray();
            errors.add("No such album");
            JsonObject answer = new JsonObject();
            answer.add("error", errors);
            send(exchange, 400, answer);
            return;
        }
        List<String> visible = new ArrayList<>(List.of("0", user.get("user_id").getAsString()));
        user.getAsJsonArray("students").forEach(id -> visible.add(id.getAsString()));
        JsonArray list = new JsonArray();
        for (JsonElement element : album.getAsJsonArray("photos")) {
            JsonObject photo = element.getAsJsonObject();
            if (admin || visible.contains(photo.get("user_id").getAsString())) {
                JsonObject entry = new JsonObject();
                entry.add("user_id", photo.get("user_id"));
                entry.addProperty("large_image", IMAGES_URL + photo.get("image").getAsString());
                list.add(entry);
            }
        }
        send(exchange, 200, data(list));
    }

    static void addAlbum(HttpExchange exchange, JsonObject user, List<Part> parts) throws Exception {
        JsonObject album = new JsonObject();
        album.add("groups", new JsonArray());
        album.add("photos", new JsonArray());
        for (Part part : parts) {
            if (part.filename() == null) {
                if (part.name().equals("group_add_id")) {
                    album.getAsJsonArray("groups").add(part.text());
                } else {
                    album.addProperty(part.name(), part.text());
                }
            }
        }
        if (!album.has("album_name") || album.get("album_name").getAsString().trim().isEmpty()) {
            send(exchange, 200, message("error", "Please enter the album's title"));
            return;
        }
        JsonArray albums = seed.getAsJsonArray("albums");
        album.addProperty("id", albums.get(albums.size() - 1).getAsJsonObject().get("id").getAsInt() + 1);
        int added = storePhotos(album, user, parts);
        albums.add(album);
        send(exchange, 200, message("message", "Album created with " + added + " images"));
    }

    static void addImages(HttpExchange exchange, JsonObject user, List<Part> parts) throws Exception {
        JsonObject album = null;
        for (Part part : parts) {
            if (part.name().equals("album_id")) {
                album = findAlbum(JsonParser.parseString(part.text()));
            }
        }
        if (album == null) {
            send(exchange, 200, message("error", "No such album"));
            return;
        }
        send(exchange, 200, message("message", storePhotos(album, user, parts) + " images added"));
    }

    // keeps each uploaded file and adds it to the album, tagged with the uploader
    static int storePhotos(JsonObject album, JsonObject user, List<Part> parts) throws Exception {
        int added = 0;
        for (Part part : parts) {
            if (part.filename() != null) {
                String name = UUID.randomUUID() + "-" + new File(part.filename()).getName();
                Files.write(new File(images, name).toPath(), part.data());
                JsonObject photo = new JsonObject();
                photo.add("user_id", user.get("user_id"));
                photo.addProperty("image", name);
                album.getAsJsonArray("photos").add(photo);
                added++;
            }
        }
        return added;
    }

    // keeps the ticket (and its image) in the tickets folder and prints it
    static void supportMail(HttpExchange exchange, List<Part> parts) throws Exception {
        int number = ++ticketCount;
        JsonObject ticket = new JsonObject();
        for (Part part : parts) {
            if (part.filename() == null) {
                ticket.addProperty(part.name(), part.text());
            } else {
                String name = number + "-" + new File(part.filename()).getName();
                Files.write(new File(tickets, name).toPath(), part.data());
                ticket.addProperty(part.name(), name);
            }
        }
        Files.writeString(new File(tickets, number + ".json").toPath(), ticket.toString());
        System.out.println("support ticket " + number + ": " + ticket);
        send(exchange, 200, message("message", "Ticket " + number + " received"));
    }

    static JsonArray students(JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonElement id : user.getAsJsonArray("students")) {
            JsonObject student = findUser("user_id", id);
            JsonObject entry = new JsonObject();
            entry.add("user_id", student.get("user_id"));
            entry.add("first_name", student.get("first_name"));
            list.add(entry);
        }
        return list;
    }

    static JsonObject findUser(String field, JsonElement value) {
        for (JsonElement user : seed.getAsJsonArray("users")) {
            JsonElement own = user.getAsJsonObject().get(field);
            if (value != null && !value.isJsonNull() && own.getAsString().equalsIgnoreCase(value.getAsString())) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject findAlbum(JsonElement id) {
        for (JsonElement album : seed.getAsJsonArray("albums")) {
            if (id != null && !id.isJsonNull() && album.getAsJsonObject().get("id").getAsString().equals(id.getAsString())) {
                return album.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject json(byte[] body) {
        return body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    // The app labels its uploads "application/json", so the boundary is read from the body's first line.
    static List<Part> multipart(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = text.substring(0, text.indexOf("\r\n"));
        List<Part> parts = new ArrayList<>();
        for (String chunk : text.split(Pattern.quote(boundary))) {
            int split = chunk.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(split < 0 ? "" : chunk.substring(0, split));
            if (name.find()) {
                Matcher filename = FILENAME.matcher(chunk.substring(0, split));
                byte[] data = chunk.substring(split + 4, chunk.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                parts.add(new Part(name.group(1).replace("[]", ""), filename.find() ? filename.group(1) : null, data));
            }
        }
        return parts;
    }

    static JsonObject data(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }

    static JsonObject message(String key, String text) {
        JsonObject answer = new JsonObject();
        answer.addProperty(key, text);
        return answer;
    }

    static void send(HttpExchange exchange, int status, JsonObject answer) {
        try {
            byte[] bytes = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        exchange.close();
    }
}
