package com.lorvevia.ergedd.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Stand-in for the app's backend (part of the backend stand-in, see BackendServer): the content
 * of the seed file plus the state kept in memory (accounts, sessions, SMS codes, likes,
 * collections, play history, study time). Every answer is computed from these. Purchase checks
 * stay in force: no account is ever VIP, nothing is ever bought, every exchange code is refused.
 */
final class BackendStore {

    /** An answer in the envelope with a non-zero code. */
    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class Account {
        final int id;
        String mobile = "";
        String nickname;
        String gyuid;
        String wechat;
        String age = "";
        String level = "";
        String gradeCode = "";
        String words = "";
        long activeAt;
        long totalSeconds;
        int videoPlayCount;
        boolean freeVipDialogClosed;
        boolean albumBuyer;
        final Map<String, Long> secondsByDate = new TreeMap<>();
        final List<Like> likes = new ArrayList<>();
        final LinkedHashMap<Integer, Long> collections = new LinkedHashMap<>();
        final LinkedHashMap<Integer, JsonObject> history = new LinkedHashMap<>();
        final Map<Integer, Float> playAt = new HashMap<>();
        final Set<Integer> readNotices = new HashSet<>();
        JsonArray exchangeRecords = new JsonArray();

        Account(int id) {
            this.id = id;
            this.nickname = "宝贝" + id;
        }
    }

    static final class Like {
        int id;
        String kind;
        String albumId;
        String videoId;
        long startAt;
        String text;
    }

    private final Random random = new Random();
    private final JsonObject seed;
    private final String base;
    private final Map<Integer, JsonObject> albums = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> videos = new HashMap<>();
    private final Map<Integer, JsonObject> audios = new HashMap<>();
    private final Map<String, JsonObject> words = new LinkedHashMap<>();
    private final Map<Integer, Account> accounts = new HashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<JsonObject> questionReports = new ArrayList<>();
    private int nextAccountId = 2001;
    private int nextLikeId = 1;

    BackendStore(JsonObject seed, String base) {
        this.seed = seed;
        this.base = base;
        for (JsonElement e : seed.getAsJsonArray("albums")) {
            JsonObject album = e.getAsJsonObject();
            int albumId = album.get("id").getAsInt();
            albums.put(albumId, album);
            for (JsonElement v : items(album, "videos")) {
                v.getAsJsonObject().addProperty("album_id", albumId);
                videos.put(v.getAsJsonObject().get("id").getAsInt(), v.getAsJsonObject());
            }
            for (JsonElement a : items(album, "audios")) {
                a.getAsJsonObject().addProperty("album_id", albumId);
                audios.put(a.getAsJsonObject().get("id").getAsInt(), a.getAsJsonObject());
            }
        }
        for (JsonElement e : seed.getAsJsonArray("words")) {
            words.put(e.getAsJsonObject().get("word").getAsString().toLowerCase(Locale.ROOT), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            Account account = new Account(u.get("id").getAsInt());
            account.mobile = u.get("mobile").getAsString();
            account.nickname = u.get("nickname").getAsString();
            account.exchangeRecords = u.getAsJsonArray("exchange_records");
            accounts.put(account.id, account);
        }
    }

    // ---------------------------------------------------------------- sign-in and account

    synchronized Account session(String token) {
        return token == null ? null : sessions.get(token);
    }

    /** Issues a 6-digit code for the number; a real server would send it by SMS. */
    synchronized String issueSmsCode(String type, String mobile) {
        checkMobile(mobile);
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        smsCodes.put(mobile, code);
        // The code is only printed to standard output, where a real sign-in service would deliver
        // it to the phone by SMS; tests read it back through lastSmsCode.
        System.out.println("[backend] SMS code (" + type + ") for " + mobile + ": " + code);
        return code;
    }

    synchronized String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    synchronized JsonObject signInBySms(String mobile, String code) {
        checkSmsCode(mobile, code);
        Account account = find(a -> mobile.equals(a.mobile));
        if (account == null) {
            account = newAccount();
            account.mobile = mobile;
        }
        return signIn(account);
    }

    /** The one-tap sign-in SDK stand-in issues tokens starting with "gy-". */
    synchronized JsonObject signInByGetui(String gyuid, String token) {
        checkGetuiToken(gyuid, token);
        Account account = find(a -> gyuid.equals(a.gyuid));
        if (account == null) {
            account = newAccount();
            account.gyuid = gyuid;
        }
        return signIn(account);
    }

    synchronized JsonObject signInByWechat(String code) {
        require(!isEmpty(code), 40004, "微信授权失败");
        Account account = find(a -> code.equals(a.wechat));
        if (account == null) {
            account = newAccount();
            account.wechat = code;
        }
        return signIn(account);
    }

    synchronized JsonObject bindMobile(Account account, String mobile, String code) {
        checkSmsCode(mobile, code);
        Account other = find(a -> mobile.equals(a.mobile));
        require(other == null || other == account, 40005, "该手机号已绑定其他账号");
        account.mobile = mobile;
        return user(account);
    }

    synchronized JsonObject bindWechat(Account account, String code) {
        require(!isEmpty(code), 40004, "微信授权失败");
        account.wechat = code;
        return user(account);
    }

    /** Binds the number the token stands for: the SDK stand-in ends its tokens with "-" + the number. */
    synchronized JsonObject bindGetui(Account account, String gyuid, String token) {
        checkGetuiToken(gyuid, token);
        String mobile = token.substring(token.lastIndexOf('-') + 1);
        require(mobile.matches("1\\d{10}"), 40003, "一键登录失败，请使用验证码登录");
        Account other = find(a -> mobile.equals(a.mobile));
        require(other == null || other == account, 40005, "该手机号已绑定其他账号");
        account.mobile = mobile;
        account.gyuid = gyuid;
        return user(account);
    }

    synchronized JsonObject user(Account a) {
        JsonObject u = new JsonObject();
        u.addProperty("id", a.id);
        u.addProperty("nickname", a.nickname);
        u.addProperty("avatar", image("avatar-" + a.id));
        u.addProperty("mobile", a.mobile);
        u.addProperty("is_bind_wechat", a.wechat != null);
        u.addProperty("is_vip", false);
        u.addProperty("is_svip", false);
        u.addProperty("is_free_vip", false);
        u.addProperty("is_buy_album", a.albumBuyer);
        u.addProperty("vip_expire_date", "");
        u.addProperty("age", a.age);
        u.addProperty("level", a.level);
        u.addProperty("grade_code", a.gradeCode);
        u.addProperty("words", a.words);
        // the word cards of the videos played (word_cards category 2: one group)
        JsonArray played = wordCards(a, 2, 1, 1);
        u.addProperty("card_count", played.size() == 0 ? 0 : played.get(0).getAsJsonObject().getAsJsonArray("cards").size());
        u.addProperty("video_play_count", a.videoPlayCount);
        u.addProperty("word_count", count(a, "word"));
        u.addProperty("sentence_count", count(a, "sentence"));
        u.addProperty("study_hours_text", hoursText(a.totalSeconds));
        u.addProperty("today_study_hours_text", hoursText(a.secondsByDate.getOrDefault(LocalDate.now().toString(), 0L)));
        return u;
    }

    synchronized String deleteAccount(Account account) {
        accounts.remove(account.id);
        sessions.values().removeIf(a -> a == account);
        return "账号已注销";
    }

    synchronized JsonObject updatePlanInfo(Account a, String age, String level, String code, String words) {
        a.age = age;
        a.level = level;
        a.gradeCode = code;
        a.words = words;
        return user(a);
    }

    /** Study plan levels; filter_study_plan picks one group of them (1 early years, 2 school grades). */
    synchronized JsonArray planLevels(Integer filter) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("plan_levels")) {
            if (filter == null || e.getAsJsonObject().get("filter").getAsInt() == filter) {
                out.add(e.deepCopy());
            }
        }
        return out;
    }

    synchronized JsonObject reportPlayTime(Account a, String type, long seconds) {
        require(seconds >= 0, 40006, "学习时长无效");
        String today = LocalDate.now().toString();
        a.secondsByDate.merge(today, seconds, Long::sum);
        a.totalSeconds += seconds;
        JsonObject r = new JsonObject();
        r.addProperty("type", type);
        r.addProperty("today_seconds", a.secondsByDate.get(today));
        r.addProperty("total_seconds", a.totalSeconds);
        r.addProperty("today_study_hours_text", hoursText(a.secondsByDate.get(today)));
        r.addProperty("study_hours_text", hoursText(a.totalSeconds));
        return r;
    }

    /** The seven days (Monday first) of the week holding date, with the seconds studied each day. */
    synchronized JsonArray studyDuration(Account a, String period, String date) {
        require("week".equals(period), 40007, "不支持的统计周期");
        LocalDate day = LocalDate.parse(date);
        LocalDate monday = day.with(DayOfWeek.MONDAY);
        JsonArray out = new JsonArray();
        for (int i = 0; i < 7; i++) {
            LocalDate d = monday.plusDays(i);
            JsonObject o = new JsonObject();
            o.addProperty("date", d.toString());
            o.addProperty("value", a.secondsByDate.getOrDefault(d.toString(), 0L));
            o.addProperty("is_today", d.equals(day));
            out.add(o);
        }
        return out;
    }

    synchronized JsonObject freeVipStatus(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("is_free_vip", false);
        o.addProperty("show_dialog", !a.freeVipDialogClosed);
        return o;
    }

    synchronized void closeFreeVipDialog(Account a) {
        a.freeVipDialogClosed = true;
    }

    synchronized void setActive(Account a, long ts) {
        a.activeAt = ts;
    }

    /** Every exchange code is refused. */
    synchronized JsonObject exchangeCode(Account a, String code) {
        require(!isEmpty(code), 40008, "请输入兑换码");
        throw new ApiError(40009, "兑换码无效或已过期");
    }

    synchronized JsonArray exchangeRecords(Account a) {
        return a.exchangeRecords.deepCopy();
    }

    // ---------------------------------------------------------------- albums and search

    synchronized JsonArray filterOptions() {
        return seed.getAsJsonArray("filter_options").deepCopy();
    }

    /**
     * Albums matching every filter key given (keys of filter_options), paged. A category_id keeps
     * to that category's albums (a category is a study plan: its "more", a tag's link and a level
     * sheet's category tile name it by id), a tab_id to the tab's.
     */
    synchronized JsonArray filterAlbums(Map<String, String> params) {
        int categoryId = intOf(params.get("category_id"), 0);
        int tabId = intOf(params.get("tab_id"), 0);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject album : albums.values()) {
            boolean match = inPlan(categoryId, album.get("id").getAsInt())
                    && (tabId == 0 || inTab(album, tabId));
            for (JsonElement option : seed.getAsJsonArray("filter_options")) {
                String key = option.getAsJsonObject().get("key").getAsString();
                String value = params.get(key);
                if (!isEmpty(value) && !value.equals(album.get(key).getAsString())) {
                    match = false;
                }
            }
            if (match) {
                found.add(albumSummary(album));
            }
        }
        return page(found, intOf(params.get("page"), 1), intOf(params.get("limit"), 20));
    }

    /** Whether the album belongs to the study plan (0 = no plan named: every album does). */
    private boolean inPlan(int planId, int albumId) {
        if (planId == 0) {
            return true;
        }
        for (JsonElement e : seed.getAsJsonArray("study_plans")) {
            JsonObject plan = e.getAsJsonObject();
            for (JsonElement id : plan.getAsJsonArray("albums")) {
                if (plan.get("id").getAsInt() == planId && id.getAsInt() == albumId) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Nothing is ever bought, so every purchase list is empty. */
    synchronized JsonArray purchasedAlbums(Account a, String type, String name, int page, int limit) {
        return page(new ArrayList<>(), page, limit);
    }

    /** The purchase filter tabs: all, then one per album type in the catalogue. */
    synchronized JsonArray purchasedCategories() {
        JsonArray out = new JsonArray();
        out.add(keyValue("all", "全部"));
        Set<Integer> types = new TreeSet<>();
        for (JsonObject album : albums.values()) {
            types.add(album.get("type").getAsInt());
        }
        for (int type : types) {
            out.add(keyValue(String.valueOf(type), type == 2 ? "音频" : "视频"));
        }
        return out;
    }

    synchronized JsonArray searchAlbums(String keyword, int page, int limit) {
        String k = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject album : albums.values()) {
            String text = (album.get("name").getAsString() + " " + album.get("description").getAsString()).toLowerCase(Locale.ROOT);
            if (!k.isEmpty() && text.contains(k)) {
                found.add(albumSummary(album));
            }
        }
        return page(found, page, limit);
    }

    /** Album names and dictionary words containing the keyword. */
    synchronized JsonArray searchTips(String keyword, int limit) {
        String k = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        JsonArray out = new JsonArray();
        if (k.isEmpty()) {
            return out;
        }
        List<String> names = new ArrayList<>();
        for (JsonObject album : albums.values()) {
            names.add(album.get("name").getAsString());
        }
        names.addAll(words.keySet());
        for (String name : names) {
            if (out.size() < limit && name.toLowerCase(Locale.ROOT).contains(k)) {
                out.add(name);
            }
        }
        return out;
    }

    synchronized JsonObject albumDetail(int id) {
        JsonObject album = albums.get(id);
        require(album != null, 40401, "专辑不存在");
        JsonObject o = albumSummary(album);
        JsonArray list = new JsonArray();
        for (JsonElement v : items(album, "videos")) {
            list.add(video(v.getAsJsonObject()));
        }
        o.add("videos", list);
        list = new JsonArray();
        for (JsonElement a : items(album, "audios")) {
            list.add(audio(a.getAsJsonObject()));
        }
        o.add("audios", list);
        return o;
    }

    /** Home tabs for the grade: the tabs with no grade list and those naming the grade. */
    synchronized JsonArray categoryTabs(String grade) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("tabs")) {
            JsonObject tab = e.getAsJsonObject();
            if (!forGrade(tab, grade)) {
                continue;
            }
            JsonObject o = new JsonObject();
            for (String key : new String[]{"id", "name", "is_default", "banner_rank", "tag_rank", "star_rank"}) {
                o.add(key, tab.get(key));
            }
            for (String key : new String[]{"banners", "tags", "plan_cards"}) {
                JsonArray list = new JsonArray();
                for (JsonElement b : items(tab, key)) {
                    JsonObject banner = b.getAsJsonObject().deepCopy();
                    banner.addProperty("image", image(key + "-" + banner.get("id").getAsInt()));
                    list.add(banner);
                }
                o.add(key.equals("plan_cards") ? "study_plans" : key, list);
            }
            o.add("categories", items(tab, "categories").deepCopy());
            // Star cards are level sheets (id and title): a tap opens that sheet.
            JsonArray stars = new JsonArray();
            for (JsonElement id : tab.getAsJsonArray("stars")) {
                JsonObject star = new JsonObject();
                star.add("id", id);
                star.addProperty("type", "star");
                star.add("title", sheet(id.getAsInt()).get("name"));
                star.addProperty("image", image("sheet-" + id.getAsInt()));
                stars.add(star);
            }
            o.add("stars", stars);
            out.add(o);
        }
        return out;
    }

    synchronized JsonArray tabStudyPlans(String grade, int tabId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("study_plans")) {
            JsonObject plan = e.getAsJsonObject();
            if (plan.get("tab_id").getAsInt() != tabId || !forGrade(plan, grade)) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.add("id", plan.get("id"));
            o.add("name", plan.get("name"));
            o.add("show_game", plan.get("show_game"));
            o.addProperty("other_template_type", 0);
            o.addProperty("icon", image("plan-" + plan.get("id").getAsInt()));
            o.addProperty("v2_icon", image("plan-v2-" + plan.get("id").getAsInt()));
            JsonArray list = new JsonArray();
            for (JsonElement id : plan.getAsJsonArray("albums")) {
                list.add(albumSummary(albums.get(id.getAsInt())));
            }
            o.add("albums", list);
            out.add(o);
        }
        return out;
    }

    /** The "more" list of a tab: its albums, optionally of one category (0 = all), paged. */
    synchronized JsonArray tabAlbums(int categoryId, int tabId, int page, int limit) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject album : albums.values()) {
            if (inTab(album, tabId) && inPlan(categoryId, album.get("id").getAsInt())) {
                found.add(albumSummary(album));
            }
        }
        return page(found, page, limit);
    }

    // ---------------------------------------------------------------- study paths (sheets)

    /** The sheets (levels) of the study path made for a grade. */
    synchronized JsonArray planSheets(String grade) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("sheets")) {
            JsonObject sheet = e.getAsJsonObject();
            if (!forGrade(sheet, grade)) {
                continue;
            }
            JsonObject o = new JsonObject();
            for (String key : new String[]{"id", "name", "description"}) {
                o.add(key, sheet.get(key));
            }
            o.addProperty("image", image("sheet-" + sheet.get("id").getAsInt()));
            o.addProperty("resource_count", sheetAlbumIds(sheet).size());
            out.add(o);
        }
        return out;
    }

    /** A sheet's modules, its albums, categories, word cards and video filled in from the catalogue. */
    synchronized JsonArray sheetModules(int sheetId) {
        JsonObject sheet = sheet(sheetId);
        JsonArray out = new JsonArray();
        for (JsonElement e : sheet.getAsJsonArray("modules")) {
            JsonObject m = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.add("title", m.get("title"));
            o.add("template_type", m.get("template_type"));
            o.add("text_data", m.get("text"));
            o.addProperty("showChildMode", m.has("show_child_mode") && m.get("show_child_mode").getAsBoolean());
            if (m.has("albums")) {
                JsonArray list = new JsonArray();
                for (JsonElement a : m.getAsJsonArray("albums")) {
                    JsonObject album = albumSummary(albums.get(a.getAsJsonArray().get(0).getAsInt()));
                    album.add("introduce_text", a.getAsJsonArray().get(1));
                    list.add(album);
                }
                o.add("album_data", list);
            }
            if (m.has("screens")) {
                JsonArray list = new JsonArray();
                for (JsonElement c : m.getAsJsonArray("screens")) {
                    JsonObject screen = new JsonObject();
                    screen.add("id", c.getAsJsonArray().get(0));
                    screen.add("name", c.getAsJsonArray().get(1));
                    screen.addProperty("image", image("category-" + c.getAsJsonArray().get(0).getAsInt()));
                    list.add(screen);
                }
                o.add("screen_data", list);
            }
            if (m.has("words")) {
                JsonArray list = new JsonArray();
                for (JsonElement w : m.getAsJsonArray("words")) {
                    list.add(wordCard(w.getAsString()));
                }
                o.add("card_data", list);
            }
            if (m.has("video")) {
                JsonObject v = videos.get(m.get("video").getAsInt());
                JsonObject video = video(v);
                video.addProperty("cdn_url", base + "media/video/" + v.get("id").getAsInt() + ".mp4?duration=" + v.get("duration").getAsInt());
                o.add("video_data", video);
            }
            out.add(o);
        }
        return out;
    }

    /** The caller's study figures for a sheet: its albums played, minutes and days studied (all 0 for a guest). */
    synchronized JsonArray sheetStudyData(Account a, int sheetId) {
        int albumsPlayed = 0;
        long days = 0;
        if (a != null) {
            for (int id : sheetAlbumIds(sheet(sheetId))) {
                if (a.history.containsKey(id)) {
                    albumsPlayed++;
                }
            }
            days = a.secondsByDate.values().stream().filter(v -> v > 0).count();
        }
        JsonArray out = new JsonArray();
        out.add(studyFigure("已学专辑", albumsPlayed, "个"));
        out.add(studyFigure("学习时长", a == null ? 0 : a.totalSeconds / 60, "分钟"));
        out.add(studyFigure("学习天数", days, "天"));
        return out;
    }

    private JsonObject sheet(int sheetId) {
        for (JsonElement e : seed.getAsJsonArray("sheets")) {
            if (e.getAsJsonObject().get("id").getAsInt() == sheetId) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiError(40403, "学习路径不存在");
    }

    private static List<Integer> sheetAlbumIds(JsonObject sheet) {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement m : sheet.getAsJsonArray("modules")) {
            for (JsonElement a : items(m.getAsJsonObject(), "albums")) {
                ids.add(a.getAsJsonArray().get(0).getAsInt());
            }
        }
        return ids;
    }

    private JsonObject wordCard(String word) {
        JsonObject o = new JsonObject();
        o.addProperty("id", new ArrayList<>(words.keySet()).indexOf(word) + 1);
        o.addProperty("text", word);
        o.addProperty("image", image("word-" + word));
        return o;
    }

    private static JsonObject studyFigure(String name, long value, String unit) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("value", String.valueOf(value));
        o.addProperty("unit", unit);
        return o;
    }

    // ---------------------------------------------------------------- playing

    synchronized JsonObject playInfo(Account a, int videoId) {
        JsonObject v = videos.get(videoId);
        require(v != null, 40402, "视频不存在");
        String srtUrl = base + "media/srt/" + videoId + ".srt";
        JsonObject o = new JsonObject();
        o.addProperty("video_id", videoId);
        o.addProperty("url", base + "media/video/" + videoId + ".mp4?duration=" + v.get("duration").getAsInt());
        o.add("duration", v.get("duration"));
        boolean withSrt = items(v, "lines").size() > 0;
        o.addProperty("with_srt", withSrt);
        o.addProperty("srt_bg_url", image("srt-bg"));
        JsonObject srt = new JsonObject();
        srt.addProperty("id", videoId * 10 + 1);
        srt.addProperty("name", "双语");
        srt.addProperty("url", srtUrl);
        JsonArray srts = new JsonArray();
        JsonObject english = new JsonObject(); // the same lines without their translations
        english.addProperty("id", videoId * 10 + 2);
        english.addProperty("name", "英文");
        english.addProperty("url", base + "media/srt/" + videoId + "-en.srt");
        if (withSrt) {
            srts.add(srt);
            srts.add(english);
        }
        o.add("srts", srts);
        // The video's playable versions, one per subtitle mode, named as the player picks them:
        // subtitles burnt in in both languages, in English, or none (a video without lines has none).
        JsonArray sources = new JsonArray();
        String[][] versions = withSrt ? new String[][]{{"双语", "bi"}, {"英文", "en"}, {"无字幕", "plain"}} : new String[0][];
        for (String[] version : versions) {
            JsonObject source = new JsonObject();
            source.addProperty("name", version[0]);
            source.addProperty("url", base + "media/video/" + videoId + "-" + version[1] + ".mp4?duration=" + v.get("duration").getAsInt());
            sources.add(source);
        }
        o.add("srt_sources", sources);
        JsonArray cards = new JsonArray();
        for (JsonElement c : items(v, "cards")) {
            JsonArray card = c.getAsJsonArray();
            String word = card.get(1).getAsString();
            JsonObject w = words.get(word);
            JsonObject wc = new JsonObject();
            wc.addProperty("word_id", new ArrayList<>(words.keySet()).indexOf(word) + 1);
            wc.addProperty("text", word);
            wc.addProperty("translate_text", w == null ? "" : w.get("translations").getAsString());
            wc.addProperty("image", image("word-" + word));
            wc.addProperty("audio_url", wordAudio(word));
            wc.addProperty("start_at_ms", card.get(0).getAsInt());
            cards.add(wc);
        }
        o.add("word_cards", cards);
        JsonObject overlay = new JsonObject();
        overlay.addProperty("height", 0);
        o.add("overlay", overlay);
        o.addProperty("accompany_avatar_id", v.has("avatar_id") ? v.get("avatar_id").getAsInt() : 0);
        if (a != null && a.playAt.containsKey(videoId)) {
            o.addProperty("last_play_at", a.playAt.get(videoId));
        }
        return o;
    }

    /** Play logs: the list the player sends ([{video_id, album_id, play_at, play_time, total_time}]). */
    synchronized void recordPlayLogs(Account a, JsonArray logs) {
        for (JsonElement e : logs) {
            JsonObject log = e.getAsJsonObject();
            int videoId = log.get("video_id").getAsInt();
            JsonObject v = videos.get(videoId);
            int albumId = log.has("album_id") && log.get("album_id").getAsInt() > 0
                    ? log.get("album_id").getAsInt() : v == null ? 0 : v.get("album_id").getAsInt();
            JsonObject album = albums.get(albumId);
            require(album != null, 40401, "专辑不存在");
            float playAt = log.has("play_at") ? log.get("play_at").getAsFloat() : 0;
            a.playAt.put(videoId, playAt);
            a.videoPlayCount++;
            JsonObject h = new JsonObject();
            h.addProperty("album_id", albumId);
            h.add("album_name", album.get("name"));
            h.addProperty("album_image", image("album-" + albumId));
            h.add("type", album.get("type"));
            h.addProperty("last_video_id", videoId);
            h.addProperty("last_video_at", Math.round(playAt));
            a.history.remove(albumId);
            a.history.put(albumId, h);
        }
    }

    synchronized JsonArray historyRecords(Account a, int page, int limit) {
        List<JsonObject> list = new ArrayList<>(a.history.values());
        Collections.reverse(list);
        return page(list, page, limit);
    }

    synchronized void reportQuestion(Account a, String videoId, String albumId, String reason) {
        require(!isEmpty(reason), 40010, "请填写反馈内容");
        JsonObject r = new JsonObject();
        r.addProperty("video_id", videoId);
        r.addProperty("album_id", albumId);
        r.addProperty("reason", reason);
        r.addProperty("user_id", a == null ? 0 : a.id);
        questionReports.add(r);
    }

    // ---------------------------------------------------------------- words, sentences, collections

    synchronized int like(Account a, String kind, String albumId, String videoId, long startAt, String text) {
        require(!isEmpty(text), 40011, "sentence".equals(kind) ? "句子不能为空" : "单词不能为空");
        Like like = findLike(a, kind, albumId, videoId, startAt, text);
        if (like == null) {
            like = new Like();
            like.id = nextLikeId++;
            like.kind = kind;
            like.albumId = albumId;
            like.videoId = videoId;
            like.startAt = startAt;
            like.text = text;
            a.likes.add(like);
        }
        return like.id;
    }

    synchronized int unlike(Account a, String kind, List<Integer> ids) {
        int before = a.likes.size();
        a.likes.removeIf(l -> l.kind.equals(kind) && ids.contains(l.id));
        return before - a.likes.size();
    }

    synchronized JsonObject likeStatus(Account a, String kind, String albumId, String videoId, long startAt, String text) {
        Like like = findLike(a, kind, albumId, videoId, startAt, text);
        JsonObject o = new JsonObject();
        o.addProperty("liked", like != null);
        o.addProperty("like_id", like == null ? 0 : like.id);
        return o;
    }

    synchronized JsonArray likedWords(Account a, int page, int limit) {
        List<JsonObject> list = new ArrayList<>();
        for (Like like : likes(a, "word")) {
            JsonObject o = wordInfo(like.text);
            o.addProperty("like_id", like.id);
            o.addProperty("album_id", like.albumId);
            o.addProperty("video_id", like.videoId);
            o.addProperty("start_at", like.startAt);
            list.add(o);
        }
        return page(list, page, limit);
    }

    synchronized JsonArray likedSentences(Account a, int page, int limit) {
        List<JsonObject> list = new ArrayList<>();
        for (Like like : likes(a, "sentence")) {
            JsonObject album = albums.get(intOf(like.albumId, 0));
            JsonObject o = new JsonObject();
            o.addProperty("like_id", like.id);
            o.addProperty("sentence", like.text);
            o.addProperty("album_id", like.albumId);
            o.addProperty("album_name", album == null ? "" : album.get("name").getAsString());
            o.addProperty("video_id", like.videoId);
            o.addProperty("start_at", like.startAt);
            list.add(o);
        }
        return page(list, page, limit);
    }

    /**
     * My word cards in groups, paged by group: categoryId 1 groups every card of the videos by its
     * album's category (with a banner image), 2 gathers the cards of the videos the user has
     * played into one group without a banner. Each card names the video and second it shows at.
     */
    synchronized JsonArray wordCards(Account a, int categoryId, int page, int limit) {
        Map<Integer, JsonObject> groups = new LinkedHashMap<>();
        List<String> wordIds = new ArrayList<>(words.keySet());
        for (JsonObject album : albums.values()) {
            int albumId = album.get("id").getAsInt();
            int group = categoryId == 2 ? 0 : album.get("category").getAsInt();
            for (JsonElement v : items(album, "videos")) {
                int videoId = v.getAsJsonObject().get("id").getAsInt();
                if (categoryId == 2 && !a.playAt.containsKey(videoId)) {
                    continue;
                }
                for (JsonElement c : items(v.getAsJsonObject(), "cards")) {
                    JsonObject g = groups.computeIfAbsent(group, k -> {
                        JsonObject o = new JsonObject();
                        o.addProperty("image", k == 0 ? "" : image("word-category-" + k));
                        o.add("cards", new JsonArray());
                        return o;
                    });
                    String word = c.getAsJsonArray().get(1).getAsString();
                    JsonObject card = new JsonObject();
                    card.addProperty("id", wordIds.indexOf(word) + 1);
                    card.addProperty("text", word);
                    card.addProperty("image", image("word-" + word));
                    card.addProperty("album_id", albumId);
                    card.addProperty("video_id", videoId);
                    card.addProperty("start_at", c.getAsJsonArray().get(0).getAsInt());
                    g.getAsJsonArray("cards").add(card);
                }
            }
        }
        return page(new ArrayList<>(groups.values()), page, limit);
    }

    synchronized JsonObject queryWord(Account a, String word) {
        String key = word == null ? "" : word.trim().toLowerCase(Locale.ROOT);
        require(words.containsKey(key), 40403, "暂未收录该单词");
        JsonObject o = wordInfo(key);
        Like like = null;
        if (a != null) {
            for (Like l : a.likes) {
                if (l.kind.equals("word") && l.text.equalsIgnoreCase(key)) {
                    like = l;
                }
            }
        }
        o.addProperty("is_like", like != null);
        o.addProperty("like_id", like == null ? 0 : like.id);
        o.addProperty("is_redirect", false);
        o.addProperty("redirect_link", "");
        return o;
    }

    synchronized JsonArray collections(Account a, int page, int limit) {
        List<JsonObject> list = new ArrayList<>();
        for (int id : a.collections.keySet()) {
            list.add(albumSummary(albums.get(id)));
        }
        Collections.reverse(list);
        return page(list, page, limit);
    }

    /** action 1 collects the album, 0 removes it; answers the state after the change. */
    synchronized JsonObject toggleCollection(Account a, int albumId, int action) {
        require(albums.containsKey(albumId), 40401, "专辑不存在");
        if (action == 1) {
            a.collections.putIfAbsent(albumId, System.currentTimeMillis());
        } else {
            a.collections.remove(albumId);
        }
        return collectionStatus(a, albumId);
    }

    synchronized JsonObject collectionStatus(Account a, int albumId) {
        JsonObject o = new JsonObject();
        o.addProperty("liked", a != null && a.collections.containsKey(albumId));
        o.addProperty("like_id", albumId);
        return o;
    }

    synchronized void removeCollections(Account a, List<Integer> albumIds) {
        require(!albumIds.isEmpty(), 40012, "请选择要删除的专辑");
        a.collections.keySet().removeAll(albumIds);
    }

    // ---------------------------------------------------------------- profile, scoring, chat

    synchronized JsonObject profileRedPoint(Account a) {
        int unread = 0;
        for (JsonElement n : seed.getAsJsonArray("notices")) {
            if (a == null || !a.readNotices.contains(n.getAsJsonObject().get("id").getAsInt())) {
                unread++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("unread_count", unread);
        return o;
    }

    synchronized void markProfileRead(Account a) {
        for (JsonElement n : seed.getAsJsonArray("notices")) {
            a.readNotices.add(n.getAsJsonObject().get("id").getAsInt());
        }
    }

    /**
     * Read-aloud scoring. A speech engine can't be had: the plain stand-in scores how well the
     * recording's length fits the text (about 0.4 s a word at 16 kB/s), from 0 to 100.
     */
    synchronized JsonObject readScore(String text, int audioBytes) {
        require(!isEmpty(text), 40013, "缺少朗读内容");
        require(audioBytes > 0, 40014, "录音为空");
        double expected = text.trim().split("\\s+").length * 0.4 * 16000;
        double fit = Math.min(audioBytes, expected) / Math.max(audioBytes, expected);
        JsonObject o = new JsonObject();
        o.addProperty("text", text);
        o.addProperty("score", (int) Math.round(100 * fit));
        return o;
    }

    /** The app's settings; each game of the games row gets its pictures. */
    synchronized JsonObject appConfigs() {
        JsonObject configs = seed.getAsJsonObject("app_configs").deepCopy();
        JsonArray games = configs.getAsJsonArray("v3_games_data");
        for (int i = 0; i < games.size(); i++) {
            games.get(i).getAsJsonObject().addProperty("icon", image("game-" + i));
            games.get(i).getAsJsonObject().addProperty("image", image("game-" + i));
        }
        return configs;
    }

    synchronized JsonArray chatLanguages() {
        return seed.getAsJsonArray("chat_languages").deepCopy();
    }

    synchronized JsonArray chatScenes(int page, int limit) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("scenes")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("image", image("scene-" + o.get("id").getAsInt()));
            list.add(o);
        }
        return page(list, page, limit);
    }

    // ---------------------------------------------------------------- media files

    /** The video's subtitles as SRT: bilingual, or English only. */
    synchronized String srt(int videoId, boolean bilingual) {
        JsonObject v = videos.get(videoId);
        require(v != null, 40402, "视频不存在");
        StringBuilder sb = new StringBuilder();
        int n = 1;
        for (JsonElement e : items(v, "lines")) {
            JsonArray line = e.getAsJsonArray();
            sb.append(n++).append('\n')
                    .append(srtTime(line.get(0).getAsInt())).append(" --> ").append(srtTime(line.get(1).getAsInt())).append('\n')
                    .append(line.get(2).getAsString()).append('\n')
                    .append(bilingual ? line.get(3).getAsString() + "\n" : "").append("\n");
        }
        return sb.toString();
    }

    /**
     * The AI teacher's page on a sentence of a video (its English line, the translation after it
     * left off): the sentence, its translation where it is one of the video's lines, and what its
     * words mean where the word list has them.
     */
    synchronized String aiExplainPage(int videoId, String sentence) {
        JsonObject v = videos.get(videoId);
        require(v != null, 40402, "视频不存在");
        String text = sentence == null ? "" : sentence.trim().split("\n")[0].trim(); // the English line
        StringBuilder body = new StringBuilder("<h1>AI讲解</h1><p>").append(html(text)).append("</p>");
        for (JsonElement e : items(v, "lines")) {
            if (e.getAsJsonArray().get(2).getAsString().equalsIgnoreCase(text)) {
                body.append("<p>").append(html(e.getAsJsonArray().get(3).getAsString())).append("</p>");
            }
        }
        body.append("<ul>");
        for (String word : text.split("[^A-Za-z']+")) {
            JsonObject w = words.get(word.toLowerCase(Locale.ROOT));
            if (w != null) {
                body.append("<li>").append(html(word)).append("：").append(html(w.get("translations").getAsString())).append("</li>");
            }
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>AI讲解</title></head><body>" + body + "</ul></body></html>";
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The audio's lyrics as LRC, or as plain lines where the seed gives them without times. */
    synchronized String lrc(int audioId) {
        JsonObject a = audios.get(audioId);
        require(a != null, 40404, "音频不存在");
        if (items(a, "lyrics").size() > 0 && items(a, "lyrics").get(0).isJsonPrimitive()) {
            // lyrics without times: a plain text file, one line each
            List<String> lines = new ArrayList<>();
            items(a, "lyrics").forEach(e -> lines.add(e.getAsString()));
            return String.join("\n", lines);
        }
        StringBuilder sb = new StringBuilder("[ti:").append(a.get("name").getAsString()).append("]\n");
        for (JsonElement e : items(a, "lyrics")) {
            int s = e.getAsJsonArray().get(0).getAsInt();
            sb.append(String.format(Locale.ROOT, "[%02d:%02d.00]", s / 60, s % 60))
                    .append(e.getAsJsonArray().get(1).getAsString()).append('\n');
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject albumSummary(JsonObject album) {
        int id = album.get("id").getAsInt();
        JsonObject o = new JsonObject();
        for (String key : new String[]{"id", "type", "name", "description", "speed_text", "age", "theme", "is_vip", "price", "free_view_count"}) {
            o.add(key, album.get(key));
        }
        o.addProperty("image", image("album-" + id));
        o.addProperty("image_hor", image("album-hor-" + id));
        o.addProperty("image_ver", image("album-ver-" + id));
        o.addProperty("resource_count", items(album, "videos").size() + items(album, "audios").size());
        o.addProperty("link", "");
        // an album carrying an expire_at date (yyyy-MM-dd) in the seed is expired once that day has passed
        o.addProperty("is_expire", album.has("expire_at") && album.get("expire_at").getAsString().compareTo(LocalDate.now().toString()) < 0);
        return o;
    }

    private JsonObject video(JsonObject v) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"id", "album_id", "name", "duration"}) {
            o.add(key, v.get(key));
        }
        o.addProperty("image", image("video-" + v.get("id").getAsInt()));
        o.addProperty("share_url", base + "h5/video/" + v.get("id").getAsInt());
        return o;
    }

    private JsonObject audio(JsonObject a) {
        int id = a.get("id").getAsInt();
        JsonObject o = new JsonObject();
        for (String key : new String[]{"id", "album_id", "name", "duration"}) {
            o.add(key, a.get(key));
        }
        o.addProperty("image", image("audio-" + id));
        o.addProperty("url", base + "media/audio/" + id + ".mp3?duration=" + a.get("duration").getAsInt());
        o.addProperty("lrc_file_url", base + "media/lrc/" + id + ".lrc");
        return o;
    }

    private JsonObject wordInfo(String word) {
        JsonObject w = words.get(word.toLowerCase(Locale.ROOT));
        JsonObject o = new JsonObject();
        o.addProperty("word", word);
        o.addProperty("phonetic", w == null ? "" : w.get("phonetic").getAsString());
        o.addProperty("translations", w == null ? "" : w.get("translations").getAsString());
        o.addProperty("audio_url", wordAudio(word));
        return o;
    }

    private String wordAudio(String word) {
        return base + "media/word/" + word.toLowerCase(Locale.ROOT).replaceAll("[^a-z]", "") + ".mp3";
    }

    private String image(String name) {
        return base + "media/img/" + name + ".png";
    }

    private List<Like> likes(Account a, String kind) {
        List<Like> list = new ArrayList<>();
        for (Like l : a.likes) {
            if (l.kind.equals(kind)) {
                list.add(0, l);
            }
        }
        return list;
    }

    private Like findLike(Account a, String kind, String albumId, String videoId, long startAt, String text) {
        for (Like l : a.likes) {
            if (l.kind.equals(kind) && l.albumId.equals(albumId) && l.videoId.equals(videoId)
                    && l.startAt == startAt && l.text.equals(text)) {
                return l;
            }
        }
        return null;
    }

    private int count(Account a, String kind) {
        return likes(a, kind).size();
    }

    private JsonObject signIn(Account account) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, account);
        JsonObject resp = new JsonObject();
        resp.addProperty("token", token);
        resp.add("user", user(account));
        return resp;
    }

    private Account newAccount() {
        Account account = new Account(nextAccountId++);
        accounts.put(account.id, account);
        return account;
    }

    private Account find(Predicate<Account> test) {
        for (Account a : accounts.values()) {
            if (test.test(a)) {
                return a;
            }
        }
        return null;
    }

    private void checkMobile(String mobile) {
        require(mobile != null && mobile.matches("1\\d{10}"), 40001, "请输入正确的手机号");
    }

    private void checkSmsCode(String mobile, String code) {
        checkMobile(mobile);
        require(code != null && code.equals(smsCodes.get(mobile)), 40002, "验证码错误");
        smsCodes.remove(mobile);
    }

    private void checkGetuiToken(String gyuid, String token) {
        require(!isEmpty(gyuid) && token != null && token.startsWith("gy-"), 40003, "一键登录失败，请使用验证码登录");
    }

    private static boolean inTab(JsonObject album, int tabId) {
        for (JsonElement t : album.getAsJsonArray("tabs")) {
            if (t.getAsInt() == tabId) {
                return true;
            }
        }
        return false;
    }

    private static boolean forGrade(JsonObject o, String grade) {
        JsonArray grades = o.getAsJsonArray("grades");
        return grades.size() == 0 || grades.contains(new JsonPrimitive(grade == null ? "" : grade));
    }

    private JsonObject keyValue(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("value", value);
        return o;
    }

    private static JsonArray items(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static JsonArray page(List<JsonObject> list, int page, int limit) {
        JsonArray out = new JsonArray();
        int from = Math.max(page - 1, 0) * limit;
        for (int i = from; i < Math.min(from + limit, list.size()); i++) {
            out.add(list.get(i));
        }
        return out;
    }

    private static String hoursText(long seconds) {
        return seconds / 3600 + "小时" + seconds % 3600 / 60 + "分";
    }

    private static String srtTime(int seconds) {
        return String.format(Locale.ROOT, "%02d:%02d:%02d,000", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    static int intOf(String value, int fallback) {
        try {
            return value == null || value.isEmpty() ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(40000, "参数错误：" + value);
        }
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static void require(boolean ok, int code, String message) {
        if (!ok) {
            throw new ApiError(code, message);
        }
    }
}
