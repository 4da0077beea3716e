/*
 * Stand-in for the music gateway behind CmccOmpSecurityInterface.EnablerCalling: it serves a
 * small catalogue from a data file (stubs/catalog.txt), the caller's user record and tone box,
 * and takes orders. Ordering is billing, so it answers unpaid until a test's own call to
 * markPaid. Not the real gateway.
 */
package com.example.cmomp.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static com.example.cmomp.stubs.SecurityServerStub.element;

public class MusicGatewayStub implements AutoCloseable {
    private static final String OK = "000000";
    private final Map<String, List<String[]>> catalog = new HashMap<>(); // kind -> records
    private final Map<String, Integer> memLevels = new HashMap<>(); // caller pid -> membership level
    private final Map<String, LinkedHashMap<String, Boolean>> boxes = new HashMap<>(); // owner -> musicId -> default
    private final Predicate<String> knownPid;
    private final HttpServer server;
    private final String base;
    private boolean paid;

    public MusicGatewayStub(int port, Path catalogFile, Predicate<String> knownPid) throws IOException {
        for (String line : Files.readAllLines(catalogFile, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                String[] f = line.split("\\|");
                catalog.computeIfAbsent(f[0], k -> new ArrayList<>()).add(f);
            }
        }
        this.knownPid = knownPid;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + port;
        server.createContext("/opServer/", this::handle);
        server.start();
    }

    /** Only a test calls this: orders succeed from now on. */
    public synchronized void markPaid() {
        paid = true;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        Matcher m = Pattern.compile("(?<!p)pid=\"([^\"]+)\"").matcher(auth == null ? "" : auth);
        String pid = auth != null && auth.startsWith("OMPAUTH") && m.find() ? m.group(1) : null;
        String reply = null;
        String statuscode = "0";
        if (pid == null || !knownPid.test(pid)) {
            statuscode = "1001";
        } else {
            synchronized (this) {
                reply = answer(exchange.getRequestURI().getPath().substring("/opServer".length()), body, pid);
            }
        }
        if (reply == null && "0".equals(statuscode)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = (reply == null ? "" : "<?xml version='1.0' encoding='UTF-8'?><response>" + reply + "</response>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("statuscode", statuscode);
        exchange.getResponseHeaders().set("Content-Type", "text/xml");
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String tag(String name, String value) {
        return "<" + name + ">" + value.replace("&", "&amp;").replace("<", "&lt;") + "</" + name + ">";
    }

    private static String result(String code, String message, String content) {
        return tag("resCode", code) + tag("resMsg", message) + content;
    }

    private static String notFound(String what) {
        return result("300001", what + " not found", "");
    }

    private String[] find(String kind, String id) {
        for (String[] r : catalog.getOrDefault(kind, List.of())) {
            if (r[1].equals(id)) {
                return r;
            }
        }
        return null;
    }

    private List<String[]> songs(int field, String id) {
        return catalog.get("song").stream().filter(s -> Arrays.asList(s[field].split(",")).contains(id)).collect(Collectors.toList());
    }

    /** The page that pageNumber (from 1) and numberPerPage ask for. */
    private static <T> List<T> page(List<T> all, String body) {
        int number = Math.max(1, parse(element(body, "pageNumber"), 1));
        int size = Math.max(1, parse(element(body, "numberPerPage"), 10));
        int from = Math.min(all.size(), (number - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private static int parse(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private String musicList(List<String[]> songs, String body) {
        StringBuilder sb = new StringBuilder();
        for (String[] s : page(songs, body)) {
            sb.append("<MusicInfo>").append(tag("musicId", s[1])).append(tag("songName", s[2]))
                    .append(tag("singerName", find("singer", s[3])[2])).append(tag("singerId", s[3]))
                    .append(tag("price", s[7])).append(tag("crbtValidity", s[8])).append(tag("count", s[9])).append("</MusicInfo>");
        }
        return result(OK, "ok", sb.toString());
    }

    private String ways(String musicId, String kind) {
        if (find("song", musicId) == null) {
            return notFound("song");
        }
        StringBuilder sb = new StringBuilder();
        for (String[] w : catalog.get("way")) {
            if (w[1].equals(musicId) && w[2].equals(kind)) {
                sb.append("<BizInfo>").append(tag("bizCode", w[3])).append(tag("bizType", w[4])).append(tag("originalPrice", w[5]))
                        .append(tag("salePrice", w[6])).append(tag("description", w[7])).append("</BizInfo>");
            }
        }
        return result(OK, "ok", sb.toString());
    }

    private String download(String body, String kind) {
        String musicId = element(body, "musicId");
        for (String[] w : catalog.get("way")) {
            if (w[1].equals(musicId) && w[2].equals(kind) && w[3].equals(element(body, "bizCode")) && w[4].equals(element(body, "biztype"))) {
                return result(OK, "ok", tag("downUrl", base + "/media/" + kind + "/" + musicId + "/" + w[3] + "/" + w[4] + ".mp3"));
            }
        }
        return notFound("download way");
    }

    private String order(String path, String body, String pid) {
        if (!paid) {
            return result("200001", "unpaid", "");
        }
        String musicId = element(body, "musicId");
        switch (path) {
        case "/user/member/open":
            memLevels.merge(pid, 1, Integer::sum);
            break;
        case "/crbt/order":
        case "/crbt/present":
            if (find("song", musicId) == null) {
                return notFound("song");
            }
            String owner = path.equals("/crbt/order") ? pid : element(body, "receivemdn");
            boxes.computeIfAbsent(owner, k -> new LinkedHashMap<>()).putIfAbsent(musicId, false);
            break;
        default: // /crbt/open and /song/open: a monthly service
        }
        return result(OK, "ordered", "");
    }

    private String box(String path, String body, String pid) {
        LinkedHashMap<String, Boolean> box = boxes.computeIfAbsent(pid, k -> new LinkedHashMap<>());
        String crbtId = element(body, "crbtId");
        if (path.equals("/crbt/box/query")) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Boolean> e : box.entrySet()) {
                String[] s = find("song", e.getKey());
                sb.append("<ToneInfo>").append(tag("toneID", s[1])).append(tag("toneName", s[2]))
                        .append(tag("singerName", find("singer", s[3])[2])).append(tag("toneValidDay", s[8]))
                        .append(tag("toneType", e.getValue() ? "default" : "normal")).append("</ToneInfo>");
            }
            return result(OK, "ok", sb.toString());
        }
        if (!box.containsKey(crbtId)) {
            return notFound("tone");
        }
        if (path.equals("/crbt/box/delete")) {
            box.remove(crbtId);
        } else {
            box.replaceAll((k, v) -> k.equals(crbtId));
        }
        return result(OK, "ok", "");
    }

    private String answer(String path, String body, String pid) {
        String musicId = element(body, "musicId");
        String[] song = find("song", musicId);
        switch (path) {
        case "/search/chart/list":
            return result(OK, "ok", page(catalog.get("chart"), body).stream()
                    .map(c -> "<ChartInfo>" + tag("chartCode", c[1]) + tag("chartName", c[2]) + "</ChartInfo>").collect(Collectors.joining()));
        case "/search/music/listbychart":
            return find("chart", element(body, "chartCode")) == null ? notFound("chart") : musicList(songs(5, element(body, "chartCode")), body);
        case "/search/album/listbysinger":
            String singerId = element(body, "singerId");
            if (find("singer", singerId) == null) {
                return notFound("singer");
            }
            return result(OK, "ok", page(catalog.get("album").stream().filter(a -> a[5].equals(singerId)).collect(Collectors.toList()), body).stream()
                    .map(a -> "<AlbumInfo>" + tag("albumId", a[1]) + tag("name", a[2]) + tag("description", a[3]) + tag("language", a[4])
                            + tag("singerName", find("singer", a[5])[2]) + tag("singerId", a[5]) + tag("imgUrl", base + "/img/" + a[1] + ".png")
                            + "</AlbumInfo>").collect(Collectors.joining()));
        case "/search/music/listbyalbum":
            return find("album", element(body, "albumId")) == null ? notFound("album") : musicList(songs(4, element(body, "albumId")), body);
        case "/search/music/listbysinger":
            return find("singer", element(body, "singerId")) == null ? notFound("singer") : musicList(songs(3, element(body, "singerId")), body);
        case "/search/tag/list":
            String tagId = element(body, "tagId");
            if (!tagId.equals("0") && find("tag", tagId) == null) {
                return notFound("tag");
            }
            return result(OK, "ok", page(catalog.get("tag").stream().filter(t -> t[4].equals(tagId)).collect(Collectors.toList()), body).stream()
                    .map(t -> "<TagInfo>" + tag("tagId", t[1]) + tag("name", t[2]) + tag("description", t[3]) + tag("imgUrl", base + "/img/" + t[1] + ".png")
                            + tag("hasChild", catalog.get("tag").stream().anyMatch(c -> c[4].equals(t[1])) ? "1" : "0") + "</TagInfo>")
                    .collect(Collectors.joining()));
        case "/search/music/listbytag":
            return find("tag", element(body, "tagId")) == null ? notFound("tag") : musicList(songs(6, element(body, "tagId")), body);
        case "/stream/query":
        case "/crbt/prelisten":
        case "/ring/query":
            if (song == null) {
                return notFound("song");
            }
            String url = tag("streamUrl", base + "/media" + path.substring(0, path.indexOf('/', 1)) + "/" + musicId + ".mp3");
            return result(OK, "ok", path.equals("/crbt/prelisten") ? url + tag("price", song[7]) + tag("invalidDate", song[8]) : url);
        case "/ring/policy":
            return ways(musicId, "ring");
        case "/song/policy":
            return ways(musicId, "song");
        case "/ring/downlink":
            return download(body, "ring");
        case "/song/downlink":
            return download(body, "song");
        case "/user/query":
            return result(OK, "ok", "<userInfo>" + tag("uid", pid) + tag("username", "user" + pid.substring(0, 6))
                    + tag("memLevel", String.valueOf(memLevels.getOrDefault(pid, 0))) + "</userInfo>");
        case "/user/member/open":
        case "/crbt/open":
        case "/crbt/order":
        case "/crbt/present":
        case "/song/open":
            return order(path, body, pid);
        case "/crbt/box/query":
        case "/crbt/box/default":
        case "/crbt/box/delete":
            return box(path, body, pid);
        default:
            return null;
        }
    }
}
