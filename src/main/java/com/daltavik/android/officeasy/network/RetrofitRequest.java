/*
 * Wraps the app's REST endpoints in methods that each build the call's arguments, ask the
 * Retrofit-generated apiService for an Observable, and hand it to toSubscribe together with the
 * caller's Subscriber. A constructor builds the OkHttp client and Retrofit instance once, and
 * every later call reads the resulting apiService. The token constructor adds a bearer
 * Authorization header, and the no-argument one sends none. toSubscribe runs each request on an
 * RxJava IO thread and delivers the result on the Android main thread. Results arrive wrapped in
 * retrofit2.Response around a JsonObject, JsonArray or NoBodyEntity, so callers check the HTTP
 * status themselves.
 */
package com.daltavik.android.officeasy.network;

import com.daltavik.android.officeasy.model.MeetingRoomBookItem;
import com.daltavik.android.officeasy.model.Payment;
import com.daltavik.android.officeasy.model.Pictrue;
import com.daltavik.android.officeasy.model.UserCard;
import com.daltavik.android.officeasy.util.Logger;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Each constructor builds a fresh OkHttpClient and Retrofit, so two RetrofitRequest objects share
 * no connection pool or interceptors; code that needs a different token makes a new instance
 * rather than changing this one.
 */
public class RetrofitRequest {

    /**
     * Set once by whichever constructor ran and never reassigned afterwards; every request method
     * reads it to obtain its Observable.
     */
    private ApiService apiService;

    /**
     * Read as seconds at its one use in the no-argument constructor; the token constructor uses
     * its own literal 30 instead.
     */
    private static final int DEFAULT_TIMEOUT = 5;

    /**
     * Requests made through this instance carry no Authorization header, and the logging
     * interceptor is the only one added to the client.
     */
    public RetrofitRequest() {

        // Each line OkHttp's logger produces is passed to Logger.e with the string "HTTP" as its
        // first argument.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Logger.e("HTTP", message);
            }
        });

        // log设置
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder build = new OkHttpClient.Builder();
        OkHttpClient httpClient = build.addInterceptor(logging).build();
        build.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);

        // 初始化Retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .client(httpClient)
                .baseUrl(System.getProperty("officeasy.api", "https://api.workspace-app.example/"))
                .addConverterFactory(NobodyConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

        // retrofit.create returns a proxy whose methods turn into HTTP calls. The builder above
        // takes its base URL from the officeasy.api system property when set, and Retrofit rejects
        // a base URL that does not end in "/" with IllegalArgumentException, so an override has to
        // keep the trailing slash. Converter factories are tried in the order added, so
        // NobodyConverterFactory is asked first for every body type and Gson gets whatever it
        // declines.
        this.apiService = retrofit.create(ApiService.class);
    }

    /**
     * token is captured by the interceptor below and cannot change for the life of this instance.
     * A token obtained later, such as one from postLogin, reaches requests only through a new
     * RetrofitRequest built with it. A null or empty token leaves requests without an
     * Authorization header.
     */
    public RetrofitRequest(final String token) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Logger.e("HTTP", message);
            }
        });

        // log设置
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient.Builder build = new OkHttpClient.Builder();
        // Added before the logging interceptor, so OkHttp runs it first and the request that
        // logging and the network see already has the header set.
        build.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                // Copies the request with the same method and body; the later header() call works
                // on this copy and replaces any Authorization value already present rather than
                // adding a second one.
                Request request = original.newBuilder().method(original.method(), original.body()).build();
                // Example: token "abc" gives the header "Authorization: Bearer abc", while null or
                // "" skips this branch and the copied request goes out unchanged.
                if (token!=null && token.length()>0) {
                    request = request.newBuilder().header("Authorization", "Bearer " + token).build();
                }
                // proceed hands the request to the next interceptor, here the logging one, and the
                // response comes back unmodified.
                return chain.proceed(request);
            }

        });
        // 设置超时
        build.readTimeout(30, TimeUnit.SECONDS);
        // Both timeouts are set on the builder before build() below, so the client built here uses
        // 30 seconds for reading and for connecting.
        build.connectTimeout(30, TimeUnit.SECONDS);
        // At BASIC level the logger writes only request and response lines, not headers, so the
        // Authorization value added above does not appear in its output.
        build.addInterceptor(logging);
        OkHttpClient httpClient = build.build();

        // 初始化Retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .client(httpClient)
                .baseUrl(System.getProperty("officeasy.api", "https://api.workspace-app.example/"))
                .addConverterFactory(NobodyConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        this.apiService = retrofit.create(ApiService.class);
    }

    /**
     * Retrofit's Observable is cold, so the request is sent only when this subscribe runs.
     * subscribeOn(io) runs the blocking HTTP call on an IO pool thread. unsubscribeOn(io) moves
     * the cancel work off the thread that unsubscribes. observeOn(mainThread) delivers onNext,
     * onCompleted and onError on the Android main thread, so the Subscriber may touch views.
     * Because the item is a retrofit2.Response, an error status such as 401 still arrives in
     * onNext, and onError carries network, timeout or conversion failures. Callers cancel with
     * s.unsubscribe().
     */
    private <T> void toSubscribe(Observable<T> o, Subscriber<T> s) {
        //创建Observer 并设置Subscriber 执行IO线程为取消订阅线程，执行主线程为观察者线程
        o.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s);
    }

    /*
    OAuth
     */
    public void postLogin(String grant_type,String username,String password, Subscriber<retrofit2.Response<JsonObject>> s) {
        // The three strings go to apiService in the order received. A rejected login still comes
        // through onNext as a Response, so the caller checks isSuccessful() before reading fields
        // from the JsonObject.
        Observable<retrofit2.Response<JsonObject>> observable = apiService.postLogin(grant_type,username,password);
        toSubscribe(observable,s);
    }

    /*
    Auth
     */
    public void getRegisterCode(String PhoneNumber, Subscriber<retrofit2.Response<NoBodyEntity>> s) {
        // Only the phone number is sent; the caller learns success from the wrapped Response's
        // status code.
        Observable<retrofit2.Response<NoBodyEntity>> observable = apiService.getRegisterCode(PhoneNumber);
        toSubscribe(observable,s);
    }

    public void postRegister(String PhoneNumber,String Password,String SecurityCode, Subscriber<retrofit2.Response<NoBodyEntity>> s) {
        // Raw HashMap keyed by the exact field names sent, case included, so renaming a key
        // changes what the server receives. postRetrievePassword builds a map with the same three
        // keys.
        HashMap map = new HashMap();
        map.put("PhoneNumber",PhoneNumber);
        map.put("Password",Password);
        map.put("SecurityCode",SecurityCode);
        Observable<retrofit2.Response<NoBodyEntity>> observable = apiService.postRegister(map);
        toSubscribe(observable,s);
    }

    /**
     * Type is a boxed Integer, so null can be passed; its allowed values are not checked here.
     */
    public void getUpdatePhoneNumberCode(String PhoneNumber, Integer Type, Subscriber<retrofit2.Response<NoBodyEntity>> s) {
        Observable<retrofit2.Response<NoBodyEntity>> observable = apiService.getUpdatePhoneNumberCode(PhoneNumber, Type);
        toSubscribe(observable,s);
    }

    public void updatePhoneNumber(String OldNumberSecurityCode,String NewPhoneNumber,String NewNumberSecurityCode, Subscriber<retrofit2.Response<NoBodyEntity>> s) {
        // Carries a security code for the old number plus the new number and its own code; none of
        // the three is checked before sending.
        HashMap map = new HashMap();
        map.put("OldNumberSecurityCode",OldNumberSecurityCode);
        map.put("NewPhoneNumber",NewPhoneNumber);
        map.put("NewNumberSecurityCode",NewNumberSecurityCode);
        Observable<retrofit2.Response<NoBodyEntity>> observable = apiService.updatePhoneNumber(map);
        toSubscribe(observable,s);
    }

    /**
     * The passwords are neither compared nor validated here; both are sent exactly as given.
     */
    public void updatePassword(String OldPassword,String NewPassword, Subscriber<retrofit2.Response<NoBodyEntity>> s) {
        HashMap map = new HashMap();
        map.put("OldPassword",OldPassword);
        map.put("NewPassword",NewPassword);
        Observable<retrofit2.Response<NoBodyEntity>> observable = apiService.updatePassword(map);
        toSubscribe(observable,s);
    }

    public void getRetrievePasswordCode(String PhoneNumber, Subscriber<retrofit2.Response<NoBodyEntity>> s) {
        Observable<retrofit2.Response<NoBodyEntity>> observable = apiService.getRetrievePasswordCode(PhoneNumber);
        toSubscribe(observable,s);
    }

    public void postRetrievePassword(String PhoneNumber,String Password,String SecurityCode, Subscriber<retrofit2.Response<NoBodyEntity>> s) {
        // Same keys as postRegister; only the apiService endpoint differs.
        HashMap map = new HashMap();
        map.put("PhoneNumber",PhoneNumber);
        map.put("Password",Password);
        map.put("SecurityCode",SecurityCode);
        Observable<retrofit2.Response<NoBodyEntity>> observable = apiService.postRetrievePassword(map);
        toSubscribe(observable,s);
    }

    /*
        UserInfo
     */
    public void getUserMe(Subscriber<retrofit2.Response<JsonObject>> s) {
        // Same endpoint that nestCallNext returns as a bare Observable; here it is subscribed at
        // once.
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getUserMe();
        toSubscribe(observable,s);
    }

    public void updateUserInfo(String NickName,Pictrue Avatar, Subscriber<retrofit2.Response<NoBodyEntity>> s) {
        HashMap map = new HashMap();
        map.put("NickName",NickName);
        // Avatar is a Pictrue object placed in the map whole, so Gson writes it as a nested object
        // with that class's own fields, not as a string.
        map.put("Avatar",Avatar);
        Observable<retrofit2.Response<NoBodyEntity>> observable = apiService.updateUserInfo(map);
        toSubscribe(observable,s);
    }

    /**
     * Sends one InfoKey/InfoValue pair per call, so changing several values takes several calls,
     * each with its own Subscriber. Unlike updateUserInfo, the reply body is a JsonObject.
     */
    public void updateUserInformation(String InfoKey,String InfoValue, Subscriber<retrofit2.Response<JsonObject>> s) {
        HashMap map = new HashMap();
        map.put("InfoKey",InfoKey);
        map.put("InfoValue",InfoValue);
        Observable<retrofit2.Response<JsonObject>> observable = apiService.updateUserInformation(map);
        toSubscribe(observable,s);
    }

    /**
     * A one-entry map, so the body is an object with a single ProjectId field rather than a bare
     * string.
     */
    public void setDefaultProject(String ProjectId, Subscriber<retrofit2.Response<NoBodyEntity>> s) {
        HashMap map = new HashMap();
        map.put("ProjectId",ProjectId);
        Observable<retrofit2.Response<NoBodyEntity>> observable = apiService.setDefaultProject(map);
        toSubscribe(observable,s);
    }

    /**
     * Needs the account password next to the new number's security code, whereas updatePhoneNumber
     * takes a code for the old number instead.
     */
    public void bandPhoneNumber(String NewPhoneNumber,String NewNumberSecurityCode,String Password, Subscriber<retrofit2.Response<NoBodyEntity>> s) {
        HashMap map = new HashMap();
        map.put("NewPhoneNumber",NewPhoneNumber);
        map.put("NewNumberSecurityCode",NewNumberSecurityCode);
        map.put("Password",Password);
        Observable<retrofit2.Response<NoBodyEntity>> observable = apiService.bandPhoneNumber(map);
        toSubscribe(observable,s);
    }

    public void bandWxAccount(String Authcode, Subscriber<retrofit2.Response<NoBodyEntity>> s) {
        HashMap map = new HashMap();
        // The key is spelled Authcode with a lower-case c, unlike the PascalCase keys elsewhere;
        // it is sent with exactly that casing.
        map.put("Authcode",Authcode);
        Observable<retrofit2.Response<NoBodyEntity>> observable = apiService.bandWxAccount(map);
        toSubscribe(observable,s);
    }


    /**
     * id is forwarded unchanged; the card comes back as a raw JsonObject.
     */
    public void getUserCard(String id, Subscriber<retrofit2.Response<JsonObject>> s) {
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getUserCard(id);
        toSubscribe(observable,s);
    }

    public void updateUserCard(UserCard userCard, Subscriber<retrofit2.Response<NoBodyEntity>> s) {
        // The UserCard object itself is passed, not a map, so its own fields decide the names that
        // are sent.
        Observable<retrofit2.Response<NoBodyEntity>> observable = apiService.updateUserCard(userCard);
        toSubscribe(observable,s);
    }

    /*
        User
         */
    public void getIndexData(int type, Subscriber<retrofit2.Response<JsonObject>> s) {
        // type is forwarded as an int with no range check here.
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getIndexData(type);
        toSubscribe(observable,s);
    }

    /*
    Status
     */
    public void getStatusPublicTimeline(int skip,int take,Subscriber<retrofit2.Response<JsonObject>> s) {
        // Forwarded in skip, take order. Several later methods, such as getHistoryInvoice and the
        // OEActivity lists, take take before skip, so each signature has to be checked before
        // calling.
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getStatusPublicTimeline(skip, take);
        toSubscribe(observable,s);
    }

    /**
     * No arguments; the banners come back as a JsonObject, not the JsonArray that getAedBanners
     * reads.
     */
    public void getStatusBanners(Subscriber<retrofit2.Response<JsonObject>> s) {
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getStatusBanners();
        toSubscribe(observable,s);
    }

    /*
    嵌套请求
     */
    public Observable<retrofit2.Response<JsonObject>> nestCallNext() {
        // Returns the getUserMe Observable without subscribing or choosing schedulers, so nothing
        // is sent until someone subscribes. When a callNext returns it inside nestCallExample, it
        // runs on whatever thread the login result arrives on.
        return apiService.getUserMe();
    }

    /**
     * flatMap passes the login Response to callNext and subscribes to the Observable it returns,
     * and only that second Response reaches s. A login refused with an error status still reaches
     * callNext as an ordinary item, so callNext has to check isSuccessful() itself if it must not
     * go on. An exception thrown in callNext, or a network failure in either call, ends in
     * s.onError. Both calls use this instance's apiService, so the second carries the token given
     * to the constructor, not one the login returns.
     */
    public void nestCallExample(String grant_type,
                                String username,
                                String password,
                                Func1<retrofit2.Response<JsonObject>, Observable<retrofit2.Response<JsonObject>>> callNext,
                                Subscriber<retrofit2.Response<JsonObject>> s) {
        // toSubscribe's subscribeOn covers the whole chain, so the login and the chained request
        // both execute off the main thread, and only the final emission moves to the main thread.
        Observable<retrofit2.Response<JsonObject>> observable = apiService.postLogin(grant_type,username,password).flatMap(callNext);

        toSubscribe(observable,s);
    }



    /*
    Misc
     */
    public void getQiniuUploadToken(Subscriber<retrofit2.Response<JsonObject>> s) {
        // No arguments; the JsonObject is handed back whole, with no fields read here.
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getQiniuUploadToken();
        toSubscribe(observable,s);
    }

    /**
     * Photos and Ats are lists placed whole in the map, so Gson writes them as JSON arrays, an
     * empty list as []. Feature and Privacy are autoboxed to Integer on put.
     */
    public void postStatus(String Content, int Feature, List<Pictrue> Photos, int Privacy, ArrayList<String> Ats, Subscriber<retrofit2.Response<NoBodyEntity>> s) {
        HashMap map = new HashMap();
        map.put("Content",Content);
        map.put("Feature",Feature);
        map.put("Photos",Photos);
        map.put("Privacy",Privacy);
        map.put("Ats",Ats);
        Observable<retrofit2.Response<NoBodyEntity>> observable = apiService.postStatus(map);
        toSubscribe(observable,s);
    }


    /**
     * All three strings are put in unchecked under these exact keys, including the spelling
     * ReplyCommentor.
     */
    public void postComment(String StatusID,String Content,String ReplyCommentor, Subscriber<retrofit2.Response<NoBodyEntity>> s) {
        HashMap map = new HashMap();
        map.put("StatusID",StatusID);
        map.put("Content",Content);
        map.put("ReplyCommentor",ReplyCommentor);
        Observable<retrofit2.Response<NoBodyEntity>> observable = apiService.postComment(map);
        toSubscribe(observable,s);
    }

    /**
     * Sends only the ID; postUnLike is a separate endpoint, so this class keeps no like state and
     * does not toggle.
     */
    public void postDoLike(String ID, Subscriber<retrofit2.Response<NoBodyEntity>> s) {
        Observable<retrofit2.Response<NoBodyEntity>> observable = apiService.postDoLike(ID);
        toSubscribe(observable,s);
    }

    public void postUnLike(String ID, Subscriber<retrofit2.Response<NoBodyEntity>> s) {
        Observable<retrofit2.Response<NoBodyEntity>> observable = apiService.postUnLike(ID);
        toSubscribe(observable,s);
    }

    /**
     * Fetches a single status by ID; the JsonObject is returned unparsed.
     */
    public void getStatus(String ID,  Subscriber<retrofit2.Response<JsonObject>> s) {
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getStatus(ID);
        toSubscribe(observable,s);
    }

    /**
     * skip and take go through in that order with no bounds check.
     */
    public void getStatusHomeTimeline(int skip, int take,  Subscriber<retrofit2.Response<JsonObject>> s) {
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getStatusHomeTimeline(skip,take);
        toSubscribe(observable,s);
    }

    /**
     * UserID comes first, then the same skip and take pair as the other timelines.
     */
    public void getStatusUserTimeline(String UserID, int skip, int take,  Subscriber<retrofit2.Response<JsonObject>> s) {
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getStatusUserTimeline(UserID, skip, take);
        toSubscribe(observable,s);
    }


    /**
     * Sends only the ID; the reply is read as NoBodyEntity.
     */
    public void deleteStatus(String ID, Subscriber<retrofit2.Response<NoBodyEntity>> s) {
        Observable<retrofit2.Response<NoBodyEntity>> observable = apiService.deleteStatus(ID);
        toSubscribe(observable,s);
    }

    /**
     * Sends only the ID; any reason for the report is not part of this call.
     */
    public void postReportStatus(String ID, Subscriber<retrofit2.Response<NoBodyEntity>> s) {
        Observable<retrofit2.Response<NoBodyEntity>> observable = apiService.postReportStatus(ID);
        toSubscribe(observable,s);
    }

    /**
     * Takes a comment ID, a different value from the status ID that deleteStatus takes.
     */
    public void deleteComment(String ID, Subscriber<retrofit2.Response<NoBodyEntity>> s) {
        Observable<retrofit2.Response<NoBodyEntity>> observable = apiService.deleteComment(ID);
        toSubscribe(observable,s);
    }

    /**
     * id is forwarded unchanged to apiService.getUser.
     */
    public void getUser(String id, Subscriber<retrofit2.Response<JsonObject>> s) {
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getUser(id);
        toSubscribe(observable,s);
    }

    /*
 邮箱认证
  */
    public void postCertificationEmail(String Email,Subscriber<retrofit2.Response<NoBodyEntity>> s) {
        HashMap map = new HashMap();
        // A one-entry map, so Email is sent as the only field of the body object.
        map.put("Email",Email);
        Observable<retrofit2.Response<NoBodyEntity>> observable = apiService.postCertificationEmail(map);
        toSubscribe(observable,s);
    }

    /*
    手工资料认证
     */
    public void postCertificationManual(String RealName,String Company,String Department,String Occupation,String PhoneNumber,String SecurityCode,
                                        Pictrue UserCard,Pictrue Badge, Subscriber<retrofit2.Response<NoBodyEntity>> s) {
        // Six strings plus two Pictrue objects become eight map entries. The parameter named
        // UserCard hides the UserCard model class inside this method, because Java resolves a bare
        // name to the variable before the type, so map.put stores the Pictrue.
        HashMap map = new HashMap();
        map.put("RealName",RealName);
        map.put("Company",Company);
        map.put("Department",Department);
        map.put("Occupation",Occupation);
        map.put("PhoneNumber",PhoneNumber);
        map.put("SecurityCode",SecurityCode);
        map.put("UserCard",UserCard);
        map.put("Badge",Badge);
        Observable<retrofit2.Response<NoBodyEntity>> observable = apiService.postCertificationManual(map);
        toSubscribe(observable,s);
    }

    /**
     * No arguments and no body map; the target comes only from the endpoint.
     */
    public void deleteCompany(Subscriber<retrofit2.Response<NoBodyEntity>> s) {
        Observable<retrofit2.Response<NoBodyEntity>> observable = apiService.deleteCompany();
        toSubscribe(observable,s);
    }

    /*
    MeetingRoom
  */
    public void getMeetingRooms(int skip,int take,Subscriber<retrofit2.Response<JsonObject>> s) {
        // Plain paged list; getMeetingRoomsByParams adds the filters.
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getMeetingRooms(skip,take);
        toSubscribe(observable,s);
    }

    /**
     * minlimit and maxlimit are Strings, not numbers, and are passed through as given along with
     * category; nothing here compares the two limits.
     */
    public void getMeetingRoomsByParams(int skip,int take,String category,String minlimit, String maxlimit, Subscriber<retrofit2.Response<JsonObject>> s) {
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getMeetingRoomsByParams(skip,take,category,minlimit,maxlimit);
        toSubscribe(observable,s);
    }

    public void bookMeetingRoom(String MeetingRoomID,long StartAt,long EndAt,String Remark,ArrayList<MeetingRoomBookItem> MeetingRoomItems,Subscriber<retrofit2.Response<JsonObject>> s) {
        // StartAt and EndAt are longs boxed to Long, and nothing checks that EndAt comes after
        // StartAt. MeetingRoomItems goes as a list of MeetingRoomBookItem objects. The reply is a
        // JsonObject, not NoBodyEntity.
        HashMap map = new HashMap();
        map.put("MeetingRoomID",MeetingRoomID);
        map.put("StartAt",StartAt);
        map.put("EndAt",EndAt);
        map.put("Remark",Remark);
        map.put("MeetingRoomItems",MeetingRoomItems);
        Observable<retrofit2.Response<JsonObject>> observable = apiService.bookMeetingRoom(map);
        toSubscribe(observable,s);
    }

    /**
     * Paged in skip, take order like the meeting-room lists.
     */
    public void getMyOrders(int skip,int take,Subscriber<retrofit2.Response<JsonObject>> s) {
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getMyOrders(skip,take);
        toSubscribe(observable,s);
    }

    /**
     * Sends the room ID and a single StartAt long with no end time; the value is passed through
     * without conversion.
     */
    public void getBookings(String MeetingRoomID,long StartAt,Subscriber<retrofit2.Response<JsonObject>> s) {
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getBookings(MeetingRoomID,StartAt);
        toSubscribe(observable,s);
    }

    /**
     * orderId and orderType are both Strings, forwarded in that order.
     */
    public void getPayReq(String orderId,String orderType,Subscriber<retrofit2.Response<JsonObject>> s) {
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getPayReq(orderId,orderType);
        toSubscribe(observable,s);
    }
/*
    Company
   */
    public void getCompanyUsers(String companyId, int skip, int take,Subscriber<retrofit2.Response<JsonObject>> s) {
        // companyId comes first, then skip and take.
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getCompanyUsers(companyId, skip, take);
        toSubscribe(observable,s);
    }


    /*
    Enterprise
     */
    public void getEnterprise(Subscriber<retrofit2.Response<JsonObject>> s) {
        // No arguments; the JsonObject reaches the caller unparsed.
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getEnterprise();
        toSubscribe(observable,s);
    }

    /*
    公司
    */
    public void getCompany(Subscriber<retrofit2.Response<JsonObject>> s) {
        // No arguments; the JsonObject reaches the caller unparsed.
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getCompany();
        toSubscribe(observable, s);
    }

    /*
    企服
    */
    public void getAED(Subscriber<retrofit2.Response<JsonObject>> s) {
        // No arguments; getAedBanners is the separate call for this area's banners.
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getAED();
        toSubscribe(observable,s);
    }

    /**
     * The body is a top-level JSON array, so the Subscriber is typed on JsonArray; pairing it with
     * an endpoint that returns an object fails conversion and ends in onError.
     */
    public void getEnterpriseService(Subscriber<retrofit2.Response<JsonArray>> s) {
        Observable<retrofit2.Response<JsonArray>> observable = apiService.getEnterpriseService();
        toSubscribe(observable,s);
    }

    /**
     * Also a JsonArray body, like getEnterpriseService.
     */
    public void getEnterpriseServiceBanners(Subscriber<retrofit2.Response<JsonArray>> s) {
        Observable<retrofit2.Response<JsonArray>> observable = apiService.getEnterpriseServiceBanners();
        toSubscribe(observable,s);
    }

    /**
     * id is forwarded as is; the detail comes back as a JsonObject.
     */
    public void getEnterpriseServiceDetail(String id, Subscriber<retrofit2.Response<JsonObject>> s) {
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getEnterpriseServiceDetail(id);
        toSubscribe(observable,s);
    }

    /**
     * The id does not go into the body map. It is passed to the interface separately, so only
     * MobileNumber, Name, CompanyName, Address and From are in the JSON body.
     */
    public void postEnterpriseService(String mobileNumber, String name, String companyName, String address, String from, String id, Subscriber<retrofit2.Response<NoBodyEntity>> s) {
        HashMap map = new HashMap();
        map.put("MobileNumber",mobileNumber);
        map.put("Name",name);
        map.put("CompanyName",companyName);
        map.put("Address",address);
        // From is a String here, while the From in postECActivity, postEnterprisePurchase and the
        // reserve methods is numeric.
        map.put("From",from);
        Observable<retrofit2.Response<NoBodyEntity>> observable = apiService.postEnterpriseService(map,id);
        toSubscribe(observable,s);
    }

    /**
     * Sends only the id and builds no body map.
     */
    public void patchEnterpriseService(String id,Subscriber<retrofit2.Response<NoBodyEntity>> s) {
        Observable<retrofit2.Response<NoBodyEntity>> observable = apiService.patchEnterpriseService(id);
        toSubscribe(observable,s);
    }

    /**
     * Capacity, From, To and Budget are boxed to Integer, Long, Long and Double. activityId stays
     * out of the map and goes to apiService beside it, the same way the id does in
     * postEnterpriseService. From and To are not compared.
     */
    public void postECActivity(String mobileNumber, String name, String companyName, int capacity, long from, long to,double budget, String activityId, Subscriber<retrofit2.Response<NoBodyEntity>> s) {
        HashMap map = new HashMap();
        map.put("MobileNumber",mobileNumber);
        map.put("Name",name);
        map.put("CompanyName",companyName);
        map.put("Capacity",capacity);
        map.put("From",from);
        map.put("To",to);
        map.put("Budget",budget);
        Observable<retrofit2.Response<NoBodyEntity>> observable = apiService.postECActivity(map,activityId);
        toSubscribe(observable,s);
    }

    /**
     * Sends only the id, like the other patch methods.
     */
    public void patchECActivity(String id,Subscriber<retrofit2.Response<NoBodyEntity>> s) {
        Observable<retrofit2.Response<NoBodyEntity>> observable = apiService.patchECActivity(id);
        toSubscribe(observable,s);
    }

    /**
     * Sends only the id; postEnterprisePurchase is the call that carries the details.
     */
    public void patchEnterprisePurchase(String id,Subscriber<retrofit2.Response<NoBodyEntity>> s) {
        Observable<retrofit2.Response<NoBodyEntity>> observable = apiService.patchEnterprisePurchase(id);
        toSubscribe(observable,s);
    }



    /*
    AED
     */
    public void getAedBanners(Subscriber<retrofit2.Response<JsonArray>> s) {
        // Reads a top-level JSON array, unlike getMallBanners and getStatusBanners.
        Observable<retrofit2.Response<JsonArray>> observable = apiService.getAedBanners();
        toSubscribe(observable,s);
    }

    /*
    Mall
     */
    public void getMallInfo(int skip, int take, Subscriber<retrofit2.Response<JsonObject>> s) {
        // Paged in skip, take order.
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getMallInfo(skip,take);
        toSubscribe(observable,s);
    }

    /*
    Mall
     */
    public void getMallBanners(Subscriber<retrofit2.Response<JsonObject>> s) {
        // Expects a JsonObject, unlike getEnterpriseServiceBanners and getAedBanners, which read a
        // JsonArray.
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getMallBanners();
        toSubscribe(observable,s);
    }

    /*
    获取SCHEMA
   */
    public void getSchema(Subscriber<retrofit2.Response<JsonObject>> s) {
        // No arguments; the JsonObject is returned unparsed.
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getSchema();
        toSubscribe(observable,s);
    }

    /*
    获取ENUM
    */
    public void getEnum(Subscriber<retrofit2.Response<JsonObject>> s) {
        // No arguments; the JsonObject is returned unparsed.
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getEnum();
        toSubscribe(observable,s);
    }

    /*
    用户反馈
    */
    public void postFeedback(String message,Subscriber<retrofit2.Response<NoBodyEntity>> s) {
        HashMap map = new HashMap();
        // The text goes under the key Message; an empty string is sent as is.
        map.put("Message",message);
        Observable<retrofit2.Response<NoBodyEntity>> observable = apiService.postFeedback(map);
        toSubscribe(observable,s);
    }

    /*
    更换当前企业
    */
    public void updateCurrentCompany(String companyId,Subscriber<retrofit2.Response<NoBodyEntity>> s) {
        HashMap map = new HashMap();
        // A one-entry map with CompanyId; the reply is read as NoBodyEntity.
        map.put("CompanyId",companyId);
        Observable<retrofit2.Response<NoBodyEntity>> observable = apiService.updateCurrentCompany(map);
        toSubscribe(observable,s);
    }

    /*
    版本号
    */
    public void getVersionInfo(Subscriber<retrofit2.Response<JsonObject>> s) {
        // No arguments; the JsonObject is returned unparsed.
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getVersionInfo();
        toSubscribe(observable,s);
    }

    /*
    发票
    */
    public void getHistoryInvoice(int take,int skip,Subscriber<retrofit2.Response<JsonObject>> s) {
        // Takes take before skip, the reverse of getMyOrders and the timeline methods, and
        // forwards them in that same order.
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getHistoryInvoice(take,skip);
        toSubscribe(observable,s);
    }

    public void updateInvoiceEmail(String invoiceId,String Email,Subscriber<retrofit2.Response<NoBodyEntity>> s) {
        HashMap map = new HashMap();
        // InvoiceId and Email go together in one map; getResendEmail takes the same two values as
        // separate arguments.
        map.put("InvoiceId",invoiceId);
        map.put("Email",Email);
        Observable<retrofit2.Response<NoBodyEntity>> observable = apiService.updateInvoiceEmail(map);
        toSubscribe(observable,s);
    }

    /**
     * type is a String and comes first, then take and skip.
     */
    public void getNotInvoice(String type,int take,int skip,Subscriber<retrofit2.Response<JsonObject>> s) {
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getNotInvoice(type,take,skip);
        toSubscribe(observable,s);
    }

    /**
     * No arguments; the JsonObject is returned unparsed.
     */
    public void getInvoicePostage(Subscriber<retrofit2.Response<JsonObject>> s) {
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getInvoicePostage();
        toSubscribe(observable,s);
    }

    public void postInvoice(int TypeId,String Title,String TaxPayerID,String Content,float TotalAmount,
                            String Email,String Recipient,String PhoneNumber,String Address,ArrayList<Payment> Payments,
                            Subscriber<retrofit2.Response<JsonObject>> s) {
        // Ten parameters become ten map entries. TypeId is boxed to Integer and TotalAmount to
        // Float, and Payments goes as a list of Payment objects; nothing is validated before
        // sending.
        HashMap map = new HashMap();
        map.put("TypeId",TypeId);
        map.put("Title",Title);
        map.put("TaxPayerID",TaxPayerID);
        map.put("Content",Content);
        map.put("TotalAmount",TotalAmount);
        map.put("Email",Email);
        map.put("Recipient",Recipient);
        map.put("PhoneNumber",PhoneNumber);
        map.put("Address",Address);
        map.put("Payments",Payments);
        Observable<retrofit2.Response<JsonObject>> observable = apiService.postInvoice(map);
        toSubscribe(observable,s);
    }

    /**
     * invoiceId and Email go to apiService as separate arguments instead of a map as in
     * updateInvoiceEmail.
     */
    public void getResendEmail(String invoiceId,String Email,Subscriber<retrofit2.Response<NoBodyEntity>> s) {
        Observable<retrofit2.Response<NoBodyEntity>> observable = apiService.getResendEmail(invoiceId,Email);
        toSubscribe(observable,s);
    }

    /*
    活动
   */
    public void getOEActivityCategories(Subscriber<retrofit2.Response<JsonObject>> s) {
        // No arguments; getECActivityCategories is the parallel call for EC activities.
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getOEActivityCategories();
        toSubscribe(observable,s);
    }

    public void getECActivityCategories(Subscriber<retrofit2.Response<JsonObject>> s) {
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getECActivityCategories();
        toSubscribe(observable,s);
    }

    public void getOEActivityList(String categoryID,int take,int skip,Subscriber<retrofit2.Response<JsonObject>> s) {
        Observable<retrofit2.Response<JsonObject>> observable;
        // Picks between two apiService overloads. A null or empty categoryID calls the one without
        // a category, so "" with take 10 and skip 0 sends only 10 and 0, while "c1" sends all
        // three. A string of spaces is not empty and takes the category branch.
        if (categoryID == null || "".equals(categoryID)) {
            observable = apiService.getOEActivityList(take,skip);
        } else {
            observable = apiService.getOEActivityList(categoryID,take,skip);
        }
        toSubscribe(observable,s);
    }

    /**
     * oeActivityID is forwarded unchanged; the activity comes back as a JsonObject.
     */
    public void getOEActivity(String oeActivityID,  Subscriber<retrofit2.Response<JsonObject>> s) {
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getOEActivity(oeActivityID);
        toSubscribe(observable,s);
    }

    /**
     * This overload does no null or empty check on categoryID and always passes it along with
     * OEModule.
     */
    public void getOEActivityList(String categoryID, int OEModule,int take,int skip,Subscriber<retrofit2.Response<JsonObject>> s) {
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getOEActivityList(categoryID,OEModule,take,skip);
        toSubscribe(observable,s);
    }

    /**
     * No empty-category branch here, unlike getOEActivityList without OEModule; categoryID is
     * always passed.
     */
    public void getECActivityList(String categoryID,int take,int skip,Subscriber<retrofit2.Response<JsonObject>> s) {
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getECActivityList(categoryID,take,skip);
        toSubscribe(observable,s);
    }

    /*
   优惠
  */
    public void getOEStoreList(int take,int skip,String keyword,String category,String area,Integer discountType,Subscriber<retrofit2.Response<JsonObject>> s) {
        // keyword, category and area are Strings and discountType is a boxed Integer, so each can
        // be null; they follow take and skip in this order.
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getOEStoreList(take,skip,keyword,category,area,discountType);
        toSubscribe(observable,s);
    }

    /**
     * No arguments; the list arrives as a JsonArray.
     */
    public void getStoreCategoryList(Subscriber<retrofit2.Response<JsonArray>> s) {
        Observable<retrofit2.Response<JsonArray>> observable = apiService.getStoreCategoryList();
        toSubscribe(observable,s);
    }

    /**
     * No arguments; the list arrives as a JsonArray.
     */
    public void getStoreDiscountTypeList(Subscriber<retrofit2.Response<JsonArray>> s) {
        Observable<retrofit2.Response<JsonArray>> observable = apiService.getStoreDiscountTypeList();
        toSubscribe(observable,s);
    }

    /**
     * No arguments; the list arrives as a JsonArray.
     */
    public void getStoreProjectList(Subscriber<retrofit2.Response<JsonArray>> s) {
        Observable<retrofit2.Response<JsonArray>> observable = apiService.getStoreProjectList();
        toSubscribe(observable,s);
    }


    /*
    我的收藏
    */
    public void getMyFavoritesActivity(boolean flag,int take,int skip, Subscriber<retrofit2.Response<JsonObject>> s) {
        Observable<retrofit2.Response<JsonObject>> observable;
        // flag true calls the overload with no arguments and ignores take and skip; flag false
        // forwards take then skip. Example: (true, 10, 20) sends no paging values at all.
        if (flag) {
            observable = apiService.getMyFavoritesActivity();
        } else {
            observable = apiService.getMyFavoritesActivity(take,skip);
        }
        toSubscribe(observable,s);
    }

    /**
     * Sends only the activity Id; deleteOEActivityFavorite removes it again.
     */
    public void postOEActivityFavorite(String Id,Subscriber<retrofit2.Response<NoBodyEntity>> s){
        Observable<retrofit2.Response<NoBodyEntity>> observable = apiService.postOEActivityFavorite(Id);
        toSubscribe(observable,s);
    }

    /**
     * Sends only the Id, with no body map.
     */
    public void deleteOEActivityFavorite(String Id,Subscriber<retrofit2.Response<NoBodyEntity>> s){
        Observable<retrofit2.Response<NoBodyEntity>> observable = apiService.deleteOEActivityFavorite(Id);
        toSubscribe(observable,s);
    }

    /*
    报名
    */
    public void postEnroll(String OEActivityID,String PhoneNumber,String RealName,String Company,
                           double CreatedAt,String Id,String Remark,Subscriber<retrofit2.Response<JsonObject>> s) {
        // CreatedAt is a double boxed to Double, and Id sits in the map with the other fields,
        // unlike postEnterpriseService where the id is separate. The reply is a JsonObject,
        // whereas modifyEnrollment with the same fields reads NoBodyEntity.
        HashMap map = new HashMap();
        map.put("OEActivityID",OEActivityID);
        map.put("PhoneNumber",PhoneNumber);
        map.put("RealName",RealName);
        map.put("Company",Company);
        map.put("CreatedAt",CreatedAt);
        map.put("PhoneNumber",PhoneNumber);
        map.put("Id",Id);
        map.put("Remark",Remark);
        Observable<retrofit2.Response<JsonObject>> observable = apiService.postEnroll(map);
        toSubscribe(observable,s);
    }

    /**
     * id is forwarded unchanged.
     */
    public void getEnrollment(String id,Subscriber<retrofit2.Response<JsonObject>> s) {
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getEnrollment(id);
        toSubscribe(observable,s);
    }

    /**
     * Sends only the id, with no body map.
     */
    public void deleteEnrollment(String id,Subscriber<retrofit2.Response<NoBodyEntity>> s) {
        Observable<retrofit2.Response<NoBodyEntity>> observable = apiService.deleteEnrollment(id);
        toSubscribe(observable,s);
    }

    public void modifyEnrollment(String OEActivityID,String PhoneNumber,String RealName,String Company,
                           double CreatedAt,String Id,String Remark,Subscriber<retrofit2.Response<NoBodyEntity>> s) {
        // Builds the same map as postEnroll, key for key; only the endpoint and the reply type
        // differ.
        HashMap map = new HashMap();
        map.put("OEActivityID",OEActivityID);
        map.put("PhoneNumber",PhoneNumber);
        map.put("RealName",RealName);
        map.put("Company",Company);
        map.put("CreatedAt",CreatedAt);
        map.put("PhoneNumber",PhoneNumber);
        map.put("Id",Id);
        map.put("Remark",Remark);
        Observable<retrofit2.Response<NoBodyEntity>> observable = apiService.modifyEnrollment(map);
        toSubscribe(observable,s);
    }

    /**
     * oeActivityID first, then take and skip.
     */
    public void getOEActivityEnrollmentUsers(String oeActivityID,int take,int skip,Subscriber<retrofit2.Response<JsonObject>> s) {
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getOEActivityEnrollmentUsers(oeActivityID,take,skip);
        toSubscribe(observable,s);
    }

    public void postOEActivityComment(String OEActivityID,String Content,Subscriber<retrofit2.Response<NoBodyEntity>> s) {
        // Two keys only; the activity ID travels in the body, not as a separate argument.
        HashMap map = new HashMap();
        map.put("OEActivityID",OEActivityID);
        map.put("Content",Content);
        Observable<retrofit2.Response<NoBodyEntity>> observable = apiService.postOEActivityComment(map);
        toSubscribe(observable,s);
    }

    /**
     * Same take, skip order as getOEActivityEnrollmentUsers.
     */
    public void getOEActivityComments(String oeActivityID,int take,int skip,Subscriber<retrofit2.Response<JsonObject>> s) {
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getOEActivityComments(oeActivityID,take,skip);
        toSubscribe(observable,s);
    }

    /**
     * take before skip, like the other OEActivity lists.
     */
    public void getOEActivityMyFavorites(int take,int skip,Subscriber<retrofit2.Response<JsonObject>> s) {
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getOEActivityMyFavorites(take,skip);
        toSubscribe(observable,s);
    }

    /**
     * take before skip, like the other OEActivity lists.
     */
    public void getOEActivityMyEnrolls(int take,int skip,Subscriber<retrofit2.Response<JsonObject>> s) {
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getOEActivityMyEnrolls(take,skip);
        toSubscribe(observable,s);
    }

    /*
    messages 消息
     */
    public void getLastestStatusMessages(Subscriber<retrofit2.Response<JsonObject>> s) {
        // No arguments; the JsonObject is returned unparsed.
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getLastestStatusMessages();
        toSubscribe(observable,s);
    }

    /**
     * take before skip, unlike getInformations, which takes skip first.
     */
    public void getStatusMessages(int take,int skip,Subscriber<retrofit2.Response<JsonObject>> s) {
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getStatusMessages(take,skip);
        toSubscribe(observable,s);
    }

    /**
     * No arguments; the JsonObject is returned unparsed.
     */
    public void getMessageSummary(Subscriber<retrofit2.Response<JsonObject>> s) {
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getMessageSummary();
        toSubscribe(observable,s);
    }

    public void getInformations(int skip,int take,int type,Subscriber<retrofit2.Response<JsonObject>> s) {
        // The public order is skip, take, type, but apiService receives take, skip, type; a call
        // with (0, 20, 1) leads to apiService.getInformations(20, 0, 1).
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getInformations(take,skip,type);
        toSubscribe(observable,s);
    }
/*
预定
 */
    public void getReserveNum(Subscriber<retrofit2.Response<JsonObject>> s) {
        // No arguments; the JsonObject is returned unparsed.
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getReserveNum();
        toSubscribe(observable,s);
    }
    /**
     * skip then take, forwarded in that order.
     */
    public void getOpportunities(int skip,int take,Subscriber<retrofit2.Response<JsonObject>> s) {
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getOpportunities(skip,take);
        toSubscribe(observable,s);
    }

    /**
     * Same skip, take order as the other reserve lists.
     */
    public void getReserveMeetingRooms(int skip,int take,Subscriber<retrofit2.Response<JsonObject>> s) {
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getReserveMeetingRooms(skip,take);
        toSubscribe(observable,s);
    }

    /**
     * Same skip, take order as the other reserve lists.
     */
    public void getReserveActivities(int skip,int take,Subscriber<retrofit2.Response<JsonObject>> s) {
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getReserveActivities(skip,take);
        toSubscribe(observable,s);
    }

    /**
     * Same skip, take order as the other reserve lists.
     */
    public void getReserveBusinesses(int skip,int take,Subscriber<retrofit2.Response<JsonObject>> s) {
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getReserveBusinesses(skip,take);
        toSubscribe(observable,s);
    }
    /**
     * Reads a top-level JSON array.
     */
    public void getStoreEnterprises(Subscriber<retrofit2.Response<JsonArray>> s) {
        Observable<retrofit2.Response<JsonArray>> observable = apiService.getStoreEnterprises();
        toSubscribe(observable,s);
    }

    /**
     * storeId follows skip and take and is passed even when null.
     */
    public void getProductList(int skip,int take,String storeId,Subscriber<retrofit2.Response<JsonObject>> s) {
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getProductList(skip, take, storeId);
        toSubscribe(observable,s);

    }

    public void postEnterprisePurchase(String mobileNumber, String name, String companyName, long from, Integer qty, String id, Subscriber<retrofit2.Response<NoBodyEntity>> s) {
        HashMap map = new HashMap();
        map.put("MobileNumber",mobileNumber);
        map.put("Name",name);
        map.put("CompanyName",companyName);
        map.put("From",from);
        // Qty is a boxed Integer, so null can be stored, and From is a long boxed to Long; id is
        // passed to apiService beside the map.
        map.put("Qty",qty);
        Observable<retrofit2.Response<NoBodyEntity>> observable = apiService.postEnterprisePurchase(map,id);
        toSubscribe(observable,s);
    }

    /**
     * Same skip, take order as the other reserve lists.
     */
    public void getReservePurchases(int skip,int take,Subscriber<retrofit2.Response<JsonObject>> s) {
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getReservePurchases(skip,take);
        toSubscribe(observable,s);
    }

    /**
     * From is a double in seconds, sent as a JSON number.
     */
    public void postHouseReserve(String mobileNumber, String name, String companyName,double from, String id, Subscriber<retrofit2.Response<NoBodyEntity>> s) {
        HashMap map = new HashMap();
        map.put("MobileNumber",mobileNumber);
        map.put("Name",name);
        map.put("CompanyName",companyName);
        map.put("From",from);
        // id goes to apiService beside the map, so the body holds only the four keys above.
        Observable<retrofit2.Response<NoBodyEntity>> observable = apiService.postHouseReserve(map,id);
        toSubscribe(observable,s);
    }

    /**
     * Sends only the id, with no body map.
     */
    public void patchHouseReserve(String id,Subscriber<retrofit2.Response<NoBodyEntity>> s) {
        Observable<retrofit2.Response<NoBodyEntity>> observable = apiService.patchHouseReserve(id);
        toSubscribe(observable,s);
    }

    /**
     * From and To are doubles in seconds, as in postHouseReserve. This method does not check the
     * order of the two times.
     */
    public void postVenueReserve(String mobileNumber, String name, String companyName,double from, double to, String id, Subscriber<retrofit2.Response<NoBodyEntity>> s) {
        HashMap map = new HashMap();
        map.put("MobileNumber",mobileNumber);
        map.put("Name",name);
        map.put("CompanyName",companyName);
        map.put("From",from);
        map.put("To",to);
        // As in postHouseReserve, id is passed beside the map, not inside it.
        Observable<retrofit2.Response<NoBodyEntity>> observable = apiService.postVenueReserve(map,id);
        toSubscribe(observable,s);
    }

    /**
     * Sends only the id, with no body map.
     */
    public void patchVenueReserve(String id,Subscriber<retrofit2.Response<NoBodyEntity>> s) {
        Observable<retrofit2.Response<NoBodyEntity>> observable = apiService.patchVenueReserve(id);
        toSubscribe(observable,s);
    }

    /**
     * No arguments; the JsonObject is returned unparsed.
     */
    public void getUserDiagnose(Subscriber<retrofit2.Response<JsonObject>> s) {
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getUserDiagnose();
        toSubscribe(observable,s);
    }
/*
项目
 */
    public void getProject(String projectId,Subscriber<retrofit2.Response<JsonObject>> s) {
        // projectId is forwarded unchanged; setDefaultProject is the call that changes the
        // default.
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getProject(projectId);
        toSubscribe(observable,s);
    }
    /*
    公司
    */
    public void getEntInfo(String keyword,Subscriber<retrofit2.Response<JsonObject>> s) {
        // keyword is forwarded as given, with no trimming or empty check.
        Observable<retrofit2.Response<JsonObject>> observable = apiService.getEntInfo(keyword);
        toSubscribe(observable, s);
    }
}
