/*
 * Retrofit interface for the AI chat language list and the paged chat scene list. Both wrap
 * nullable lists in the ApiResponse envelope.
 */
package com.brironix.ergedd.api.service

import com.lorvevia.ergedd.api.ApiResponse
import com.lorvevia.ergedd.data.chat.ChatLanguageModel
import com.lorvevia.ergedd.data.chat.ChatSenceModel
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

/**
 * AI 对话接口：对话场景列表、角色语言。
 */
interface ChatService {

    @GET("v5/chat_languages")
    @Headers("Domain-Name: v5")
    fun getChatLanguages(): Call<ApiResponse<List<ChatLanguageModel>?>>

    /**
     * The data list may be null as well as empty, so paging code checks for both.
     */
    @GET("v5/chat_scenes")
    @Headers("Domain-Name: v5")
    fun getChatSences(
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Call<ApiResponse<List<ChatSenceModel>?>>
}
