package com.belsanex.network

import com.belsanex.network.model.GoodsList
import com.belsanex.network.model.SlotInfo
import com.belsanex.promotion.spin.SpinConfig
import com.belsanex.promotion.turntable.data.model.Prize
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

    @FormUrlEncoded
    @POST("lottery/config")
    suspend fun spinConfig(@Field("activity_id") activityId: String): ResponseEntry<SpinConfig.Data>

    /** Free spins of the slot used today. */
    @FormUrlEncoded
    @POST("lottery/count")
    suspend fun spinCount(@Field("slot") slot: String, @Field("activity_id") activityId: String): ResponseEntry<Int>

    /** One spin (fee 1 = paid with coins); the server picks the prize and credits it. */
    @FormUrlEncoded
    @POST("lottery/spin")
    suspend fun spin(
        @Field("slot") slot: String,
        @Field("fee") fee: Int,
        @Field("activity_id") activityId: String
    ): ResponseEntry<Prize>

    @FormUrlEncoded
    @POST("slot/info")
    suspend fun slotInfo(@Field("activity_id") activityId: String): ResponseEntry<SlotInfo>

    /** One pull of the slot machine (fee 1 = paid with coins); the server picks the symbol and credits it. */
    @FormUrlEncoded
    @POST("slot/spin")
    suspend fun slotSpin(@Field("fee") fee: Int, @Field("activity_id") activityId: String): ResponseEntry<SlotInfo>
}
