/*
 * Checks how JsonRequest handles a JSON envelope with success, data and errorMsg fields. A
 * successful object is parsed into the requested class, and scalar data comes back as its text. A
 * false success, or null data, yields an error that carries errorMsg. It also checks how params
 * are form-encoded for the request body.
 */
package com.xs.portfolio.web;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.xs.portfolio.AppRunner;
import com.xs.portfolio.model.UserDTO;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** How an answer envelope becomes a result or an error, and how params go on the wire. */
@RunWith(AppRunner.class)
public class JsonRequestTest {

    /**
     * Builds a request with no params and a Callback whose success does nothing. It then hands the
     * body straight to parseNetworkResponse as a 200 UTF-8 JSON answer, so no network is involved.
     */
    private static <T> Response<T> parse(Class<T> clazz, String body) {
        JsonRequest<T> req = new JsonRequest<T>("http://127.0.0.1/", null, new Callback<T>(null, clazz) {
            @Override
            protected void success(T response) {
            }
        });
        return req.parseNetworkResponse(new NetworkResponse(200, body.getBytes(StandardCharsets.UTF_8),
                Collections.singletonMap("Content-Type", "application/json; charset=UTF-8"), false));
    }

    @Test
    public void successfulObjectIsParsedIntoTheBean() {
        Response<UserDTO> r = parse(UserDTO.class,
                "{\"success\":true,\"data\":{\"userID\":12,\"nickName\":\"老王\"},\"errorMsg\":null}");
        assertTrue(r.isSuccess());
        assertEquals(12L, r.result.getUserID());
        assertEquals("老王", r.result.getNickName());
    }

    @Test
    public void scalarDataArrivesAsItsText() {
        assertEquals("true", parse(String.class, "{\"success\":true,\"data\":true}").result);
    }

    @Test
    public void failureOrMissingDataBecomesAnErrorWithTheServerMessage() {
        Response<String> refused = parse(String.class, "{\"success\":false,\"data\":null,\"errorMsg\":\"密码错误\"}");
        assertFalse(refused.isSuccess());
        assertEquals("密码错误", refused.error.getMessage());
        // success is true here, yet null data still counts as a failure and leaves no result.
        Response<String> empty = parse(String.class, "{\"success\":true,\"data\":null,\"errorMsg\":\"无数据\"}");
        assertFalse(empty.isSuccess());
        assertNull(empty.result);
    }

    @Test
    public void paramsAreTrimmedValueEncodedAndEachPairEnds() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put(" a ", " 1 ");
        params.put("b", "x&y");
        JsonRequest<String> req = new JsonRequest<String>("http://127.0.0.1/", params, new Callback<String>(null, String.class) {
            @Override
            protected void success(String response) {
            }
        });
        // Keys and values are trimmed and values are URL-encoded (& becomes %26). Every pair, the
        // last one included, ends in &. An empty map gives an empty string from toParams.
        assertEquals("a=1&b=x%26y&", new String(req.encodeParameters(params, "UTF-8"), StandardCharsets.UTF_8));
        assertEquals("", req.toParams(Collections.<String, String>emptyMap()));
    }
}
