/*
 * Inspects every HTTP response for the server's JSON result envelope and reacts to certain result
 * codes with app-wide side effects, always passing the original response on unchanged. intercept
 * sends the request and asks getResult to parse a copy of the buffered body. On success it checks
 * the server clock against the device clock, then dispatches on the code: login failures go
 * through toLoginActivity, maintenance and IP bans trigger one delayed UI action each, guarded by
 * per-instance flags, and device bans go straight to BannedManager. The flags are shared by the
 * threads that run requests, so they are checked and set under this instance's lock.
 */
package com.live.voice_room.common.http;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.privador.library.ActivityManager;
import com.privador.library.util.common.LngStringUtil;
import com.privador.library.util.http.HttpCode;
import com.privador.library.util.http.basebean.HttpResult;
import com.privador.library.util.rx.RxUtil;
import com.live.voice_room.R;
import com.live.voice_room.app.MyApp;
import com.live.voice_room.bussness.live.LiveStartHelperNew;
import com.live.voice_room.bussness.live.manager.LiveRoomManager;
import com.live.voice_room.bussness.login.activity.LoginMainActivity;
import com.live.voice_room.bussness.risk.BannedManager;
import com.live.voice_room.common.dialog.MaintainDialog;
import com.live.voice_room.event.MaintainBus;
import com.live.voice_room.event.PhoneTimeWrongBus;
import com.live.voice_room.main.UserRoleManager;
import com.live.voice_room.main.view.activity.MainActivity;
import com.live.voice_room.main.view.activity.SplashActivity;
import com.live.voice_room.util.UserUtil;

import io.reactivex.Observable;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.greenrobot.eventbus.EventBus;

/**
 * Description: 对接口返回的状态码拦截
 */


public class InterceptorHttpCode implements Interceptor {
    private static final Charset UTF8 = Charset.forName("UTF-8");


    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The request is sent first, and everything below only inspects the result. A response
        // whose body is not a parseable envelope is returned as is.
        Response response = chain.proceed(request);
        HttpResult<Object> httpRewSult = getResult(response);
        if (httpRewSult == null) {
            return response;
        }
        if (httpRewSult.code == HttpCode.Code.CODE_SUCCESS) {
            // ms is compared with the device clock in milliseconds, and a gap of more than 30 s in
            // either direction posts PhoneTimeWrongBus. For example, device 1,000,000 against ms
            // 960,000 gives 40,000 and triggers it. The check runs only for the success code.
            if (Math.abs(System.currentTimeMillis() - httpRewSult.ms) > 30000L) {
                EventBus.getDefault().post(new PhoneTimeWrongBus());
            }
        }
        switch (httpRewSult.code) {
            // 登录失效
            case HttpCode.Code.CODE_NO_LOGIN:
            case HttpCode.Code.CODE_TOKEN_ERROR:
                // Both branches log the user out. The login screen is launched from here only when
                // the splash screen is not on top.
                if (ActivityManager.getInstance().getTopActivity() instanceof SplashActivity) {
                    toLoginActivity(false);
                } else {
                    toLoginActivity(true);
                }
                break;
            case 530://系统维护
                // The check and set happen under the lock, so concurrent responses with this code
                // schedule at most one dialog. Nothing is scheduled while the login screen is on
                // top, and getTopActivity must not return null here.
                synchronized (this) {
                if (isShowMaintainDialog) {
                    return response;
                }
                if (ActivityManager.getInstance().getTopActivity().getClass() == LoginMainActivity.class) {
                    return response;
                }
                isShowMaintainDialog = true;
                }

                // After a 100 ms delay on the scheduler from RxUtil, the dialog is shown outside
                // the lock on whatever activity is on top at that moment.
                Observable.timer(100, TimeUnit.MILLISECONDS)
                        .compose(RxUtil.scheduler())
                        .subscribe(aLong -> MaintainDialog.Companion.show(ActivityManager.getInstance().getTopActivity(),
                                LngStringUtil.INSTANCE.getLngStr(R.string.system_maintain), new MaintainDialog.OnActionListener() {
                                    @Override
                                    public void ok() {
                                        // Clearing the flag lets a later maintenance response show
                                        // the dialog again. If the login screen is not open, it is
                                        // started before finishAllExclude runs, so it is the one
                                        // activity kept.
                                        isShowMaintainDialog = false;
                                        EventBus.getDefault().post(new MaintainBus());
                                        if (ActivityManager.getInstance().isExistActivity(LoginMainActivity.class)) {
                                            ActivityManager.getInstance().finishAllExclude(LoginMainActivity.class);
                                        } else {
                                            toLoginActivity(true);
                                            ActivityManager.getInstance().finishAllExclude(LoginMainActivity.class);
                                        }

                                    }
                                }));
                break;
            case HttpCode.Code.CODE_PROHIBITED_IP:
                // Same check and set as for maintenance. This flag is never cleared in this class,
                // so the delayed IP-ban handling below runs at most once per interceptor instance.
                synchronized (this) {
                if (isShowBannedIpDialog) {
                    return response;
                }

                isShowBannedIpDialog = true;
                }
                Observable.timer(100, TimeUnit.MILLISECONDS)
                        .compose(RxUtil.scheduler())
                        .subscribe(aLong -> {
                            // An open live room is torn down before the ban handling runs.
                            if (LiveRoomManager.Companion.getInstance().isLiveRoom()) {
                                LiveStartHelperNew.INSTANCE.userDestroyRoom(true, true);
                            }

                            BannedManager.Companion.getInstance().bannedIp();
                        });
                break;
            case HttpCode.Code.CODE_PROHIBITED_DEVICE:
                // Runs at once on the calling thread with no flag, so every response with this
                // code calls bannedDevice again.
                BannedManager.Companion.getInstance().bannedDevice();
                break;
        }
        return response;
    }

    /**
     * Clears the local login only when a user is logged in, and switches to visitor mode if the
     * main screen exists, ignoring that call's outcome. The login screen is started from the
     * application context only when the flag asks for it, even if nobody was logged in.
     */
    final void toLoginActivity(boolean isToLoginActivity) {
        if (UserUtil.INSTANCE.isLogin()) {
            UserUtil.INSTANCE.logoutSuccess();
            //切换到游客身份
            if (ActivityManager.getInstance().isExistActivity(MainActivity.class))
                UserRoleManager.Companion.getInstance().switchVisitorMode(new UserRoleManager.OnActionListener() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                    }
                });
        }
        if (isToLoginActivity) {
            LoginMainActivity.Companion.start(MyApp.mContext, true, true);
        }
    }

    /**
     * Read and set under the lock in intercept but cleared in the dialog callback without it;
     * volatile makes that write visible to request threads.
     */
    volatile boolean isShowMaintainDialog = false;
    private boolean isShowBannedIpDialog = false;

    /**
     * Returns null, so intercept leaves the response alone, when the body cannot be buffered, is
     * empty or does not parse as an HttpResult. The text is read from a clone of the buffer, so
     * the original body bytes stay available to the next reader. The charset comes from
     * Content-Type and defaults to UTF-8.
     */
    private HttpResult<Object> getResult(Response originalResponse) {
        ResponseBody responseBody = originalResponse.body();
        BufferedSource source = responseBody.source();
        try {
            source.request(Long.MAX_VALUE); // Buffer the entire body.
        } catch (IOException e) {
            return null;
        }
        Buffer buffer = source.buffer();
        Charset charset = UTF8;
        MediaType contentType = responseBody.contentType();
        if (contentType != null) {
            charset = contentType.charset(UTF8);
        }
        String resultJson;
        HttpResult<Object> result = null;
        try {
            resultJson = buffer.clone().readString(charset);
            if (TextUtils.isEmpty(resultJson)) {
                return null;
            }
            result = JSON.parseObject(resultJson, new TypeReference<HttpResult<Object>>(Object.class) {
            });
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

}
