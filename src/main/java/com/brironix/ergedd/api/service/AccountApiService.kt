/*
 * Declares the Retrofit calls for account work: SMS codes and login tokens, phone, WeChat and
 * Getui binding, study plans, the current member, free VIP state, play-time reports and album
 * exchange codes. Each method only builds a Call, so nothing is sent until the caller runs execute
 * or enqueue on it. Every method sends a Domain-Name header whose value, v1 to v6, matches the
 * version prefix of its path. The signed form calls also carry a ts timestamp and a sign, both
 * supplied by the caller.
 */
package com.brironix.ergedd.api.service

import com.lorvevia.ergedd.api.ApiResponse
import com.lorvevia.ergedd.data.ExchangeCodeBean
import com.lorvevia.ergedd.data.FreeVipCheckResp
import com.lorvevia.ergedd.data.PlanDataBean
import com.lorvevia.ergedd.data.TimeReportResp
import com.lorvevia.ergedd.data.User
import com.lorvevia.ergedd.data.UserResp
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * 账号相关接口：短信验证/登录、手机号/微信/个推绑定、学习计划、会员与兑换码等。
 */
interface AccountApiService {

    /**
     * ApiResponse<Void> means the reply brings a status but no data for the caller to read.
     */
    @FormUrlEncoded
    @Headers("Domain-Name: v2", "Content-Type: application/x-www-form-urlencoded")
    @POST("v2/sms_code")
    fun sendSmsCode(
        @Field("type") type: String,
        @Field("mobile") mobile: String,
        @Field("ts") timestamp: Long,
        @Field("sign") sign: String
    ): Call<ApiResponse<Void>>

    /**
     * Exchanges a phone number and the code received by SMS for a UserResp, with the same ts and
     * sign fields as sendSmsCode.
     */
    @FormUrlEncoded
    @Headers("Domain-Name: v2", "Content-Type: application/x-www-form-urlencoded")
    @POST("v2/sms_tokens")
    fun createSmsToken(
        @Field("mobile") mobile: String,
        @Field("code") code: String,
        @Field("ts") timestamp: Long,
        @Field("sign") sign: String
    ): Call<ApiResponse<UserResp>>

    @FormUrlEncoded
    @Headers("Domain-Name: v3", "Content-Type: application/x-www-form-urlencoded")
    @PUT("v3/members/plan_info")
    fun updatePlanInfo(
        @Field("age") age: String,
        @Field("level") level: String,
        @Field("code") code: String,
        @Field("words") words: String
    ): Call<ApiResponse<User>>

    /**
     * Retrofit leaves out a null query value, so calling with no argument requests v3/study_plans
     * without the filter_study_plan parameter.
     */
    @GET("v3/study_plans")
    @Headers("Domain-Name: v3")
    fun getStudyPlans(
        @Query("filter_study_plan") filterStudyPlan: Int? = null
    ): Call<ApiResponse<List<PlanDataBean>>>


    /**
     * Cache-Control: no-store asks HTTP caches not to serve or keep the reply about the current
     * user.
     */
    @GET("v1/me")
    @Headers("Domain-Name: v1", "Cache-Control:no-store")
    fun getMe(): Call<ApiResponse<User>>

    @DELETE("v1/me")
    @Headers("Domain-Name: v1", "Cache-Control:no-store")
    fun deleteMe(): Call<ApiResponse<String>>

    @FormUrlEncoded
    @Headers("Domain-Name: v2", "Content-Type: application/x-www-form-urlencoded")
    @PUT("v2/mobile_bind")
    fun bindMobile(
        @Field("mobile") mobile: String,
        @Field("code") code: String,
        @Field("ts") timestamp: Long,
        @Field("sign") sign: String
    ): Call<ApiResponse<User>>

    @FormUrlEncoded
    @Headers("Domain-Name: v2", "Content-Type: application/x-www-form-urlencoded")
    @PUT("v2/wechat_bind")
    fun bindWechat(@Field("code") code: String): Call<ApiResponse<User>>


    @FormUrlEncoded
    @Headers("Domain-Name: v1", "Cache-Control:no-store")
    @POST("v1/wechat/tokens")
    fun createWechatToken(@Field("code") code: String): Call<ApiResponse<UserResp>>

    /**
     * todaySeconds and id may be null, and Retrofit leaves a null field out of the form, so only
     * type and seconds are always sent; seconds go as strings, not numbers.
     */
    @FormUrlEncoded
    @Headers("Domain-Name: v3", "Content-Type: application/x-www-form-urlencoded")
    @POST("v3/play_report")
    fun reportPlayTime(
        @Field("type") type: String,
        @Field("seconds") seconds: String,
        @Field("today_seconds") todaySeconds: String?,
        @Field("id") id: String?
    ): Call<ApiResponse<TimeReportResp>>


    @DELETE("v3/free_vip_dialog")
    @Headers("Domain-Name: v3")
    fun deleteFreeVipDialog(): Call<ApiResponse<Any>>


    @GET("v3/free_vip_status")
    @Headers("Domain-Name: v3")
    fun getFreeVipStatus(): Call<ApiResponse<FreeVipCheckResp>>

    /**
     * bindGetuiSign below takes the same four fields as a PUT to v2/getui/auth_sign_bind and
     * returns a User instead of a UserResp.
     */
    @FormUrlEncoded
    @Headers("Domain-Name: v2", "Content-Type: application/x-www-form-urlencoded")
    @POST("v2/getui/auth_sign_tokens")
    fun createGetuiToken(
        @Field("gyuid") gyuid: String,
        @Field("token") token: String,
        @Field("ts") timestamp: Long,
        @Field("sign") sign: String
    ): Call<ApiResponse<UserResp>>

    @FormUrlEncoded
    @Headers("Domain-Name: v2", "Content-Type: application/x-www-form-urlencoded")
    @PUT("v2/getui/auth_sign_bind")
    fun bindGetuiSign(
        @Field("gyuid") gyuid: String,
        @Field("token") token: String,
        @Field("ts") timestamp: Long,
        @Field("sign") sign: String
    ): Call<ApiResponse<User>>

    @FormUrlEncoded
    @Headers("Domain-Name: v4", "Content-Type: application/x-www-form-urlencoded")
    @POST("v4/set_active")
    fun setActive(@Field("ts") timestamp: Long): Call<ApiResponse<Void>>


    /**
     * The code goes out as a query parameter on a GET, so it appears in the request URL.
     */
    @GET("v6/exchange_album_code")
    @Headers("Domain-Name: v6")
    fun getExchangeAlbumCode(@Query("code") code: String): Call<ApiResponse<ExchangeCodeBean>>

    /**
     * Takes no arguments and returns a mutable list of the same ExchangeCodeBean type that
     * getExchangeAlbumCode returns.
     */
    @GET("v6/album_code_exchange_record")
    @Headers("Domain-Name: v6")
    fun getExchangeRecords(): Call<ApiResponse<MutableList<ExchangeCodeBean>>>
}
