package com.brironix.ergedd.api.service

import com.google.gson.JsonObject
import com.lorvevia.ergedd.api.ApiResponse
import com.lorvevia.ergedd.data.Album
import com.lorvevia.ergedd.data.CategoryTabBean
import com.lorvevia.ergedd.data.CategoryWordCardBean
import com.lorvevia.ergedd.data.HistoryAlbum
import com.lorvevia.ergedd.data.PlanSheetBean
import com.lorvevia.ergedd.data.ProfileRedPoint
import com.lorvevia.ergedd.data.ReadScoreBean
import com.lorvevia.ergedd.data.SheetDescriptionBean
import com.lorvevia.ergedd.data.SheetDetailDataBean
import com.lorvevia.ergedd.data.StudyDurationDataBean
import com.lorvevia.ergedd.data.StudyPlan
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * 首页/学习页接口：分类标签、学习计划、播放历史、学习时长、专辑列表、搜索、个人页红点、跟读评分。
 */
interface ApiService {

    @GET("v3/category_tabs")
    @Headers("Domain-Name: v3")
    fun getCategoryTabs(@Query("grade") grade: String?): Call<ApiResponse<List<CategoryTabBean>>>

    @GET("v3/tab_study_plans")
    @Headers("Domain-Name: v3")
    fun getStudyPlans(
        @Query("grade") gradeCode: String?,
        @Query("tab_id") tabId: Int
    ): Call<ApiResponse<List<StudyPlan>?>>

    /**
     * The sheets (levels) of the study path of a grade.
     */
    @GET("v3/plan_sheets")
    @Headers("Domain-Name: v3")
    fun getPlanSheets(@Query("grade") gradeCode: String?): Call<ApiResponse<List<PlanSheetBean>?>>

    @GET("v3/sheet_modules")
    @Headers("Domain-Name: v3")
    fun getSheetModules(@Query("sheet_id") sheetId: Int): Call<ApiResponse<List<SheetDescriptionBean>?>>

    /**
     * The caller's study figures for a sheet (zeros for a guest).
     */
    @GET("v3/sheet_study_data")
    @Headers("Domain-Name: v3")
    fun getSheetStudyData(@Query("sheet_id") sheetId: Int): Call<ApiResponse<List<SheetDetailDataBean>?>>

    @GET("v3/history_records")
    @Headers("Domain-Name: v3")
    fun getHistoryRecords(
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Call<ApiResponse<List<HistoryAlbum>?>>

    /**
     * period "week" answers the seven days, Monday first, of the week holding date (yyyy-MM-dd).
     */
    @GET("v3/study_duration")
    @Headers("Domain-Name: v3")
    fun getStudyDuration(
        @Query("period") period: String,
        @Query("date") date: String
    ): Call<ApiResponse<List<StudyDurationDataBean>?>>

    /**
     * A categoryId of 0 means every category of the tab.
     */
    @GET("v2/albums")
    @Headers("Domain-Name: new")
    fun getAlbums(
        @Query("category_id") categoryId: Int,
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("is_open_scp") isOpenScp: Int,
        @Query("grade") gradeCode: String?,
        @Query("version") version: String,
        @Query("tab_id") tabId: Int
    ): Call<ApiResponse<List<Album>?>>

    /**
     * The user's word cards in groups: categoryId 1 by content category, 2 those of the videos
     * watched.
     */
    @GET("v3/word_cards")
    @Headers("Domain-Name: v3")
    fun getWordCards(
        @Query("category_id") categoryId: Int,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Call<ApiResponse<List<CategoryWordCardBean>?>>

    @GET("v1/search_albums")
    @Headers("Domain-Name: new")
    fun searchAlbums(
        @Query("limit") limit: Int,
        @Query("page") page: Int,
        @Query("keyword") keyword: String?
    ): Call<ApiResponse<List<Album>>>

    @GET("v3/profile_red_point")
    @Headers("Domain-Name: v3")
    fun getProfileRedPoint(): Call<ApiResponse<ProfileRedPoint>>

    /**
     * The app's remote settings: one object of key to value, read through ConfigUtils.
     */
    @GET("v3/app_configs")
    @Headers("Domain-Name: v3")
    fun getAppConfigs(): Call<ApiResponse<JsonObject?>>

    @PUT("v3/profile_read")
    @Headers("Domain-Name: v3")
    fun markProfileRead(): Call<ApiResponse<Void>>

    /**
     * The multipart form carries the recording as "audio", plus "text", "album_id", "video_id".
     */
    @POST("v3/read_audio")
    @Headers("Domain-Name: v3")
    fun uploadReadAudio(@Body body: MultipartBody): Call<ApiResponse<ReadScoreBean>>
}
