/*
 * Sends a Volley GET request whose JSON array arrives inside an XML wrapper. It strips the wrapper
 * text, parses what remains, and hands either the array or a ParseError to the listeners given in
 * the constructor.
 */
package com.jalrovex.sandeep.PlaneteSchool;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonRequestForGallery extends JsonRequest<JSONArray> {

    public JsonRequestForGallery(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, null, listener, errorListener);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            // the service wraps its JSON payload in an XML string element
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            // Each wrapper piece becomes a space rather than nothing. A body made of the
            // declaration, the opening tag, [{"a":1}] and the closing tag reduces to spaces around
            // [{"a":1}], which JSONArray parses after skipping the leading whitespace.
            jsonString = jsonString.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", " ").replace("<string xmlns=\"http://tempuri.org/\">", " ").replace("</string>", " ");
            // The response's cache headers decide how long Volley's disk cache keeps this entry.
            return Response.success(new JSONArray(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
