/*
 * Retrofit contract for fetching the placement list: each call posts the given params as form
 * fields to a full URL passed in, and the response comes wrapped in BaseRequestEntity.
 */
package com.ixnobex.feature.ad.mediator.impl;

import com.ixnobex.feature.ad.mediator.entity.PlacementListEntity;
import com.ixnobex.library.base.entity.BaseRequestEntity;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface PlacementApi {

    @POST()
    @FormUrlEncoded
    Call<BaseRequestEntity<PlacementListEntity>> fetchPlacements(
            @Url String url,
            @FieldMap Map<String, String> params);
}
