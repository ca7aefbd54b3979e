/*
 * Screen code uses this class to reach the backend through one method per request, each renamed
 * for the screen's view and passed straight to a Retrofit service interface method. No service
 * proxy is kept here. Every call asks ApiFactory.create for a fresh proxy, so a change to
 * AppConfig.baseUrl takes effect on the next request. Each method only builds a Call. The caller
 * must enqueue or execute it, and an enqueued callback runs on the main looper. A BaseApiListener
 * then unwraps the envelope.
 */
package com.brironix.ergedd.api;

import com.brironix.ergedd.api.service.AccountApiService;
import com.brironix.ergedd.api.service.AlbumService;
import com.brironix.ergedd.api.service.ApiService;
import com.brironix.ergedd.api.service.CollectionService;
import com.brironix.ergedd.api.service.LearningApiService;
import com.lorvevia.ergedd.api.ApiResponse;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.CollectionStatusData;
import com.lorvevia.ergedd.data.ExchangeCodeBean;
import com.lorvevia.ergedd.data.PlayInfo;
import com.lorvevia.ergedd.data.ProfileRedPoint;
import com.lorvevia.ergedd.data.TimeReportResp;
import com.lorvevia.ergedd.data.WordData;
import com.lorvevia.ergedd.data.WordInterpretationData;

import java.util.List;

import okhttp3.RequestBody;
import retrofit2.Call;

/**
 * The one door to the backend that screens use, reached through getInstance(), except getService()
 * and collectionService(), which hand out those services themselves. Each call goes to the service
 * endpoint that serves it.
 */
public final class Api {
    /**
     * Created eagerly and holds no state, so all callers share one instance and no method depends
     * on call order.
     */
    private static final Api instance = new Api();

    /**
     * Private, so getInstance() is the only way to get an Api.
     */
    private Api() {
    }

    public static Api getInstance() {
        return instance;
    }

    /**
     * Public so code can reach ApiService methods that have no wrapper below. Each call goes
     * through the synchronized ApiFactory.create, which rebuilds Retrofit first when the base URL
     * has changed.
     */
    public static ApiService getService() {
        return ApiFactory.create(ApiService.class);
    }

    public static CollectionService collectionService() {
        return ApiFactory.create(CollectionService.class);
    }

    /**
     * Private, unlike getService(): account endpoints are reached only through the wrappers here.
     */
    private static AccountApiService account() {
        return ApiFactory.create(AccountApiService.class);
    }

    private static LearningApiService learning() {
        return ApiFactory.create(LearningApiService.class);
    }

    // Profile and search

    public Call<ApiResponse<Void>> markProfileRead() {
        return getService().markProfileRead();
    }

    public Call<ApiResponse<ProfileRedPoint>> getProfileRedPoint() {
        return getService().getProfileRedPoint();
    }

    public Call<ApiResponse<List<Album>>> searchAlbums(int limit, int page, String keyword) {
        return getService().searchAlbums(limit, page, keyword);
    }

    public Call<ApiResponse<List<String>>> getSearchSuggestions(String keyword, int limit) {
        return learning().getSearchTips(keyword, limit);
    }

    /**
     * AlbumService has no helper, so the proxy is built inline. The answer is the album detail
     * that also carries its videos or audios.
     */
    public Call<ApiResponse<Album>> getAlbum(int albumId) {
        return ApiFactory.create(AlbumService.class).getAlbum(albumId);
    }

    // Exchange codes and study time

    public Call<ApiResponse<ExchangeCodeBean>> exchangeCode(String code) {
        return account().getExchangeAlbumCode(code);
    }

    public Call<ApiResponse<List<ExchangeCodeBean>>> getExchangeRecords() {
        return account().getExchangeRecords();
    }

    /**
     * All four values travel as strings. Callers must format the second counts themselves, e.g.
     * "90" rather than an int.
     */
    public Call<ApiResponse<TimeReportResp>> reportStudyTime(String type, String seconds, String todaySeconds, String id) {
        return account().reportPlayTime(type, seconds, todaySeconds, id);
    }

    // Words and sentences

    public Call<ApiResponse<List<WordData>>> getVocabularyList(int page, int limit) {
        return learning().getLikedWords(page, limit);
    }

    public Call<ApiResponse<Integer>> deleteWords(RequestBody body) {
        return learning().batchUnlikeWords(body);
    }

    /**
     * The album and video ids are strings here but ints in getPlayInfo and getAlbum, so callers
     * convert as each signature asks.
     */
    public Call<ApiResponse<Integer>> addWord(String albumId, String videoId, long startAt, String word) {
        return learning().likeWord(albumId, videoId, startAt, word);
    }

    public Call<ApiResponse<WordInterpretationData>> getWordInterpretation(String word) {
        return learning().queryWord(word);
    }

    /**
     * Same shape as addWord, with the sentence text in place of the word. The answer's Integer
     * comes back through the envelope's data.
     */
    public Call<ApiResponse<Integer>> addSentenceCollection(String albumId, String videoId, long startAt, String sentence) {
        return learning().likeSentence(albumId, videoId, startAt, sentence);
    }

    public Call<ApiResponse<Integer>> deleteSentenceCollections(RequestBody body) {
        return learning().batchUnlikeSentences(body);
    }

    // Videos

    public Call<ApiResponse<PlayInfo>> getPlayInfo(int videoId, String albumId) {
        return learning().getVideoPlayInfo(videoId, albumId);
    }

    public Call<ApiResponse<Void>> reportContent(String videoId, String albumId, String reason) {
        return learning().reportVideoQuestion(videoId, albumId, reason);
    }

    public Call<ApiResponse<Void>> reportVideoPlay(String json) {
        return learning().reportVideoPlayLog(json);
    }

    /**
     * Takes a full address rather than a path. The answer is Call<String> with no ApiResponse
     * envelope, so it needs a plain Callback<String>, not a BaseApiListener.
     */
    public Call<String> getSubtitle(String url) {
        return learning().fetchUrl(url);
    }

    /**
     * Same endpoint as getSubtitle: the file arrives as one String held wholly in memory.
     */
    public Call<String> downloadFile(String url) {
        return learning().fetchUrl(url);
    }

    // Album collections

    public Call<ApiResponse<Void>> addAlbumCollection(int albumId, boolean isAuto, String videoId, String source, String position) {
        // videoId, source and position may be null. Such fields are dropped from the form rather
        // than sent empty.
        return collectionService().addAlbumCollection(albumId, isAuto, videoId, source, position);
    }

    /**
     * The album id is a String here but an int in addAlbumCollection, so callers convert between
     * them.
     */
    public Call<ApiResponse<CollectionStatusData>> getCollectionStatus(String albumId) {
        return collectionService().getCollectionStatus(albumId);
    }
}
