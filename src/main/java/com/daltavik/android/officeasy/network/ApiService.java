/*
 * Declares the app's REST endpoints as a Retrofit interface. Each method maps one HTTP verb and
 * relative path, resolved against the base URL of the Retrofit instance that builds the proxy.
 * Every method returns a cold RxJava 1 Observable that sends its request only when subscribed. It
 * emits the whole Response, so callers see the status code and headers as well as the body.
 * Replies are parsed into Gson JsonObject or JsonArray trees for the caller to read, or into the
 * empty NoBodyEntity where only the status matters. Inputs travel as query parameters, path
 * segments, form fields, or a HashMap or model object serialized as the request body.
 */
package com.daltavik.android.officeasy.network;

import com.daltavik.android.officeasy.model.UserCard;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * The interface holds no state, so one generated proxy can serve every call. Which method a caller
 * picks decides both the route and the Java type the reply body is parsed into.
 */
public interface ApiService {

    /**
     * type is a primitive int, so it is always written to the query, 0 included. The nullable
     * Integer parameters further down can instead be left out.
     */
    @GET("api/Index")
    Observable<Response<JsonObject>> getIndexData(@Query("type") int type);

    /**
     * Retrofit URL-encodes statusID before placing it in the path. A null value throws
     * IllegalArgumentException when the request is built, rather than producing an empty segment.
     */
    @GET("api/Status/{statusID}")
    Observable<Response<JsonObject>> getStatus(@Path("statusID") String statusID);

    @GET("api/Version/AndroidVersionInfo")
    Observable<Response<JsonObject>> getVersionInfo();

    @GET("api/Qiniu/UploadToken")
    Observable<Response<JsonObject>> getQiniuUploadToken();

    /**
     * The three fields go out as an application/x-www-form-urlencoded body rather than JSON. The
     * path has no api/ prefix, so it resolves directly under the base URL beside the api routes.
     */
    @FormUrlEncoded
    @POST("Token")
    Observable<Response<JsonObject>> postLogin(@Field("grant_type") String grantType,
                          @Field("username") String userName,
                          @Field("password") String password);

    @GET("api/User/Me")
    Observable<Response<JsonObject>> getUserMe();

    /**
     * The query key is PhoneNumber with a capital P and is sent exactly as written. The reply is
     * parsed into the empty NoBodyEntity, so any fields the server returns are dropped and only
     * the Response status carries meaning.
     */
    @GET("api/SMS/RegisterCode")
    Observable<Response<NoBodyEntity>> getRegisterCode(@Query("PhoneNumber") String PhoneNumber);

    /**
     * The converter serializes the HashMap into a JSON object whose keys are the map keys. Callers
     * must therefore use the server's exact field names, because nothing here checks them.
     */
    @Headers({"Content-Type: application/json"})
    @POST("api/User/Register")
    Observable<Response<NoBodyEntity>> postRegister(@Body HashMap<String, Object> body);

    @GET("api/SMS/RetrievePasswordCode")
    Observable<Response<NoBodyEntity>> getRetrievePasswordCode(@Query("PhoneNumber") String PhoneNumber);

    @Headers({"Content-Type: application/json"})
    @POST("api/User/RetrievePassword")
    Observable<Response<NoBodyEntity>> postRetrievePassword(@Body HashMap<String, Object> body);

    /**
     * Uses the same path as getStatus and deleteStatus; the HTTP verb alone selects creating,
     * reading or deleting.
     */
    @Headers({"Content-Type: application/json"})
    @POST("api/Status")
    Observable<Response<NoBodyEntity>> postStatus(@Body HashMap<String, Object> body);

    @Headers({"Content-Type: application/json"})
    @POST("api/Status/Dolike/{statusID}")
    Observable<Response<NoBodyEntity>> postDoLike(@Path("statusID") String statusID);

    /**
     * Liking and unliking are two separate POST routes rather than one toggle. The caller chooses
     * which to send from the state it already holds.
     */
    @Headers({"Content-Type: application/json"})
    @POST("api/Status/Unlike/{statusID}")
    Observable<Response<NoBodyEntity>> postUnLike(@Path("statusID") String statusID);

    @POST("api/Status/Report/{statusID}")
    Observable<Response<NoBodyEntity>> postReportStatus(@Path("statusID") String statusID);

    /**
     * Deletion reuses the getStatus path with the DELETE verb, so the same statusID rules apply.
     */
    @DELETE("api/Status/{statusID}")
    Observable<Response<NoBodyEntity>> deleteStatus(@Path("statusID") String statusID);

    /**
     * Paging is by offset. Page n of size 20 is skip = n * 20, take = 20, so the third page (n =
     * 2) requests skip=40&take=20.
     */
    @GET("api/Status/HomeTimeline")
    Observable<Response<JsonObject>> getStatusHomeTimeline(@Query("skip") int skip, @Query("take") int take);

    @GET("api/Status/PublicTimeline")
    Observable<Response<JsonObject>> getStatusPublicTimeline(@Query("skip") int skip, @Query("take") int take);

    @GET("api/Status/UserTimeline")
    Observable<Response<JsonObject>> getStatusUserTimeline(@Query("userID") String userID, @Query("skip") int skip, @Query("take") int take);

    /**
     * This PATCH has no explicit Content-Type header, unlike the JSON POSTs, so the body's media
     * type comes from the converter alone.
     */
    @PATCH("api/User/Info")
    Observable<Response<NoBodyEntity>> updateUserInfo(@Body HashMap<String, Object> body);

    @GET("api/User/{id}")
    Observable<Response<JsonObject>> getUser(@Path("id") String userID);

    /**
     * from=oe is fixed inside the path string. It is therefore sent on every call without any
     * method parameter.
     */
    @GET("api/Enum/All?from=oe")
    Observable<Response<JsonObject>> getEnum();

    @Headers({"Content-Type: application/json"})
    @POST("api/Comment")
    Observable<Response<NoBodyEntity>> postComment(@Body HashMap<String, Object> body);

    @DELETE("api/Comment/{commentId}")
    Observable<Response<NoBodyEntity>> deleteComment(@Path("commentId") String commentId);

    @PATCH("api/User/SetDefaultProject")
    Observable<Response<NoBodyEntity>> setDefaultProject(@Body HashMap<String, Object> body);

    @PATCH("api/User/CurrentCompany")
    Observable<Response<NoBodyEntity>> updateCurrentCompany(@Body HashMap<String, Object> body);

    @GET("api/Project/{projectId}")
    Observable<Response<JsonObject>> getProject(@Path("projectId") String projectId);

    @GET("api/Reserving/Statistics")
    Observable<Response<JsonObject>> getReserveNum();

    /**
     * The parameters run take then skip, the reverse of the timeline methods. Both are int, so
     * swapped arguments at a call site compile and quietly request a different page.
     */
    @GET("api/Message/StatusMessages")
    Observable<Response<JsonObject>> getStatusMessages(@Query("take") int take, @Query("skip") int skip);

    /**
     * 实名认证相关
     */

    @DELETE("api/Certification")
    Observable<Response<NoBodyEntity>> deleteCompany();

    @GET("api/Company/List")
    Observable<Response<JsonObject>> getCompany();

    @Headers({"Content-Type: application/json"})
    @POST("api/Certification/CertifiedByManual")
    Observable<Response<NoBodyEntity>> postCertificationManual(@Body HashMap<String, Object> body);

    @Headers({"Content-Type: application/json"})
    @POST("api/Certification/CertifiedByEmail")
    Observable<Response<NoBodyEntity>> postCertificationEmail(@Body HashMap<String, Object> body);

    @PATCH("api/User/UpdatePassword")
    Observable<Response<NoBodyEntity>> updatePassword(@Body HashMap<String, Object> body);

    @PATCH("api/User/UpdatePhoneNumber")
    Observable<Response<NoBodyEntity>> updatePhoneNumber(@Body HashMap<String, Object> body);

    @PATCH("api/User/BandPhoneNumber")
    Observable<Response<NoBodyEntity>> bandPhoneNumber(@Body HashMap<String, Object> body);


    @PATCH("api/User/BandWxAccount")
    Observable<Response<NoBodyEntity>> bandWxAccount(@Body HashMap<String, Object> body);

    /**
     * type is a boxed Integer. Passing null leaves Type out of the query entirely, while any
     * number, 0 included, is sent.
     */
    @GET("api/SMS/UpdatePhoneNumberCode")
    Observable<Response<NoBodyEntity>> getUpdatePhoneNumberCode(@Query("PhoneNumber") String PhoneNumber, @Query("Type") Integer type);

    /**
     * Both order values travel as query strings and are URL-encoded by Retrofit.
     */
    @GET("api/Wxpay/Payment")
    Observable<Response<JsonObject>> getPayReq(@Query("orderId") String orderId, @Query("orderType") String orderType);

    /**
     * 以下为场地预约相关请求
     */
    @GET("api/MeetingRoom/All")
    Observable<Response<JsonObject>> getMeetingRooms(@Query("skip") int skip, @Query("take") int take);

    /**
     * Hits the same route as getMeetingRooms with three extra filters. Each filter passed as null
     * is omitted, so passing all three null builds the same URL as getMeetingRooms.
     */
    @GET("api/MeetingRoom/All")
    Observable<Response<JsonObject>> getMeetingRoomsByParams(@Query("skip") int skip, @Query("take") int take, @Query("category") String category, @Query("minlimit") String minlimit, @Query("maxlimit") String maxlimit);


    @GET("api/MeetingRoom/MyOrders")
    Observable<Response<JsonObject>> getMyOrders(@Query("skip") int skip, @Query("take") int take);

    /**
     * The mixed-case keys MeetingRoomID and StartAt are sent verbatim, unlike the lowercase skip
     * and take elsewhere. StartAt is written as a decimal long.
     */
    @GET("api/MeetingRoom/Bookings")
    Observable<Response<JsonObject>> getBookings(@Query("MeetingRoomID") String MeetingRoomID, @Query("StartAt") long startAt);

    /**
     * Returns a JsonObject rather than NoBodyEntity like most other booking-style POSTs, so the
     * reply body is parsed and available to the caller.
     */
    @Headers({"Content-Type: application/json"})
    @POST("api/MeetingRoom/Book")
    Observable<Response<JsonObject>> bookMeetingRoom(@Body HashMap<String, Object> body);

    @GET("api/Reserving/MeetingRoom/List")
    Observable<Response<JsonObject>> getReserveMeetingRooms(@Query("skip") int skip, @Query("take") int take);

    /**
     * Each Reserving cancel route is a PATCH to .../Cancel/{id} carrying no body, only the id in
     * the path.
     */
    @PATCH("api/Reserving/MeetingRoom/Cancel/{id}")
    Observable<Response<NoBodyEntity>> patchVenueReserve(@Path("id") String id);

    /**
     * Carries both a JSON body and a path id. Retrofit matches each argument by its annotation, so
     * the signature order has no effect on the URL or body.
     */
    @Headers({"Content-Type: application/json"})
    @POST("api/Reserving/MeetingRoom/{id}")
    Observable<Response<NoBodyEntity>> postVenueReserve(@Body HashMap<String, Object> body, @Path("id") String id);

    @GET("api/User/Diagnose")
    Observable<Response<JsonObject>> getUserDiagnose();

    @Headers({"Content-Type: application/json"})
    @POST("api/Reserving/ECActivity/{activityId}")
    Observable<Response<NoBodyEntity>> postECActivity(@Body HashMap<String, Object> body, @Path("activityId") String ecactivityId);

    @GET("api/Reserving/ECActivity/List")
    Observable<Response<JsonObject>> getReserveActivities(@Query("skip") int skip, @Query("take") int take);

    @PATCH("api/Reserving/ECActivity/Cancel/{id}")
    Observable<Response<NoBodyEntity>> patchECActivity(@Path("id") String id);

    @Headers({"Content-Type: application/json"})
    @POST("api/Reserving/EnterprisePurchase/{id}")
    Observable<Response<NoBodyEntity>> postEnterprisePurchase(@Body HashMap<String, Object> body, @Path("id") String id);

    @PATCH("api/Reserving/EnterprisePurchase/Cancel/{id}")
    Observable<Response<NoBodyEntity>> patchEnterprisePurchase(@Path("id") String id);

    @GET("api/Reserving/EnterprisePurchase/List")
    Observable<Response<JsonObject>> getReservePurchases(@Query("skip") int skip, @Query("take") int take);

    @Headers({"Content-Type: application/json"})
    @POST("api/Reserving/EnterpriseService/{id}")
    Observable<Response<NoBodyEntity>> postEnterpriseService(@Body HashMap<String, Object> body, @Path("id") String id);

    @GET("api/Reserving/EnterpriseService/List")
    Observable<Response<JsonObject>> getReserveBusinesses(@Query("skip") int skip, @Query("take") int take);

    @PATCH("api/Reserving/EnterpriseService/Cancel/{id}")
    Observable<Response<NoBodyEntity>> patchEnterpriseService(@Path("id") String id);

    /**
     * Declared as JsonArray, so the reply must be a top-level JSON array for Gson to parse it. An
     * object reply ends the Observable with an error instead of emitting.
     */
    @GET("api/EnterpriseService/Banners")
    Observable<Response<JsonArray>> getEnterpriseServiceBanners();

    @GET("api/EnterpriseService/List")
    Observable<Response<JsonArray>> getEnterpriseService();

    @GET("api/EnterpriseService/Details/{id}")
    Observable<Response<JsonObject>> getEnterpriseServiceDetail(@Path("id") String id);

    @Headers({"Content-Type: application/json"})
    @POST("api/Reserving/Opportunity/{projectId}")
    Observable<Response<NoBodyEntity>> postHouseReserve(@Body HashMap<String, Object> body, @Path("projectId") String projectId);

    @GET("api/Reserving/Opportunity/List")
    Observable<Response<JsonObject>> getOpportunities(@Query("skip") int skip, @Query("take") int take);

    @PATCH("api/Reserving/Opportunity/Cancel/{id}")
    Observable<Response<NoBodyEntity>> patchHouseReserve(@Path("id") String id);

    @GET("api/QA/List")
    Observable<Response<JsonObject>> getAED();

    @GET("api/QA/Banners")
    Observable<Response<JsonArray>> getAedBanners();

    @GET("api/Schema")
    Observable<Response<JsonObject>> getSchema();


    /**
     * 以下为OE相关内容
     */
    @PATCH("api/User/Information")
    Observable<Response<JsonObject>> updateUserInformation(@Body HashMap<String, Object> body);

    /**
     * These query keys are capitalized (Take, Skip, Type), unlike the lowercase take and skip on
     * other routes. Since names are sent as written, keep each method's own casing.
     */
    @GET("api/OEInformation/List")
    Observable<Response<JsonObject>> getInformations(@Query("Take") int Take,
                                                                @Query("Skip") int Skip,
                                                                @Query("Type") int type);

    @GET("api/OEActivity/Categories")
    Observable<Response<JsonObject>> getOEActivityCategories();

    /**
     * Three overloads target ListByCategory and differ only in which keys are sent. A null
     * CategoryID here is omitted, producing the same request as the Take/Skip-only overload.
     */
    @GET("api/OEActivity/ListByCategory")
    Observable<Response<JsonObject>> getOEActivityList(@Query("CategoryID") String CategoryID,
                                                                @Query("Take") int Take,
                                                                @Query("Skip") int Skip);

    /**
     * OEModule is a primitive int, so this overload always sends it, even as 0.
     */
    @GET("api/OEActivity/ListByCategory")
    Observable<Response<JsonObject>> getOEActivityList(@Query("CategoryID") String CategoryID, @Query("OEModule") int OEModule,
                                                                @Query("Take") int Take,
                                                                @Query("Skip") int Skip);

    /**
     * Sends no CategoryID key at all, only Take and Skip.
     */
    @GET("api/OEActivity/ListByCategory")
    Observable<Response<JsonObject>> getOEActivityList(@Query("Take") int Take,
                                                                @Query("Skip") int Skip);

    @GET("api/OEActivity/EnrollmentUsers")
    Observable<Response<JsonObject>> getOEActivityEnrollmentUsers(@Query("OEActivityID") String OEActivityID,
                                                                        @Query("Take") int Take,
                                                                        @Query("Skip") int Skip);

    @GET("api/OEActivity/Comments")
    Observable<Response<JsonObject>> getOEActivityComments(@Query("OEActivityID") String OEActivityID,
                                                                @Query("Take") int Take,
                                                                @Query("Skip") int Skip);

    @Headers({"Content-Type: application/json"})
    @POST("api/OEActivity/Comment")
    Observable<Response<NoBodyEntity>> postOEActivityComment(@Body HashMap<String, Object> body);

    @GET("api/OEActivity/OEActivity/{id}")
    Observable<Response<JsonObject>> getOEActivity(@Path("id") String id);

    /**
     * The {id} placeholder is filled by the annotation's name, not the Java parameter name, so
     * OEActivityID lands in {id}.
     */
    @GET("api/OEActivity/Enrollment/{id}")
    Observable<Response<JsonObject>> getEnrollment(@Path("id") String OEActivityID);

    @PATCH("api/OEActivity/Enrollment")
    Observable<Response<NoBodyEntity>> modifyEnrollment(@Body HashMap<String, Object> body);

    /**
     * Builds exactly the same request as the two-argument getMyFavoritesActivity below.
     */
    @GET("api/OEActivity/MyFavorites")
    Observable<Response<JsonObject>> getOEActivityMyFavorites(@Query("Take") int Take,
                                                                       @Query("Skip") int Skip);

    @GET("api/OEActivity/MyEnrolls")
    Observable<Response<JsonObject>> getOEActivityMyEnrolls(@Query("Take") int Take,
                                                                     @Query("Skip") int Skip);

   /**
    * Adding a favorite is a POST and removing one is a DELETE on the same path.
    */
   @POST("api/OEActivity/Favorite/{id}")
    Observable<Response<NoBodyEntity>> postOEActivityFavorite(@Path("id") String id);

    @DELETE("api/OEActivity/Favorite/{id}")
    Observable<Response<NoBodyEntity>> deleteOEActivityFavorite(@Path("id") String id);

    /**
     * Unlike the JSON POSTs, this one sets no Content-Type header, and it returns a parsed
     * JsonObject rather than an empty body.
     */
    @POST("api/OEActivity/Enroll")
    Observable<Response<JsonObject>> postEnroll(@Body HashMap<String, Object> body);

    /**
     * Shares its path with getEnrollment and modifyEnrollment's resource; the verb selects the
     * operation.
     */
    @DELETE("api/OEActivity/Enrollment/{id}")
    Observable<Response<NoBodyEntity>> deleteEnrollment(@Path("id") String id);

    /**
     * Sends no Take or Skip at all, unlike the paged overload below.
     */
    @GET("api/OEActivity/MyFavorites")
    Observable<Response<JsonObject>> getMyFavoritesActivity();

    @GET("api/OEActivity/MyFavorites")
    Observable<Response<JsonObject>> getMyFavoritesActivity(@Query("Take") int Take,
                                                                     @Query("Skip") int Skip);

    @GET("api/Message/Summary")
    Observable<Response<JsonObject>> getMessageSummary();

    @GET("api/Message/LastestStatusMessages")
    Observable<Response<JsonObject>> getLastestStatusMessages();

    @GET("api/UserCard/{id}")
    Observable<Response<JsonObject>> getUserCard(@Path("id") String id);

    @GET("api/ECActivity/Categories")
    Observable<Response<JsonObject>> getECActivityCategories();

    @GET("api/ECActivity/ListByCategory")
    Observable<Response<JsonObject>> getECActivityList(@Query("CategoryID") String CategoryID,
                                                                @Query("Take") int Take,
                                                                @Query("Skip") int Skip);

    @GET("api/OEEnterprise/List")
    Observable<Response<JsonObject>> getEnterprise();
    /**
     * The body is a UserCard model rather than a map. Its JSON field names and contents come from
     * how the converter serializes that class, not from keys chosen at the call site.
     */
    @PATCH("api/UserCard/Information")
    Observable<Response<NoBodyEntity>> updateUserCard(@Body UserCard userCard);

    @Headers({"Content-Type: application/json"})
    @POST("api/MISC/Feedback")
    Observable<Response<NoBodyEntity>> postFeedback(@Body HashMap<String, Object> body);

    @GET("api/Invoice/MyHistory")
    Observable<Response<JsonObject>> getHistoryInvoice(@Query("Take") int Take,
                                                       @Query("Skip") int Skip);

    /**
     * The order is take then skip, as in getStatusMessages. type is a String here, unlike the int
     * type of getIndexData.
     */
    @GET("api/Payment/NotInvoice")
    Observable<Response<JsonObject>> getNotInvoice(@Query("type") String type, @Query("take") int take, @Query("skip") int skip);

    @Headers({"Content-Type: application/json"})
    @POST("api/Invoice/Request")
    Observable<Response<JsonObject>> postInvoice(@Body HashMap<String, Object> body);

    /**
     * Both values go in the query string of a GET, URL-encoded by Retrofit, and the reply body is
     * discarded into NoBodyEntity.
     */
    @GET("api/Invoice/Email")
    Observable<Response<NoBodyEntity>> getResendEmail(@Query("InvoiceId") String invoiceId,
                                                      @Query("Email") String email);

    @GET("api/Company/Users")
    Observable<Response<JsonObject>> getCompanyUsers(@Query("companyId") String companyId,
                                                     @Query("skip") int skip,
                                                     @Query("take") int take);

    /**
     * keyword, categoryId, projectId and the boxed discountType are each dropped when null. A call
     * with all four null sends only take and skip.
     */
    @GET("api/Store/List")
    Observable<Response<JsonObject>> getOEStoreList(@Query("take") int take, @Query("skip") int skip, @Query("keyword") String keyword,
    @Query("categoryId") String categoryId, @Query("projectId") String projectId, @Query("discountType") Integer discountType);

    @GET("api/Store/Category/List")
    Observable<Response<JsonArray>> getStoreCategoryList();

    @GET("api/Store/Project/List")
    Observable<Response<JsonArray>> getStoreProjectList();

    @GET("api/Store/DiscountType/List")
    Observable<Response<JsonArray>> getStoreDiscountTypeList();

    @GET("api/Store/Enterprises")
    Observable<Response<JsonArray>> getStoreEnterprises();

    @GET("api/Mall/Index")
    Observable<Response<JsonObject>> getMallInfo(@Query("skip") int skip, @Query("take") int take);

    @GET("api/Product/List")
    Observable<Response<JsonObject>> getProductList(@Query("skip") int skip, @Query("take") int take, @Query("storeId") String storeId);

    @GET("api/Mall/Banners")
    Observable<Response<JsonObject>> getMallBanners();

    @GET("api/EntInfo/ByKeyword")
    Observable<Response<JsonObject>> getEntInfo(@Query("keyword") String keyword);

    @GET("api/Status/Banners")
    Observable<Response<JsonObject>> getStatusBanners();

    @GET("api/Settings/All")
    Observable<Response<JsonObject>> getInvoicePostage();

    /**
     * Uses the same path as getResendEmail but with PATCH and a map body instead of query
     * parameters.
     */
    @PATCH("api/Invoice/Email")
    Observable<Response<NoBodyEntity>> updateInvoiceEmail(@Body HashMap<String, Object> body);

}
