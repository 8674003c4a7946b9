package com.xs.portfolio;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.xs.portfolio.model.UserDTO;
import com.xs.portfolio.util.MD5FileUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import stubs.SmsRecord;

/** Members for the job tests: registered on the server stand-in, signed in as LoginActivity does. */
public final class Session {

    public static final String PASSWORD = "secret1";
    private static final AtomicLong PHONES = new AtomicLong(13900000000L + System.nanoTime() % 90000000L);

    private Session() {
    }

    /** A new phone number no member has yet. */
    public static String newPhone() {
        return String.valueOf(PHONES.incrementAndGet());
    }

    /** Registers a member through the server's signup call, with a code from the SMS record. */
    public static UserDTO register(String nickName) {
        String phone = newPhone();
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("account", phone);
        params.put("password", PASSWORD);
        params.put("nickName", nickName);
        params.put("code", SmsRecord.issue(phone));
        params.put("deviceId", "test");
        return JSON.parseObject(post("data/user/signup", params, null), UserDTO.class);
    }

    /**
     * Registers a member and signs them in as LoginActivity's success does: the session saved
     * under "uobj", every authority, the follow guide already seen.
     */
    public static UserDTO signIn(String nickName) {
        UserDTO user = register(nickName);
        AuthorityUtil.setAuthorityMap(false, new HashMap<Integer, Boolean>());
        AppContext app = AppContext.getInstance();
        AppConfig.getSharedPreferences(app).edit()
                .putString("uobj", JSON.toJSONString(user))
                .putBoolean(String.valueOf(user.getUserID()), true)
                .commit();
        app.setmUserDTO(user);
        return user;
    }

    /** Posts a form to the server stand-in as the app does; returns the answer's data text. */
    public static String post(String path, Map<String, String> params, UserDTO as) {
        String atime = String.valueOf(System.currentTimeMillis());
        Map<String, String> all = new LinkedHashMap<String, String>(params);
        all.put("userkey", as == null ? "" : as.getUserKey());
        all.put("atime", atime);
        all.put("ouserId", as == null ? "0" : String.valueOf(as.getUserID()));
        all.put("atoken", MD5FileUtil.getMD5String(
                (as == null ? "DEFAULT_SECRET_KEY" : as.getSecretKey()) + "_" + atime));
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : all.entrySet()) {
                body.append(e.getKey()).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
            }
            HttpURLConnection c = (HttpURLConnection) new URL(AppRunner.server().host() + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = c.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            InputStream in = c.getInputStream();
            JSONObject answer = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            in.close();
            if (!answer.getBooleanValue("success")) {
                throw new AssertionError(path + ": " + answer.getString("errorMsg"));
            }
            return answer.getString("data");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
