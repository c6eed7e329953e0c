/*
 * Second Retrofit interface, under mini/ paths: fetches a building list and posts a registration
 * model. Like ApiService, it returns Observables of full Responses.
 */
package com.daltavik.android.officeasy.network;

import com.daltavik.android.officeasy.model.MiniProgramRegiserBody;
import com.google.gson.JsonObject;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

public interface DankalService {
    @GET("mini/activity/buildings")
    Observable<Response<JsonObject>> getBuildingList();

    @POST("mini/account/app_register")
    Observable<Response<JsonObject>> miniProgramRegister(@Body MiniProgramRegiserBody body);
}
