/*
 * Builds Volley requests that send either a string body or a form parameter map, and parses the
 * reply as a JSON object. The three constructors fix the HTTP method: any method with a string,
 * POST with a map, or GET with no body. The ContentType code then picks the body encoding and the
 * Content-Type. Each time headers are built, the stored access and refresh tokens are read from
 * AppPreference and attached. parseNetworkResponse writes any tokens the server returns under the
 * same keys, so the next request carries them. A parsed JSONObject reaches the listener, and parse
 * failures reach Volley's error listener as ParseError.
 */
package com.zenrabex.wellbing.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zenrabex.wellbing.utils.AppPreference;
import com.zenrabex.wellbing.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyRequest extends Request<Object> {

	/**
	 * Integer codes chosen per request, which getHeaders, getBodyContentType and getBody switch
	 * on; any other value gets no Content-Type header, Volley's default body type and a null body.
	 */
	public interface ContentType {
		int PLAIN_TEXT = 0;
		int FORM_ENCODED_DATA = 1;
		int JSON = 2;
	}

	/**
	 * Built anew for each request. It allows a 90 s timeout and one retry with
	 * multiplier 1.0f, so the retry waits 180 s.
	 */
	public DefaultRetryPolicy getNewRetryPolicy(){
		return new DefaultRetryPolicy(API_TIMEOUT,1,1.0f);
	}

	/**
	 * Application context taken from the constructor argument; AppPreference reads and writes the
	 * tokens through it.
	 */
	protected Context mContext;

	/**
	 * Charset for request.
	 */
	private static final String PROTOCOL_CHARSET = "utf-8";

	/**
	 * Milliseconds, used as the initial timeout in getNewRetryPolicy.
	 */
	private static final int API_TIMEOUT = 90000;
	/**
	 * Content type for request.
	 */
	private static final String PROTOCOL_CONTENT_TYPE = String.format(
			"application/json");

	/**
	 * Raw listener that receives the JSONObject built in parseNetworkResponse.
	 */
	protected Response.Listener mListener;
	private Map<String, String> mParams;

	/**
	 * Request with any HTTP method whose body is postData, sent as raw bytes for PLAIN_TEXT and
	 * JSON; a null postData gives no body.
	 */
	public VolleyRequest(int method, int contentType,String url, String postData,
			Response.Listener<Object> listener,
			Response.ErrorListener errorListener, Context ctx) {
		super(method, url, errorListener);
		this.mListener = listener;
		this.mContentType = contentType;
		this.mPostData = postData;
		this.mContext = ctx.getApplicationContext();
		setRetryPolicy(getNewRetryPolicy());
	}

	/**
	 * Always a POST. Only FORM_ENCODED_DATA turns paramsMap into a body, because the other codes
	 * read mPostData, which stays null here.
	 */
	public VolleyRequest(int contentType,String url, HashMap<String, String> paramsMap,
			Response.Listener<Object> listener,
			Response.ErrorListener errorListener, Context ctx) {
		super(Request.Method.POST, url, errorListener);
		this.mListener = listener;
		this.mContentType = contentType;
		this.mParams = paramsMap;
		this.mContext = ctx.getApplicationContext();
		setRetryPolicy(getNewRetryPolicy());
	}

	/**
	 * GET without a body; contentType still decides whether a Content-Type header is sent.
	 */
	public VolleyRequest(String url, int contentType,
			Response.Listener<Object> listener,
			Response.ErrorListener errorListener, Context ctx) {
		super(Request.Method.GET, url, errorListener);
		this.mListener = listener;
		this.mContentType = contentType;
		this.mContext = ctx.getApplicationContext();
		setRetryPolicy(getNewRetryPolicy());
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		HashMap<String, String> headers = new HashMap<String, String>();
		if(mContentType == VolleyRequest.ContentType.JSON){
			headers.put("Content-Type","application/json");
		}
		// Tokens are re-read on every call, so tokens saved by an earlier response are picked up;
		// "" is the default when none is stored.
		String accessToken = AppPreference.getString("access_token", "", mContext);
		String refreshToken = AppPreference.getString("refresh_token", "",mContext);

		if(accessToken.length()>0){
			// The access token goes out twice: as a Bearer Authorization header and as a plain
			// access_token header.
			headers.put("Authorization","Bearer "+accessToken);
			headers.put("access_token", accessToken);
		}
		if(!StringUtils.isNullOrEmpty(refreshToken)){
			headers.put("refresh_token", refreshToken);
		}
		headers.put("access_type", "offline");
		// Only whether each token exists is logged, never its value.
		Log.d("SyncData","access token present :: "+(accessToken.length()>0));
		Log.d("SyncData","refresh token present :: "+!StringUtils.isNullOrEmpty(refreshToken));

		return headers;
	}

	/**
	 * The older Volley body hooks delegate to the current ones, so both paths send the same type
	 * and bytes.
	 */
	@Override
	public String getPostBodyContentType() {
		return getBodyContentType();
	}

	@Override
	public byte[] getPostBody() throws AuthFailureError {
		// Return parameters in case of POST.
		return getBody();
	}

	@Override
	public String getBodyContentType() {
		String contentType;

		switch (this.mContentType) {
		// JSON gets application/json with no charset parameter; every other code falls back to
		// Volley's form-encoded default.
		case ContentType.JSON:
			contentType = PROTOCOL_CONTENT_TYPE;
			break;
		default:
			contentType = super.getBodyContentType();
			break;
		}
		return contentType;
	}


	protected int mContentType;
	private String mPostData;

	@Override
	public byte[] getBody() throws AuthFailureError {
		byte[] body = null; 
		try {
			switch (this.mContentType) {
			case ContentType.FORM_ENCODED_DATA:
				// Volley encodes the getParams map here and returns null when that map is null or
				// empty, so only the POST-with-map constructor yields a body on this path.
				body =  super.getBody();
				break;
			case ContentType.PLAIN_TEXT:
				body = (mPostData == null) ? null : mPostData.getBytes();
				break;
			case ContentType.JSON:
				body = (mPostData == null) ? null : mPostData.getBytes();
				break;
			}
		} catch (Exception uee) {
			VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mPostData, PROTOCOL_CHARSET);
		}
		return body;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return mParams;
	}

	@Override
	protected Response<Object> parseNetworkResponse(NetworkResponse response) {
		Response result = null;
		try {
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));

			// Tokens in the response headers overwrite the stored ones before the body is parsed,
			// so they are saved even when the body turns out not to be JSON.
			if(response.headers!=null){
				String accessToken = response.headers.get("access_token");
				String refreshToken = response.headers.get("refresh_token");
				if(!StringUtils.isNullOrEmpty(accessToken)){
					AppPreference.putString("access_token", accessToken, mContext);
					Log.d("SynchData","Access Token updated");
				}
				if(!StringUtils.isNullOrEmpty(refreshToken)){
					AppPreference.putString("refresh_token", refreshToken, mContext);
					Log.d("SynchData","Refresh Token updated");
				}
			}		
			// The body must be a JSON object; a top-level array or plain text raises
			// JSONException, which becomes a ParseError for the error listener.
			JSONObject jsonObject = new JSONObject(jsonString);
			result = Response.success(jsonObject,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			result = Response.error(new ParseError(e));
		} catch (JSONException e) {
			e.printStackTrace();
			result = Response.error(new ParseError(e));	
		}
		return result;
	}

	@Override
	protected void deliverResponse(Object response) {
		mListener.onResponse(response);
	}

	@Override
	public void deliverError(VolleyError error) {
		super.deliverError(error);
	}

	@Override
	public void cancel() {
		super.cancel();
	}
}
