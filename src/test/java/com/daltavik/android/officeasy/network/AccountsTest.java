/*
 * Runs the app's network layer end to end against a fresh StandInServer for each test:
 * RetrofitRequest sends a call, a ProgressSubscriber receives it, and ResponseConvertUtils turns
 * the Response into a model or a typed exception. Two helpers drive every call. result keeps the
 * delivered item and failure keeps the Throwable passed to onError, and both wait on the main
 * looper through StandIn.await. The tests cover SMS-code registration, sign-in and reading the
 * user, how each HTTP error status is mapped, the toasts ProgressSubscriber shows, and a Qiniu
 * upload read back by URL. setUp starts the server and tearDown stops it, so each test starts from
 * the seed accounts.
 */
package com.daltavik.android.officeasy.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Looper;

import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.application.OEApplication;
import com.daltavik.android.officeasy.model.QiniuToken;
import com.daltavik.android.officeasy.model.User;
import com.daltavik.android.officeasy.standin.StandInServer;
import com.daltavik.android.officeasy.util.QiniuUtil;
import com.daltavik.android.officeasy.util.SharePreferenceUitls;
import com.google.gson.JsonObject;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Response;

/** Accounts and uploads through the real RetrofitRequest, ProgressSubscriber and ResponseConvertUtils against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private StandInServer server;
    private Context context;

    @Before
    public void setUp() {
        // StandIn.start also points the app's settings at this server, so every RetrofitRequest
        // built later in the test reaches it.
        server = StandIn.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs one call through a ProgressSubscriber and waits for the item it delivers. */
    private <T> T result(Consumer<ProgressSubscriber<T>> call) {
        // The listener only stores the item and await polls for it to be non-null. A call that
        // delivers null, or never reaches onNext, fails after ten seconds with an AssertionError.
        AtomicReference<T> got = new AtomicReference<>();
        call.accept(new ProgressSubscriber<>(got::set, context));
        StandIn.await(() -> got.get() != null);
        return got.get();
    }

    /** Runs one call whose listener is given, and waits for the error ProgressSubscriber handles. */
    private <T> Throwable failure(SubscriberOnNextListener<T> listener, Consumer<ProgressSubscriber<T>> call) {
        AtomicReference<Throwable> error = new AtomicReference<>();
        // onError is overridden only to record the throwable. It then calls super, so
        // ProgressSubscriber's own handling (toast, sign-out) still runs and the tests can assert
        // on it.
        call.accept(new ProgressSubscriber<T>(listener, context) {
            @Override
            public void onError(Throwable e) {
                error.set(e);
                super.onError(e);
            }
        });
        // A call that succeeds never sets error, so it fails here by timing out instead of passing
        // unnoticed.
        StandIn.await(() -> error.get() != null);
        return error.get();
    }

    @Test
    public void registerWithSmsCodeThenSignInAndReadUser() throws Exception {
        // This RetrofitRequest is built without a token, as the app is before sign-in.
        RetrofitRequest request = new RetrofitRequest();
        String phone = "13912345678";
        // The explicit type argument is needed because .code() is called on the result and there
        // is no target type. Without it T would be inferred as Object and the lambda would not
        // compile.
        assertEquals(200, this.<Response<NoBodyEntity>>result(s -> request.getRegisterCode(phone, s)).code());
        // The SMS code is read from the server's accounts by phone number, so no real message is
        // involved.
        String code = server.accounts.lastCode(phone);
        // Validate throws for a response that is not a success, so reaching the login below means
        // registration was accepted.
        ResponseConvertUtils.Validate(this.<Response<NoBodyEntity>>result(s -> request.postRegister(phone, "secret1", code, s)));

        Response<JsonObject> login = result(s -> request.postLogin("password", phone, "secret1", s));
        // The JsonObject body is parsed again with org.json to read access_token. That token then
        // authorises getUserMe through a second RetrofitRequest.
        String token = new JSONObject(login.body().toString()).getString("access_token");
        User me = ResponseConvertUtils.fromJson(this.<Response<JsonObject>>result(s -> new RetrofitRequest(token).getUserMe(s)), User.class);
        assertEquals(phone, me.MobileNumber);
        assertNotNull(me.Id);

        // The code is used up: registering again with it is refused with the server's message.
        Response<NoBodyEntity> again = result(s -> request.postRegister("13912345679", "secret1", code, s));
        try {
            ResponseConvertUtils.Validate(again);
            fail();
        } catch (ServerException e) {
            assertEquals("验证码错误或已过期", e.getMessage());
        }
    }

    @Test
    public void wrongPasswordGivesTheServersErrorDescription() throws Exception {
        // The seeded user 13800000001 exists, so the 400 comes from the password and not from an
        // unknown account.
        Response<JsonObject> login = result(s -> new RetrofitRequest().postLogin("password", "13800000001", "654321", s));
        assertEquals(400, login.code());
        // For a non-2xx response body() is empty and the Token endpoint's JSON is in errorBody,
        // where error_description is read.
        assertEquals("用户名或密码不正确", new JSONObject(login.errorBody().string()).getString("error_description"));
    }

    @Test
    public void rejectedTokenEndsInUnauthorizedAndSignsOut() {
        // The rejected token is stored in preferences and also given to the request, and userMe is
        // set, so the test can see that both are cleared.
        SharePreferenceUitls.put(context, "access_token", "revoked");
        OEApplication.getInstance().userMe = new User();
        Throwable e = failure((Response<JsonObject> r) -> ResponseConvertUtils.fromJson(r, User.class),
                s -> new RetrofitRequest("revoked").getUserMe(s));
        // fromJson on the 401 raises UnauthorizedException, and it reaches onError.
        // ProgressSubscriber then shows the toast, empties the stored token and nulls userMe, as
        // the next three asserts check.
        assertTrue(e instanceof UnauthorizedException);
        assertEquals("无授权访问", ShadowToast.getTextOfLatestToast());
        assertEquals("", SharePreferenceUitls.get(context, "access_token", ""));
        assertNull(OEApplication.getInstance().userMe);
    }

    @Test
    public void responseConvertUtilsMapsEachErrorCode() {
        // getUpdatePhoneNumberCode sent without a token is answered with 401, which Validate maps
        // to UnauthorizedException.
        Response<NoBodyEntity> anonymous = result(s -> new RetrofitRequest().getUpdatePhoneNumberCode("13800000001", 0, s));
        try {
            ResponseConvertUtils.Validate(anonymous);
            fail();
        } catch (UnauthorizedException expected) {
            // 401
        }
        try {
            // Response.error builds the 404 locally, without the server. The ServerException catch
            // is placed first so the test fails if the error is of that type, since only a plain
            // runtime error with a fixed message is expected.
            ResponseConvertUtils.Validate(Response.<NoBodyEntity>error(404, ResponseBody.create(null, "")));
            fail();
        } catch (ServerException e) {
            fail();
        } catch (RuntimeException e) {
            assertEquals("找不到服务器资源路径", e.getMessage());
        }
        // A 400 in the Token endpoint's shape (no "Message") gives its error_description.
        try {
            ResponseConvertUtils.Validate(Response.<NoBodyEntity>error(400, ResponseBody.create(MediaType.parse("application/json"),
                    "{\"error\":\"invalid_grant\",\"error_description\":\"用户名或密码不正确\"}")));
            fail();
        } catch (ServerException e) {
            assertEquals("用户名或密码不正确", e.getMessage());
        }
        // A 500 whose body is not the server's JSON stays a plain runtime error, not a ServerException.
        try {
            // The same catch order applies here: an HTML body cannot be read as the server's error
            // JSON, so fromJson must not produce a ServerException.
            ResponseConvertUtils.fromJson(Response.<JsonObject>error(500,
                    ResponseBody.create(MediaType.parse("text/html"), "<html>Bad gateway</html>")), User.class);
            fail();
        } catch (ServerException e) {
            fail();
        } catch (RuntimeException expected) {
            // parse failure
        }
    }

    @Test
    public void progressSubscriberToastsEachKindOfError() {
        RetrofitRequest request = new RetrofitRequest();
        // The code 000000 was never issued, so the server answers 400 with a Message. Validate
        // raises a ServerException and ProgressSubscriber toasts its text.
        Throwable server400 = failure(ResponseConvertUtils::Validate,
                s -> request.postRegister("13912345678", "secret1", "000000", s));
        assertTrue(server400 instanceof ServerException);
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());

        // fromJson on the Token endpoint's error shape (no "Message") is a server error with its description.
        Throwable login400 = failure((Response<JsonObject> r) -> ResponseConvertUtils.fromJson(r, User.class),
                s -> request.postLogin("password", "13800000001", "654321", s));
        assertTrue(login400 instanceof ServerException);
        assertEquals("用户名或密码不正确", ShadowToast.getTextOfLatestToast());

        // With the server stopped, getVersionInfo gets no response, so onError runs and the
        // network-interruption toast is the latest one.
        server.stop();
        failure((Response<JsonObject> r) -> { }, s -> new RetrofitRequest().getVersionInfo(s));
        assertEquals("网络中断，请检查您的网络状态", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadComesBackByUrl() throws Exception {
        // issueToken gives a valid token for a seeded account without going through login.
        String token = server.accounts.issueToken(server.accounts.byPhone("13800000001"));
        Response<JsonObject> answer = result(s -> new RetrofitRequest(token).getQiniuUploadToken(s));
        QiniuToken upload = ResponseConvertUtils.fromJson(answer, QiniuToken.class);
        // Each byte is i*31 cut to eight bits (i=9 gives 279, stored as 23), so the content varies
        // and a wrong or short read-back fails assertArrayEquals.
        byte[] bytes = new byte[3000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 31);
        }
        File file = File.createTempFile("avatar", ".png");
        Files.write(file.toPath(), bytes);

        AtomicReference<ResponseInfo> info = new AtomicReference<>();
        AtomicReference<String> key = new AtomicReference<>();
        AtomicReference<Boolean> onMain = new AtomicReference<>();
        // The handler sets info last because await polls for it. When await returns, key and
        // onMain are therefore already set.
        new UploadManager().put(file.getPath(), "a1b2c3", upload.Token, (k, i, json) -> {
            key.set(k);
            onMain.set(Looper.myLooper() == Looper.getMainLooper());
            info.set(i);
        }, new UploadOptions(null, null, false, null, null));
        StandIn.await(() -> info.get() != null);
        assertTrue(info.get().isOK());
        assertEquals("a1b2c3", key.get());
        assertTrue(onMain.get());

        // The app loads images by URL with a size suffix; the bytes come back as uploaded.
        String url = QiniuUtil.QiniuPhotoSize(answer.body().get("Domain").getAsString() + key.get(), 0, 200, 200);
        try (okhttp3.Response got = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertArrayEquals(bytes, got.body().bytes());
        }

        // info is cleared so that await waits for the second upload's result and not the first
        // one's.
        info.set(null);
        // The token "forged" was never issued by the server, so this upload must come back not OK.
        new UploadManager().put(file.getPath(), "d4e5f6", "forged", (k, i, json) -> info.set(i),
                new UploadOptions(null, null, false, null, null));
        StandIn.await(() -> info.get() != null);
        assertFalse(info.get().isOK());
    }
}
