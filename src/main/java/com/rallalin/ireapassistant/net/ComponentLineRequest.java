/*
 * Volley request that sends a JSON object as text and decodes the reply as a JSON array, keeping
 * the reply's cache headers.
 */
package com.rallalin.ireapassistant.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request that sends a JSON object and reads a JSON array back.
 */
class ComponentLineRequest extends JsonRequest<JSONArray> {

    ComponentLineRequest(int method, String url, JSONObject body, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // A null body becomes a null string, so the request goes out with no body.
        super(method, url, body == null ? null : body.toString(), listener, errorListener);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header and falls back to PROTOCOL_CHARSET
            // (UTF-8) when the header names none.
            String json = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET)));
            return Response.success(new JSONArray(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException e) {
            // A reply that is not an array, such as a JSON object, throws here and reaches the
            // error listener as a ParseError.
            return Response.error(new ParseError(e));
        }
    }
}
