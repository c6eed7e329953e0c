/*
 * Builds its own OkHttp client and Retrofit instance, separate from RetrofitRequest, with
 * 30-second connect and read timeouts and request logging. It offers one method per DankalService
 * call. Each method passes the service's Observable and the caller's Subscriber to toSubscribe.
 * toSubscribe runs the call on the IO scheduler and delivers the result on the main thread, so
 * subscribers may update views directly.
 */
package com.daltavik.android.officeasy.network;

import com.daltavik.android.officeasy.model.MiniProgramRegiserBody;
import com.daltavik.android.officeasy.util.Logger;
import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 第二个后端（小程序"mini/"接口）的请求类，与RetrofitRequest同样的写法：结果在主线程回调。
 */
public class DankalRequest {

    private DankalService dankalService;

    public DankalRequest() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Logger.e("HTTP", message);
            }
        });
        // BASIC logs only the request and response lines, not headers or bodies.
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(logging)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .client(httpClient)
                .baseUrl(System.getProperty("officeasy.api", "https://api.workspace-app.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        this.dankalService = retrofit.create(DankalService.class);
    }

    private <T> void toSubscribe(Observable<T> o, Subscriber<T> s) {
        // The network work and the unsubscribe run on IO threads, and only onNext, onError and
        // onCompleted are moved to the main thread.
        o.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s);
    }

    /**
     * 楼宇列表
     */
    public void getBuildingList(Subscriber<Response<JsonObject>> s) {
        toSubscribe(dankalService.getBuildingList(), s);
    }

    /**
     * 把微信登录的用户注册到小程序后端
     */
    public void miniProgramRegister(String avatarUrl, String nickName, String openId, String unionId, Subscriber<Response<JsonObject>> s) {
        // The four values are wrapped in the request body, whose field names become the JSON keys.
        toSubscribe(dankalService.miniProgramRegister(new MiniProgramRegiserBody(avatarUrl, nickName, openId, unionId)), s);
    }
}
