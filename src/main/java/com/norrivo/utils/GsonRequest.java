/*
 * Builds a Volley request that carries its own headers and form parameters and turns the raw
 * answer bytes into the given Type with Gson. Volley calls getHeaders and getParams while sending,
 * parses off the main thread, then hands the object to deliverResponse. A parse failure goes to
 * the error listener instead. Passing a Type lets generic targets such as ResponseList<X> be
 * parsed.
 */
package com.norrivo.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.norrivo.entity.SecurityHeader;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley request whose JSON answer Gson turns into the given type. Without headers of its own it
 * sends the stored security header (token, uuid, appversion, channel).
 */
public class GsonRequest<T> extends Request<T> {
    private final Gson gson = new Gson();
    private final Type type;
    private final Map<String, String> headers;
    private final Map<String, String> params;
    private final Response.Listener<T> listener;

    public GsonRequest(int method, String url, Type type, Map<String, String> headers, Map<String, String> params,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.type = type;
        this.headers = headers;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Caller-supplied headers replace the security header completely; none of its four fields
        // are added to them.
        if (headers != null) {
            return headers;
        }
        // Read again on every send, so a token stored after the request was built is still the one
        // sent.
        SecurityHeader securityHeader = SharedPreferenceHelper.getInstance().getSecurityHeader();
        Map<String, String> map = new HashMap<>();
        map.put("token", securityHeader.getToken());
        map.put("uuid", securityHeader.getUuid());
        map.put("appversion", securityHeader.getAppversion());
        map.put("channel", securityHeader.getChannel());
        return map;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Uses the charset from Content-Type, or UTF-8 when none is given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            T result = gson.fromJson(json, type);
            // parseCacheHeaders lets Volley cache the answer as far as its HTTP headers allow.
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
