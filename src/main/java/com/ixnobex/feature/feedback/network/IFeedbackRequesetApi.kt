/*
 * Declares a Retrofit form POST whose target comes entirely from the per-call @Url, with the file
 * name sent as the filename field.
 */
package com.ixnobex.feature.feedback.network

import com.ixnobex.feature.feedback.model.CheckUploadEntity
import com.ixnobex.library.base.entity.BaseRequestEntity
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url

interface IFeedbackRequesetApi {

    @POST("")
    @FormUrlEncoded
    fun getUploadTempPath(@Url url: String, @Field("filename") fileName: String): Call<BaseRequestEntity<CheckUploadEntity>>
}
