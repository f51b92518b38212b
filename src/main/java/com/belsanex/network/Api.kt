package com.belsanex.network

import com.belsanex.network.model.GoodsList
import com.belsanex.network.model.ScoreData
import com.belsanex.network.model.ScoreRecord
import com.ixnobex.feature.network.publish.response.ResponseEntry
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The activity API (lucky card, coin shop, score records) under NetworkApi's base URL. Every call
 * is a form POST; the public params are added by the client. Replies use the ResponseEntry
 * envelope; where `data` is typed String the server sends a string.
 */
interface Api {

    @FormUrlEncoded
    @POST("score/records")
    suspend fun scoreRecords(
        @Field("page_size") pageSize: String?,
        @Field("page") page: String?,
        @Field("type") type: Int,
        @Field("score_type") scoreType: String,
        @Field("activity_id") activityId: String
    ): ResponseEntry<List<ScoreRecord>>

    @FormUrlEncoded
    @POST("goods/list")
    suspend fun goodsList(
        @Field("scene") scene: String,
        @Field("activity_id") activityId: String
    ): ResponseEntry<GoodsList>

    @FormUrlEncoded
    @POST("goods/order")
    suspend fun submitOrder(
        @Field("goods_id") goodsId: String?,
        @Field("email") email: String?,
        @Field("activity_id") activityId: String?
    ): ResponseEntry<String>

    @FormUrlEncoded
    @POST("activity/info")
    suspend fun scoreData(@Field("activity_id") activityId: String): ResponseEntry<ScoreData>

    @FormUrlEncoded
    @POST("activity/reward")
    suspend fun claimReward(
        @Field("key") key: String?,
        @Field("activity_id") activityId: String
    ): ResponseEntry<String>

    @FormUrlEncoded
    @POST("task/status")
    suspend fun taskStatus(@Field("activity_id") activityId: String): ResponseEntry<String>

    @FormUrlEncoded
    @POST("activity/counter")
    suspend fun counter(@Field("activity_id") activityId: String): ResponseEntry<String>
}
