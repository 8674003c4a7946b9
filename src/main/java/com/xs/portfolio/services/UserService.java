/*
 * Wraps the account and user-data endpoints behind one lazily created instance. Each method builds
 * a parameter map with buildParams, adds its arguments through put, and starts the request with
 * runRequest or noShowProgressRunRequest. It also passes a StringCallback subclass that turns the
 * reply text into the type the caller's Function expects. UserCallback parses into a given class,
 * BooleanCallback reads a boolean, TextCallback passes the text through, and list calls parse JSON
 * arrays inline.
 */
package com.xs.portfolio.services;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.xs.portfolio.bean.HomeFeedResultDTO;
import com.xs.portfolio.bean.IndustryDTO;
import com.xs.portfolio.bean.UserDetails;
import com.xs.portfolio.bean.UserProfileDTO;
import com.xs.portfolio.bean.WareHouse;
import com.xs.portfolio.model.AnonymousUserDTO;
import com.xs.portfolio.model.UserDTO;
import com.xs.portfolio.web.Callback;
import com.xs.portfolio.web.Function;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Account calls (sign up, sign in, guest, sign out, password, profile) and the user data screens
 * read (details, fans, follows, friends, check-in, history, related feed, statistics).
 */
public class UserService extends BaseService {

    private static UserService instance = null;

    /**
     * Created on the first call and reused afterwards; there is no locking, so the first call
     * decides which object every caller shares.
     */
    public static UserService instance() {
        if (instance == null) {
            instance = new UserService();
        }
        return instance;
    }

    /**
     * 注册
     */
    public void signup(Activity ctx, String account, String password, String nickName, String inviteCode, String code, String deviceId, final Function<UserDTO> fun) {
        Map<String, String> params = buildParams(null);
        put(params, "account", account);
        put(params, "password", password);
        put(params, "nickName", nickName);
        put(params, "inviteCode", inviteCode);
        put(params, "code", code);
        put(params, "deviceId", deviceId);
        // Uses noShowProgressRunRequest where signin uses runRequest; both parse the reply into
        // UserDTO through the same UserCallback.
        noShowProgressRunRequest(ctx, API_USER_SIGNUP, params, new UserCallback<UserDTO>(ctx, UserDTO.class, fun));
    }

    /**
     * 登录
     */
    public void signin(Activity ctx, String account, String password, final Function<UserDTO> fun) {
        Map<String, String> params = buildParams(null);
        put(params, "account", account);
        put(params, "password", password);
        runRequest(ctx, API_USER_SIGNIN, params, new UserCallback<UserDTO>(ctx, UserDTO.class, fun));
    }

    /**
     * 游客登录：服务端创建匿名用户并返回其权限表
     */
    public void anonynousRegister(Activity ctx, final Function<AnonymousUserDTO> fun) {
        // Sends only the base parameters and parses the reply into AnonymousUserDTO rather than
        // UserDTO.
        runRequest(ctx, API_USER_ANONYMOUS, buildParams(null), new UserCallback<AnonymousUserDTO>(ctx, AnonymousUserDTO.class, fun));
    }

    public void signout(Activity ctx, Long userId, String token, final Function<Boolean> fun) {
        Map<String, String> params = buildParams(null);
        put(params, "userId", userId);
        put(params, "token", token);
        runRequest(ctx, API_USER_SIGNOUT, params, new BooleanCallback(ctx, fun));
    }

    /**
     * ctx must be an Activity.
     */
    public void changepwd(Context ctx, Long userId, String oldPwd, String newPwd, final Function<Boolean> fun) {
        Map<String, String> params = buildParams(null);
        put(params, "userId", userId);
        put(params, "oldPwd", oldPwd);
        put(params, "newPwd", newPwd);
        // Both casts run before any request, so a Context that is not an Activity throws
        // ClassCastException here.
        runRequest((Activity) ctx, API_USER_CHANGEPWD, params, new BooleanCallback((Activity) ctx, fun));
    }

    /**
     * 读取个人资料：只发送 userId
     */
    public void loadProfile(Activity ctx, Long userId, final Function<UserProfileDTO> fun) {
        Map<String, String> params = buildParams(null);
        put(params, "userId", userId);
        // Shares API_USER_PROFILE with profile; the two differ in what they send (only userId
        // here) and in how the reply is read (UserProfileDTO here, a boolean there).
        runRequest(ctx, API_USER_PROFILE, params, new UserCallback<UserProfileDTO>(ctx, UserProfileDTO.class, fun));
    }

    /**
     * 保存个人资料：发送资料的每个字段（themes 为 themes[i].id 等）
     */
    public void profile(Activity ctx, UserProfileDTO profile, final Function<Boolean> fun) {
        // The profile itself goes to buildParams instead of null, so the map is filled from the
        // profile rather than through put.
        runRequest(ctx, API_USER_PROFILE, buildParams(profile), new BooleanCallback(ctx, fun));
    }

    public void details(Activity ctx, Long userId, final Function<UserDetails> fun) {
        Map<String, String> params = buildParams(null);
        put(params, "userId", userId);
        noShowProgressRunRequest(ctx, API_USER_DETAILS, params, new UserCallback<UserDetails>(ctx, UserDetails.class, fun));
    }

    /**
     * 粉丝列表，每页 20 条
     */
    public void getFans(Activity ctx, Long userId, Long currentUserId, int pageIndex, final Function<List<UserDetails>> fun) {
        // Fans and follows share userList and differ only in the endpoint.
        userList(ctx, API_USER_FANS, userId, currentUserId, pageIndex, fun);
    }

    /**
     * 关注列表，每页 20 条
     */
    public void getFollows(Activity ctx, Long userId, Long currentUserId, int pageIndex, final Function<List<UserDetails>> fun) {
        userList(ctx, API_USER_FOLLOWS, userId, currentUserId, pageIndex, fun);
    }

    private void userList(Activity ctx, String url, Long userId, Long currentUserId, int pageIndex, final Function<List<UserDetails>> fun) {
        Map<String, String> params = buildParams(null);
        put(params, "userId", userId);
        put(params, "currentUserId", currentUserId);
        // No page size is sent, so the number of rows per page is left to the server.
        put(params, "pageIndex", pageIndex);
        runRequest(ctx, url, params, new Callback.StringCallback(ctx) {
            @Override
            protected void success(String response) {
                // The reply must be a JSON array of user objects.
                fun.apply(JSON.parseArray(response, UserDetails.class));
            }
        });
    }

    /**
     * 好友（互相关注）的用户 id
     */
    public void getFriends(Activity ctx, Long userId, final Function<Collection<Long>> fun) {
        Map<String, String> params = buildParams(null);
        put(params, "userId", userId);
        noShowProgressRunRequest(ctx, API_USER_FRIEND, params, new Callback.StringCallback(ctx) {
            @Override
            protected void success(String response) {
                // Parsed as a list of Long ids and handed on as a Collection.
                fun.apply(JSON.parseArray(response, Long.class));
            }
        });
    }

    public void getInviteCode(Activity ctx, Long userId, final Function<String> fun) {
        Map<String, String> params = buildParams(null);
        put(params, "userId", userId);
        // The code arrives as raw reply text with no parsing.
        runRequest(ctx, API_USER_INVITECODE, params, new TextCallback(ctx, fun));
    }

    /**
     * 今日签到信息（JSON 文本）
     */
    public void getCheckInInfo(Activity ctx, Long userId, final Function<String> fun) {
        Map<String, String> params = buildParams(null);
        put(params, "userId", userId);
        // Reads the check-in state without the progress variant, while checkin uses runRequest;
        // both return raw JSON text for the caller to parse.
        noShowProgressRunRequest(ctx, API_USER_GET_CHECKIN, params, new TextCallback(ctx, fun));
    }

    /**
     * 签到（JSON 文本）
     */
    public void checkin(Activity ctx, Long userId, final Function<String> fun) {
        Map<String, String> params = buildParams(null);
        put(params, "userId", userId);
        runRequest(ctx, API_USER_CHECKIN, params, new TextCallback(ctx, fun));
    }

    /**
     * 调仓记录
     */
    public void wareHouse(Activity ctx, Long userId, Paginator paginator, final Function<List<WareHouse>> fun) {
        Map<String, String> params = buildParams(null);
        put(params, "userId", userId);
        // Adds the paginator through the Paginator overload of put instead of separate page
        // fields.
        put(params, paginator);
        noShowProgressRunRequest(ctx, API_USER_WAREHOUSE, params, new Callback.StringCallback(ctx) {
            @Override
            protected void success(String response) {
                fun.apply(JSON.parseArray(response, WareHouse.class));
            }
        });
    }

    /**
     * 用户相关动态，time 为空时取最新
     */
    public void related(Activity ctx, Long userId, Integer size, Long time, final Function<HomeFeedResultDTO> fun) {
        Map<String, String> params = buildParams(null);
        put(params, "userId", userId);
        put(params, "size", size);
        put(params, "time", time);
        // size and time are boxed so callers can pass null.
        noShowProgressRunRequest(ctx, API_USER_RELATED, params, new UserCallback<HomeFeedResultDTO>(ctx, HomeFeedResultDTO.class, fun));
    }

    public void userStatistics(Activity ctx, Long userId, final Function<JSONObject> fun) {
        Map<String, String> params = buildParams(null);
        put(params, "userId", userId);
        // Parsed into an untyped JSONObject, so callers look up the statistics keys themselves.
        noShowProgressRunRequest(ctx, API_USER_STATISTICS, params, new UserCallback<JSONObject>(ctx, JSONObject.class, fun));
    }

    /**
     * 上报推送安装 id
     */
    public void alertInstallID(Activity ctx, String installationId, final Function<Boolean> fun) {
        Map<String, String> params = buildParams(null);
        put(params, "installationId", installationId);
        noShowProgressRunRequest(ctx, API_ALERT_INSTALLID, params, new BooleanCallback(ctx, fun));
    }

    /**
     * 全部行业；ctx must be an Activity.
     */
    public void industry(Context ctx, final Function<List<IndustryDTO>> fun) {
        // Same Activity cast as changepwd; the reply is parsed as an array of IndustryDTO.
        runRequest((Activity) ctx, API_INDUSTRY_ALL, buildParams(null), new Callback.StringCallback((Activity) ctx) {
            @Override
            protected void success(String response) {
                fun.apply(JSON.parseArray(response, IndustryDTO.class));
            }
        });
    }

    /**
     * Parses the data text into clazz.
     */
    private static class UserCallback<T> extends Callback.StringCallback {
        /**
         * Holding the Class object lets one callback type serve UserDTO, UserProfileDTO,
         * UserDetails and the others, since the generic type alone is not available when the code
         * runs.
         */
        private final Class<T> clazz;
        private final Function<T> fun;

        UserCallback(Activity ctx, Class<T> clazz, Function<T> fun) {
            super(ctx);
            this.clazz = clazz;
            this.fun = fun;
        }

        @Override
        protected void success(String response) {
            // fastjson builds an instance of clazz from the reply object text.
            fun.apply(JSON.parseObject(response, clazz));
        }
    }

    /**
     * true only for a case-insensitive "true".
     */
    private static class BooleanCallback extends Callback.StringCallback {
        private final Function<Boolean> fun;

        BooleanCallback(Activity ctx, Function<Boolean> fun) {
            super(ctx);
            this.fun = fun;
        }

        @Override
        protected void success(String response) {
            // Boolean.valueOf gives true for "true" in any case; "1", "ok" or null all give false,
            // so fun cannot tell a false reply from any other text.
            fun.apply(Boolean.valueOf(response));
        }
    }

    /**
     * Passes the reply text to fun unchanged.
     */
    private static class TextCallback extends Callback.StringCallback {
        private final Function<String> fun;

        TextCallback(Activity ctx, Function<String> fun) {
            super(ctx);
            this.fun = fun;
        }

        @Override
        protected void success(String response) {
            fun.apply(response);
        }
    }
}
