/*
 * Declares the Retrofit calls for learning content: filter options and album filtering, bought
 * albums, word and sentence likes with their lists and batch removal, word lookup, search tips,
 * video play info, problem reports and play logs. Nothing is sent until the caller executes or
 * enqueues the returned Call. Every GET here carries the Domain-Name value new, while every POST
 * names v1 or v4. Paging and keyword arguments are nullable, and Retrofit leaves a null query
 * value out of the URL.
 */
package com.brironix.ergedd.api.service

import com.lorvevia.ergedd.api.ApiResponse
import com.lorvevia.ergedd.data.Album
import com.lorvevia.ergedd.data.CategoryData
import com.lorvevia.ergedd.data.CollectionStatusData
import com.lorvevia.ergedd.data.PlayInfo
import com.lorvevia.ergedd.data.SentenceData
import com.lorvevia.ergedd.data.WordData
import com.lorvevia.ergedd.data.WordInterpretationData
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * 学习/收藏相关接口：收藏单词/句子、搜索与筛选、已购专辑、视频播放信息、问题反馈、播放日志。
 */
interface LearningApiService {

    @GET("v2/filter_options")
    @Headers("Domain-Name: new")
    fun getFilterOptions(): Call<ApiResponse<MutableList<CategoryData>>>

    /**
     * Each map entry becomes one query parameter, so the caller decides which filters are sent; an
     * empty map requests the path with no filters.
     */
    @GET("v2/filter_albums")
    @Headers("Domain-Name: new")
    fun filterAlbums(@QueryMap param: Map<String, String>): Call<ApiResponse<MutableList<Album>>>

    @GET("v6/buy_albums_record")
    @Headers("Domain-Name: new")
    fun getBoughtAlbumRecords(
        @Query("limit") limit: Int?,
        @Query("page") page: Int?,
        @Query("name") name: String?
    ): Call<ApiResponse<MutableList<Album>>>

    /**
     * likeWord and likeSentence send the same album_id, video_id and start_at fields and differ
     * only in the word or sentence field and the path; getSentenceLikeStatus further down posts
     * the same four sentence fields to ask for the current state.
     */
    @FormUrlEncoded
    @Headers("Domain-Name: v4", "Content-Type: application/x-www-form-urlencoded")
    @POST("v4/like_words")
    fun likeWord(
        @Field("album_id") albumId: String,
        @Field("video_id") videoId: String,
        @Field("start_at") startAt: Long,
        @Field("word") word: String
    ): Call<ApiResponse<Int>>

    @FormUrlEncoded
    @Headers("Domain-Name: v4", "Content-Type: application/x-www-form-urlencoded")
    @POST("v4/like_sentences")
    fun likeSentence(
        @Field("album_id") albumId: String,
        @Field("video_id") videoId: String,
        @Field("start_at") startAt: Long,
        @Field("sentence") sentence: String
    ): Call<ApiResponse<Int>>

    @GET("v4/query_word")
    @Headers("Domain-Name: new")
    fun queryWord(@Query("word") word: String?): Call<ApiResponse<WordInterpretationData>>

    @GET("v4/like_sentences")
    @Headers("Domain-Name: new")
    fun getLikedSentences(
        @Query("page") page: Int?,
        @Query("limit") limit: Int?
    ): Call<ApiResponse<MutableList<SentenceData>>>

    @GET("v4/like_words")
    @Headers("Domain-Name: new")
    fun getLikedWords(
        @Query("page") page: Int?,
        @Query("limit") limit: Int?
    ): Call<ApiResponse<MutableList<WordData>>>

    /**
     * Same path as getVideoPlayInfo below, but without the album_id query.
     */
    @GET("v1/videos/{vId}")
    @Headers("Domain-Name: new")
    fun getVideoInfo(@Path("vId") videoId: Int): Call<ApiResponse<PlayInfo>>

    @FormUrlEncoded
    @Headers("Domain-Name: v1", "Content-Type: application/x-www-form-urlencoded")
    @POST("v1/videos/question/report")
    fun reportVideoQuestion(
        @Field("video_id") videoId: String,
        @Field("album_id") albumId: String,
        @Field("reason") reason: String
    ): Call<ApiResponse<Void>>

    /**
     * 获取指定专辑下的视频播放信息
     * @param vId 视频id
     * @param albumId 专辑id
     * @return 播放信息
     */
    @GET("v1/videos/{vId}")
    @Headers("Domain-Name: new")
    fun getVideoPlayInfo(
        @Path("vId") vId: Int,
        @Query("album_id") albumId: String
    ): Call<ApiResponse<PlayInfo>>


    @GET
    @Headers("Domain-Name: new", "Cache-Control:no-store")
    fun fetchUrl(@Url url: String): Call<String>

    @GET("v1/search_tips")
    @Headers("Domain-Name: new")
    fun getSearchTips(
        @Query("keyword") keyword: String?,
        @Query("limit") limit: Int?
    ): Call<ApiResponse<MutableList<String>>>

    /**
     * The body is a single String sent with a JSON content type, so the caller must pass already
     * serialized JSON.
     */
    @Headers("Domain-Name: v1", "Cache-Control:no-store", "Content-Type: application/json")
    @POST("v1/video_play_logs")
    fun reportVideoPlayLog(@Body body: String): Call<ApiResponse<Void>>

    @Headers("Domain-Name: v4", "Content-Type: application/x-www-form-urlencoded")
    @POST("v4/batch_unlike_words")
    fun batchUnlikeWords(@Body body: RequestBody): Call<ApiResponse<Int>>

    @Headers("Domain-Name: v4", "Content-Type: application/x-www-form-urlencoded")
    @POST("v4/batch_unlike_sentences")
    fun batchUnlikeSentences(@Body body: RequestBody): Call<ApiResponse<Int>>

    /**
     * A POST even though it only reads a status; it takes the same four fields as likeSentence and
     * returns CollectionStatusData.
     */
    @FormUrlEncoded
    @Headers("Domain-Name: v4", "Content-Type: application/x-www-form-urlencoded")
    @POST("v4/like_sentences_status")
    fun getSentenceLikeStatus(
        @Field("album_id") albumId: String,
        @Field("video_id") videoId: String,
        @Field("start_at") startAt: Long,
        @Field("sentence") sentence: String
    ): Call<ApiResponse<CollectionStatusData>>
}
