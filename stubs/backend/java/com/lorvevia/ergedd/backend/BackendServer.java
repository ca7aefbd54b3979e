package com.lorvevia.ergedd.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's own backend server, which can't be had. A plain HTTP server on
 * 127.0.0.1 that answers every endpoint the app calls (AccountApiService, LearningApiService,
 * ApiService, AlbumService, CollectionService, ChatService) with their paths, methods and
 * parameters, in the {"code":0,"msg":"","data":...} envelope of ApiResponse, and serves the media
 * files its answers point at (subtitles, lyrics, images, stand-in audio/video) and a plain page
 * for each web page the app opens. Content comes from
 * stubs/backend/seed.json, state is kept in memory by BackendStore. The Domain-Name headers are
 * ignored: every service shares this one address. The caller's session travels as
 * "Authorization: Bearer TOKEN".
 *
 * Run: mvn -q test-compile exec:java  (port 18080, the app's default base URL; -Dexec.args=PORT to change)
 */
public final class BackendServer {
    private static final Pattern VIDEO = Pattern.compile("v1/videos/(\\d+)");
    private static final Pattern ALBUM = Pattern.compile("v1/albums/(\\d+)");
    private static final Pattern MEDIA = Pattern.compile("media/(srt|lrc|img|video|audio|word)/([\\w-]+)\\.\\w+");
    /** The web pages the app opens (feedback, listen test, VIP, agreements): a plain page each, by title. */
    private static final Map<String, String> PAGES = Map.of("h5/feedback", "意见反馈", "h5/listen_test", "听力测试",
            "h5/vip", "会员中心", "agreement/user", "用户协议", "agreement/privacy", "隐私政策");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    final BackendStore store;
    private final String baseUrl;

    private BackendServer(int port, JsonObject seed) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        store = new BackendStore(seed, baseUrl);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /** Starts the server on 127.0.0.1 (port 0 = a free port) with the seed file. */
    public static BackendServer start(int port) throws IOException {
        Path seed = Paths.get(System.getProperty("backend.seed", "stubs/backend/seed.json"));
        try (Reader reader = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            return new BackendServer(port, JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("Backend stand-in listening on " + server.getBaseUrl());
        Thread.currentThread().join();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /** The last SMS code issued for a number (a real server would send it by SMS). */
    public String lastSmsCode(String mobile) {
        return store.lastSmsCode(mobile);
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Request r = new Request(ex);
            Matcher media = MEDIA.matcher(r.path);
            if (r.method.equals("GET") && media.matches()) {
                serveMedia(ex, media.group(1), media.group(2));
                return;
            }
            if (r.method.equals("GET") && PAGES.containsKey(r.path)) {
                String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + PAGES.get(r.path)
                        + "</title></head><body><h1>" + PAGES.get(r.path) + "</h1></body></html>";
                send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (r.method.equals("GET") && r.path.equals("h5/ai_explain")) {
                String page = store.aiExplainPage(r.getInt("video_id", 0), r.get("sentence"));
                send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                return;
            }
            reply(ex, 200, 0, "", route(r));
        } catch (BackendStore.ApiError e) {
            reply(ex, 200, e.code, e.getMessage(), null);
        } catch (NotFound e) {
            reply(ex, 404, 404, "接口不存在", null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, 500, "服务器错误", null);
        }
    }

    private Object route(Request r) {
        BackendStore s = store;
        switch (r.method + " " + r.path) {
            // AccountApiService
            case "POST v2/sms_code":
                s.issueSmsCode(r.get("type"), r.get("mobile"));
                return null;
            case "POST v2/sms_tokens":
                return s.signInBySms(r.get("mobile"), r.get("code"));
            case "PUT v3/members/plan_info":
                return s.updatePlanInfo(r.account(), r.get("age"), r.get("level"), r.get("code"), r.get("words"));
            case "GET v3/study_plans":
                return s.planLevels(r.has("filter_study_plan") ? r.getInt("filter_study_plan", 0) : null);
            case "GET v1/me":
                return s.user(r.account());
            case "DELETE v1/me":
                return s.deleteAccount(r.account());
            case "PUT v2/mobile_bind":
                return s.bindMobile(r.account(), r.get("mobile"), r.get("code"));
            case "PUT v2/wechat_bind":
                return s.bindWechat(r.account(), r.get("code"));
            case "POST v1/wechat/tokens":
                return s.signInByWechat(r.get("code"));
            case "POST v3/play_report":
                return s.reportPlayTime(r.account(), r.get("type"), r.getInt("seconds", 0));
            case "DELETE v3/free_vip_dialog":
                s.closeFreeVipDialog(r.account());
                return null;
            case "GET v3/free_vip_status":
                return s.freeVipStatus(r.account());
            case "POST v2/getui/auth_sign_tokens":
                return s.signInByGetui(r.get("gyuid"), r.get("token"));
            case "PUT v2/getui/auth_sign_bind":
                return s.bindGetui(r.account(), r.get("gyuid"), r.get("token"));
            case "POST v4/set_active":
                s.setActive(r.account(), Long.parseLong(r.get("ts")));
                return null;
            case "GET v6/exchange_album_code":
                return s.exchangeCode(r.account(), r.get("code"));
            case "GET v6/album_code_exchange_record":
                return s.exchangeRecords(r.account());
            // LearningApiService
            case "GET v2/filter_options":
                return s.filterOptions();
            case "GET v2/filter_albums":
                return s.filterAlbums(r.params);
            case "GET v6/buy_albums_record":
                return s.purchasedAlbums(r.account(), null, r.get("name"), r.getInt("page", 1), r.getInt("limit", 20));
            case "POST v4/like_words":
                return s.like(r.account(), "word", r.get("album_id"), r.get("video_id"), r.getInt("start_at", 0), r.get("word"));
            case "POST v4/like_sentences":
                return s.like(r.account(), "sentence", r.get("album_id"), r.get("video_id"), r.getInt("start_at", 0), r.get("sentence"));
            case "GET v4/query_word":
                return s.queryWord(r.user(), r.get("word"));
            case "GET v4/like_sentences":
                return s.likedSentences(r.account(), r.getInt("page", 1), r.getInt("limit", 20));
            case "GET v4/like_words":
                return s.likedWords(r.account(), r.getInt("page", 1), r.getInt("limit", 20));
            case "POST v1/videos/question/report":
                s.reportQuestion(r.user(), r.get("video_id"), r.get("album_id"), r.get("reason"));
                return null;
            case "GET v1/search_tips":
                return s.searchTips(r.get("keyword"), r.getInt("limit", 10));
            case "POST v1/video_play_logs":
                s.recordPlayLogs(r.account(), JsonParser.parseString(r.body).getAsJsonArray());
                return null;
            case "POST v4/batch_unlike_words":
                return s.unlike(r.account(), "word", r.keys());
            case "POST v4/batch_unlike_sentences":
                return s.unlike(r.account(), "sentence", r.keys());
            case "POST v4/like_sentences_status":
                return s.likeStatus(r.account(), "sentence", r.get("album_id"), r.get("video_id"), r.getInt("start_at", 0), r.get("sentence"));
            // ApiService
            case "GET v3/category_tabs":
                return s.categoryTabs(r.get("grade"));
            case "GET v3/tab_study_plans":
                return s.tabStudyPlans(r.get("grade"), r.getInt("tab_id", 0));
            case "GET v3/word_cards":
                return s.wordCards(r.account(), r.getInt("category_id", 1), r.getInt("page", 1), r.getInt("limit", 20));
            case "GET v3/history_records":
                return s.historyRecords(r.account(), r.getInt("page", 1), r.getInt("limit", 20));
            case "GET v3/study_duration":
                return s.studyDuration(r.account(), r.get("period"), r.get("date"));
            case "GET v2/albums":
                return s.tabAlbums(r.getInt("category_id", 0), r.getInt("tab_id", 0), r.getInt("page", 1), r.getInt("limit", 20));
            case "GET v3/plan_sheets":
                return s.planSheets(r.get("grade"));
            case "GET v3/sheet_modules":
                return s.sheetModules(r.getInt("sheet_id", 0));
            case "GET v3/sheet_study_data":
                return s.sheetStudyData(r.user(), r.getInt("sheet_id", 0));
            case "POST v3/read_audio":
                return s.readScore(r.get("text"), r.fileSizes.getOrDefault("audio", 0));
            case "PUT v3/profile_read":
                s.markProfileRead(r.account());
                return null;
            case "GET v3/app_configs":
                return s.appConfigs();
            case "GET v3/profile_red_point":
                return s.profileRedPoint(r.user());
            case "GET v1/search_albums":
                return s.searchAlbums(r.get("keyword"), r.getInt("page", 1), r.getInt("limit", 20));
            // AlbumService
            case "GET v6/purchased_categories":
                return s.purchasedCategories();
            case "GET v6/purchased_albums":
                return s.purchasedAlbums(r.account(), r.get("user_type"), null, r.getInt("page", 1), r.getInt("limit", 20));
            // CollectionService
            case "GET v4/album_collections":
                return s.collections(r.account(), r.getInt("page", 1), r.getInt("limit", 20));
            case "DELETE v4/album_collections":
                s.removeCollections(r.account(), r.ids(r.get("album_ids")));
                return null;
            case "POST v4/album_collections":
                return s.toggleCollection(r.account(), r.getInt("album_id", 0), r.getInt("action", 1));
            case "POST v4/album_collections/add":
                s.toggleCollection(r.account(), r.getInt("album_id", 0), 1);
                return null;
            case "GET v4/album_collection_status":
                return s.collectionStatus(r.user(), r.getInt("album_id", 0));
            // ChatService
            case "GET v5/chat_languages":
                return s.chatLanguages();
            case "GET v5/chat_scenes":
                return s.chatScenes(r.getInt("page", 1), r.getInt("limit", 20));
            default:
                break;
        }
        Matcher m = VIDEO.matcher(r.path);
        if (r.method.equals("GET") && m.matches()) {
            return s.playInfo(r.user(), Integer.parseInt(m.group(1)));
        }
        m = ALBUM.matcher(r.path);
        if (r.method.equals("GET") && m.matches()) {
            return s.albumDetail(Integer.parseInt(m.group(1)));
        }
        throw new NotFound();
    }

    private void serveMedia(HttpExchange ex, String kind, String name) throws IOException {
        switch (kind) {
            case "srt":
                send(ex, 200, "application/x-subrip; charset=utf-8", store.srt(Integer.parseInt(name.replace("-en", "")), !name.endsWith("-en")).getBytes(StandardCharsets.UTF_8));
                break;
            case "lrc":
                send(ex, 200, "text/plain; charset=utf-8", store.lrc(Integer.parseInt(name)).getBytes(StandardCharsets.UTF_8));
                break;
            case "img":
                // A plain picture in a colour of its own per name; names a character apart
                // (game-0, game-1) get hues far apart.
                BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(Color.getHSBColor(((name.hashCode() * 0x9E3779B9) >>> 24) / 256f, 0.45f, 0.95f));
                g.fillRect(0, 0, 160, 90);
                g.dispose();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                send(ex, 200, "image/png", png.toByteArray());
                break;
            default:
                // The player and audio stand-ins only need the address; the body is a placeholder
                // that names it with its query (its duration, for a copy played from a cache).
                String body = "stand-in " + kind + " " + name + "?" + ex.getRequestURI().getRawQuery();
                send(ex, 200, kind.equals("video") ? "video/mp4" : "audio/mpeg", body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void reply(HttpExchange ex, int status, int code, String msg, Object data) throws IOException {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("msg", msg);
        envelope.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
        send(ex, status, "application/json; charset=utf-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static final class NotFound extends RuntimeException {
    }

    /** One request: path, query and form/multipart fields, raw body and the caller's session. */
    private final class Request {
        final String method;
        final String path;
        final Map<String, String> params = new HashMap<>();
        final Map<String, Integer> fileSizes = new HashMap<>();
        final String body;
        final String token;

        Request(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            parseForm(ex.getRequestURI().getRawQuery());
            byte[] bytes;
            try (InputStream in = ex.getRequestBody()) {
                bytes = in.readAllBytes();
            }
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                parseMultipart(bytes, type.substring(type.indexOf("boundary=") + 9));
                body = "";
            } else {
                body = new String(bytes, StandardCharsets.UTF_8);
                // JSON bodies (play logs, batch deletes) travel as they are; form fields are merged.
                if (!body.trim().startsWith("{") && !body.trim().startsWith("[")) {
                    parseForm(body);
                }
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        }

        BackendStore.Account user() {
            return store.session(token);
        }

        BackendStore.Account account() {
            BackendStore.Account account = user();
            BackendStore.require(account != null, 401, "请先登录");
            return account;
        }

        boolean has(String key) {
            return params.containsKey(key);
        }

        String get(String key) {
            return params.get(key);
        }

        int getInt(String key, int fallback) {
            return BackendStore.intOf(params.get(key), fallback);
        }

        /** The like ids of a batch delete: {"keys":[..]} as JSON, or keys=1,2 as a form. */
        List<Integer> keys() {
            if (body.trim().startsWith("{")) {
                List<Integer> ids = new ArrayList<>();
                JsonArray keys = JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("keys");
                keys.forEach(k -> ids.add(k.getAsInt()));
                return ids;
            }
            return ids(get("keys"));
        }

        List<Integer> ids(String csv) {
            List<Integer> ids = new ArrayList<>();
            for (String id : (csv == null ? "" : csv).split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(BackendStore.intOf(id, 0));
                }
            }
            return ids;
        }

        private void parseForm(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        private void parseMultipart(byte[] bytes, String boundary) {
            // ISO-8859-1 keeps one char per byte, so file sizes stay exact.
            String all = new String(bytes, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (split < 0 || !name.find() || name.start() > split) {
                    continue;
                }
                String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
                if (part.substring(0, split).contains("filename=")) {
                    fileSizes.put(name.group(1), content.length());
                } else {
                    params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }
    }
}
