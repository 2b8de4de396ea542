/*
 * Callback contract for a request's start, string result and Volley error.
 */
package com.zenrabex.wellbing.network;

import com.android.volley.VolleyError;

public interface VolleyResponseListener {
	
	public void requestStarted();
	public void requestCompleted(String response);
	public void requestErrorResponse(VolleyError error);

}
