/*
 * Stand-in for the radio's web services (stubs/backend): a small HTTP server on localhost that
 * computes every answer from the files in data/ and the request. Start: java stubs/backend/Backend.java [port]
 * from the repository root (default port 8766, the one the app's string resources name).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class Backend {
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter HOUR = DateTimeFormatter.ofPattern("HH:mm");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    static final int SONG_MINUTES = 12;
    /** The radio's clock: its schedule runs on Paris time, whatever the host's zone. */
    static final ZoneId STATION = ZoneId.of("Europe/Paris");

    final Path data;
    final String base;

    Backend(Path data, int port) {
        this.data = data;
        this.base = "http://localhost:" + port;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8766;
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/backend/data");
        Backend backend = new Backend(data, port);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", backend::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("backend listening on " + backend.base);
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        LocalDateTime now = LocalDateTime.now(STATION);
        try {
            if (path.equals("/current.xml")) {
                send(exchange, 200, "text/xml", current(now));
            } else if (path.equals("/playlist.xml")) {
                send(exchange, 200, "text/xml", playlist(now.toLocalDate()));
            } else if (path.startsWith("/podcasts/")) {
                send(exchange, 200, "application/json", podcasts(path.substring(10), now));
            } else if (path.equals("/shows")) {
                send(exchange, 200, "application/json", shows(now));
            } else if (path.equals("/frequencies")) {
                send(exchange, 200, "application/json", frequencies(query));
            } else if (path.equals("/concerts")) {
                if (authorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    send(exchange, 200, "application/json", concerts());
                } else {
                    exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"concerts\"");
                    send(exchange, 401, "text/plain", "unauthorized");
                }
            } else if (path.matches("/search/\\d{8}\\.xml")) {
                send(exchange, 200, "text/xml", search(LocalDate.parse(path.substring(8, 16), DateTimeFormatter.BASIC_ISO_DATE), now));
            } else if (path.equals("/message") && exchange.getRequestMethod().equals("POST")) {
                send(exchange, 200, "application/json", message(text(exchange.getRequestBody().readAllBytes())));
            } else if (path.equals("/videos")) {
                send(exchange, 200, "text/html", videos());
            } else if (path.startsWith("/photos/")) {
                send(exchange, 200, "image/png", PHOTO);
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e.getMessage()));
        }
    }

    // ---- data files: tab-separated, '#' lines are comments ----

    List<String[]> rows(String file) {
        try {
            return Files.readAllLines(data.resolve(file)).stream()
                    .filter(l -> !l.isBlank() && !l.startsWith("#"))
                    .map(l -> l.split("\t", -1)).collect(Collectors.toList());
        } catch (IOException e) {
            throw new IllegalStateException("missing data file " + file);
        }
    }

    /** A broadcast of the schedule on one day. */
    record Slot(String[] show, LocalDateTime start, LocalDateTime end) {
        String id() { return show[2]; }
    }

    List<Slot> day(LocalDate date) {
        List<Slot> slots = new ArrayList<>();
        for (String[] row : rows("schedule.tsv")) {
            slots.add(new Slot(row, at(date, row[0]), at(date, row[1])));
        }
        return slots;
    }

    static LocalDateTime at(LocalDate date, String hour) {
        return hour.equals("24:00") ? date.plusDays(1).atStartOfDay() : date.atTime(LocalTime.parse(hour));
    }

    /** The song that starts at the given time: songs follow each other every 12 minutes. */
    String[] song(LocalDateTime start) {
        List<String[]> songs = rows("songs.tsv");
        int index = start.getHour() * 60 / SONG_MINUTES + start.getMinute() / SONG_MINUTES + start.getDayOfYear();
        return songs.get(index % songs.size());
    }

    static LocalDateTime songStart(LocalDateTime time) {
        return time.toLocalDate().atStartOfDay().plusMinutes((time.getHour() * 60 + time.getMinute()) / SONG_MINUTES * SONG_MINUTES);
    }

    // ---- answers ----

    String current(LocalDateTime now) {
        Slot slot = day(now.toLocalDate()).stream().filter(s -> !now.isBefore(s.start()) && now.isBefore(s.end())).findFirst().orElseThrow();
        LocalDateTime playing = songStart(now);
        return "<playlist>" + photoBase() + "<emissions>" + transmission(slot, List.of(playing, playing.plusMinutes(SONG_MINUTES)), "") + "</emissions></playlist>";
    }

    String playlist(LocalDate today) {
        StringBuilder xml = new StringBuilder("<playlist>" + photoBase() + "<emissions>");
        for (int offset = -2; offset <= 1; offset++) {
            for (Slot slot : day(today.plusDays(offset))) {
                xml.append(transmission(slot, List.of(), base + "/photos/"));
            }
        }
        return xml.append("</emissions></playlist>").toString();
    }

    String photoBase() {
        return "<masque_url_photo_animateur>" + base + "/photos</masque_url_photo_animateur>";
    }

    /** One transmission; its presenter's photo is {@code photos} then the file name: the bare name in /current.xml, whose base the app joins itself. */
    String transmission(Slot slot, List<LocalDateTime> songs, String photos) {
        String[] show = slot.show();
        StringBuilder xml = new StringBuilder("<emission uid=\"" + slot.id() + "\">")
                .append(tag("date", slot.start().format(DATE_TIME))).append(tag("titre", show[3])).append(tag("description", show[4]))
                .append(tag("date_debut", slot.start().format(DATE_TIME))).append(tag("date_fin", slot.end().format(DATE_TIME)))
                .append("<animateur>").append(tag("nom", show[6] + " " + show[5])).append(tag("photo", photos + show[7])).append("</animateur><items>");
        for (LocalDateTime start : songs) {
            String[] song = song(start);
            xml.append("<item>").append(tag("date", start.format(DATE_TIME))).append(tag("titre", song[0]))
                    .append(tag("description", song[1])).append(tag("artiste", song[2])).append("</item>");
        }
        return xml.append("</items></emission>").toString();
    }

    /** The last five broadcasts of a show before now, newest first. */
    String podcasts(String id, LocalDateTime now) {
        String guest = rows("shows.tsv").stream().filter(s -> s[0].equals(id)).map(s -> s[7]).findFirst().orElse("");
        List<String> items = new ArrayList<>();
        for (int back = 0; back < 8 && items.size() < 5; back++) {
            LocalDate date = now.toLocalDate().minusDays(back);
            for (Slot slot : day(date)) {
                if (slot.id().equals(id) && slot.end().isBefore(now)) {
                    items.add(json(Map.of("id_emission", id, "stream", base + "/audio/" + id + "/" + date.format(DateTimeFormatter.BASIC_ISO_DATE) + ".mp3",
                            "date", date.toString(), "time", slot.start().format(HOUR), "invite", guest)));
                }
            }
        }
        return "[" + String.join(",", items) + "]";
    }

    /** The shows, each with the time of its latest broadcast before now as its last podcast. */
    String shows(LocalDateTime now) {
        DateTimeFormatter rfc = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss", java.util.Locale.ENGLISH);
        return "[" + rows("shows.tsv").stream().map(s -> "{\"id\":" + Integer.parseInt(s[0]) + ",\"titre\":" + quote(s[1]) + ",\"description\":" + quote(s[2])
                + ",\"image\":" + quote(base + "/photos/" + s[3]) + ",\"last_podcast\":" + quote(lastBroadcast(s[0], now).format(rfc))
                + ",\"favorite\":false,\"animateur\":" + json(Map.of("nom", s[4], "prenom", s[5], "photo", base + "/photos/" + s[6])) + "}").collect(Collectors.joining(",")) + "]";
    }

    LocalDateTime lastBroadcast(String id, LocalDateTime now) {
        for (LocalDate date = now.toLocalDate(); ; date = date.minusDays(1)) {
            List<Slot> ended = day(date).stream().filter(s -> s.id().equals(id) && s.end().isBefore(now)).collect(Collectors.toList());
            if (!ended.isEmpty()) {
                return ended.get(ended.size() - 1).start();
            }
        }
    }

    /** Every transmitter; with lat and lng, the nearest first. */
    String frequencies(Map<String, String> query) {
        List<String[]> rows = rows("frequencies.tsv");
        if (query.containsKey("lat") && query.containsKey("lng")) {
            double lat = Double.parseDouble(query.get("lat")), lng = Double.parseDouble(query.get("lng"));
            rows.sort(Comparator.comparingDouble(r -> Math.pow(Double.parseDouble(r[4]) - lat, 2)
                    + Math.pow((Double.parseDouble(r[5]) - lng) * Math.cos(Math.toRadians(lat)), 2)));
        }
        return "[" + rows.stream().map(r -> json(Map.of("department", r[0], "postal_code", r[1], "name", r[2], "frequence", r[3])))
                .collect(Collectors.joining(",")) + "]";
    }

    boolean authorized(String header) {
        String expected = rows("credentials.txt").get(0)[0];
        return header != null && header.startsWith("Basic ")
                && new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8).equals(expected);
    }

    /** The concerts; one not recorded yet has no mp3. */
    String concerts() {
        return "[" + rows("concerts.tsv").stream().map(c -> {
            Map<String, String> concert = new TreeMap<>(Map.of("title", c[0], "description", c[1], "image", base + "/photos/" + c[2], "end_date", c[3]));
            if (!c[4].isEmpty()) {
                concert.put("mp3", base + "/" + c[4]);
            }
            return json(concert);
        }).collect(Collectors.joining(",")) + "]";
    }

    /** The songs played on a date, up to now. */
    String search(LocalDate date, LocalDateTime now) {
        StringBuilder xml = new StringBuilder("<xml>");
        for (LocalDateTime start = date.atStartOfDay(); start.toLocalDate().equals(date) && start.isBefore(now); start = start.plusMinutes(SONG_MINUTES)) {
            String[] song = song(start);
            xml.append("<song>").append(tag("name", song[1])).append(tag("title", song[0])).append(tag("opus", song[3]))
                    .append(tag("Interpretes", song[2])).append(tag("duration", song[5] + " min"))
                    .append(tag("begin_timestamp", String.valueOf(start.atZone(STATION).toEpochSecond())))
                    .append(tag("begin_ts", start.format(TIME))).append(tag("tonalite", song[4])).append("</song>");
        }
        return xml.append("</xml>").toString();
    }

    /** A message to a presenter: every field is required and the e-mail must look like one. */
    static String message(String body) {
        Map<String, String> fields = new TreeMap<>();
        Matcher m = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(body);
        while (m.find()) {
            fields.put(m.group(1), m.group(2));
        }
        for (String field : List.of("nom", "prenom", "ville", "email", "message")) {
            if (fields.getOrDefault(field, "").isBlank()) {
                return json(Map.of("status", "invalid", "message", "Le champ " + field + " est obligatoire"));
            }
        }
        if (!fields.get("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return json(Map.of("status", "invalid", "message", "Adresse e-mail invalide"));
        }
        return json(Map.of("status", "valid", "message", "Merci " + fields.get("prenom") + ", votre message a été transmis"));
    }

    String videos() {
        return "<html><body><h1>Vidéos</h1><ul>" + rows("shows.tsv").stream().map(s -> "<li>" + s[1] + "</li>").collect(Collectors.joining())
                + "</ul></body></html>";
    }

    // ---- formats ----

    static String tag(String name, String text) {
        return "<" + name + ">" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String json(Map<String, String> fields) {
        return "{" + new TreeMap<>(fields).entrySet().stream().map(e -> quote(e.getKey()) + ":" + quote(e.getValue()))
                .collect(Collectors.joining(",")) + "}";
    }

    static Map<String, String> query(String raw) {
        Map<String, String> query = new TreeMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    /** A request body in UTF-8, or in ISO-8859-1 (what the app's message form sends) when it is not UTF-8. */
    static String text(byte[] body) {
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(java.nio.ByteBuffer.wrap(body)).toString();
        } catch (java.nio.charset.CharacterCodingException e) {
            return new String(body, StandardCharsets.ISO_8859_1);
        }
    }

    static void send(HttpExchange exchange, int status, String type, Object body) throws IOException {
        byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type + (body instanceof byte[] ? "" : "; charset=utf-8"));
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The presenters' photos and pictures: one grey 1x1 PNG. */
    static final byte[] PHOTO = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNoaGgAAAMEAYFL09IQAAAAAElFTkSuQmCC");
}
