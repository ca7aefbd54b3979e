package com.brironix.ergedd.api.service

import com.lorvevia.ergedd.api.ApiResponse
import com.lorvevia.ergedd.data.Album
import com.lorvevia.ergedd.data.CollectionStatusData
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 专辑收藏接口：收藏列表、批量取消、收藏/取消收藏、收藏状态。
 */
interface CollectionService {

    @GET("v4/album_collections")
    @Headers("Domain-Name: v4")
    fun getCollections(
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Call<ApiResponse<List<Album>>>

    /**
     * albumIds joins the ids with commas, e.g. "3,7".
     */
    @DELETE("v4/album_collections")
    @Headers("Domain-Name: v4")
    fun removeCollections(@Query("album_ids") albumIds: String): Call<ApiResponse<Void>>

    /**
     * action 1 collects the album and 0 removes it; the answer is the state after the change.
     */
    @FormUrlEncoded
    @Headers("Domain-Name: v4", "Content-Type: application/x-www-form-urlencoded")
    @POST("v4/album_collections")
    fun toggleAlbumCollection(
        @Field("album_id") albumId: String,
        @Field("action") action: Int
    ): Call<ApiResponse<CollectionStatusData>>

    /**
     * The player's automatic collection of the album being watched. Retrofit leaves null fields
     * out of the form.
     */
    @FormUrlEncoded
    @Headers("Domain-Name: v4", "Content-Type: application/x-www-form-urlencoded")
    @POST("v4/album_collections/add")
    fun addAlbumCollection(
        @Field("album_id") albumId: Int,
        @Field("is_auto") isAuto: Boolean,
        @Field("video_id") videoId: String?,
        @Field("source") source: String?,
        @Field("position") position: String?
    ): Call<ApiResponse<Void>>

    @GET("v4/album_collection_status")
    @Headers("Domain-Name: v4")
    fun getCollectionStatus(@Query("album_id") albumId: String): Call<ApiResponse<CollectionStatusData>>
}
