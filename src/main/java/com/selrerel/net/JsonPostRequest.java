package com.selrerel.net;

import com.cvolley.lib.Request;
import com.cvolley.lib.Response;
import com.cvolley.lib.VolleyError;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs the params as a form; the answer body is parsed as a JSONObject. A body that is not a
 * JSON object goes to the error listener.
 */
public class JsonPostRequest extends Request<JSONObject> {

    private final Response.Listener<JSONObject> listener;
    private final Map<String, String> params;

    public JsonPostRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,
                           Map<String, String> params) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(byte[] data) {
        try {
            return Response.success(new JSONObject(new String(data, "UTF-8")));
        } catch (JSONException e) {
            return Response.error(new VolleyError(e));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new VolleyError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }
}
