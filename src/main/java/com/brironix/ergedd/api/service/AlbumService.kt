/*
 * Retrofit interface for the album detail and for the purchased categories and albums, which are
 * paged by page and limit. Its Domain-Name headers resolve to the single AppConfig base URL.
 */
package com.brironix.ergedd.api.service

import com.lorvevia.ergedd.api.ApiResponse
import com.lorvevia.ergedd.data.Album
import com.lorvevia.ergedd.data.DataKeyValue
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 专辑接口：专辑详情（含视频/音频列表）、已购分类与已购专辑。
 */
interface AlbumService {

    /**
     * The id fills the path, e.g. 42 gives v1/albums/42.
     */
    @GET("v1/albums/{id}")
    @Headers("Domain-Name: new")
    fun getAlbum(@Path("id") albumId: Int): Call<ApiResponse<Album>>

    /**
     * The list in data is nullable, so callers check for null before iterating.
     */
    @GET("v6/purchased_categories")
    @Headers("Domain-Name: v6")
    fun getPurchasedCategories(): Call<ApiResponse<List<DataKeyValue>?>>

    /**
     * An empty userType asks for every category.
     */
    @GET("v6/purchased_albums")
    @Headers("Domain-Name: v6")
    fun getPurchasedAlbums(
        @Query("user_type") userType: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Call<ApiResponse<List<Album>?>>
}
