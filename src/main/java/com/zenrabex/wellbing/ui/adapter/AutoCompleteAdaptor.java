/*
 * Supplies medicine-name suggestions to a text field's drop-down by querying a remote search
 * endpoint. Filtering runs on the Filter's worker thread: performFiltering calls findMed, which
 * queues a Volley request and blocks on mWaitObject until onResponse or onErrorResponse notifies
 * it. onResponse refills resultList with each entry's "medicine" string. That same list object is
 * returned as the filter result and is read directly by getCount and getView. The fixed part of
 * the query string is built once and cached in a static field shared by all instances.
 */
package com.zenrabex.wellbing.ui.adapter;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.network.VolleyRequest;
import com.zenrabex.wellbing.network.VolleySingleton;
import com.zenrabex.wellbing.utils.DeviceUUIDFactory;
import com.zenrabex.wellbing.utils.Devices;
import com.zenrabex.wellbing.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoCompleteAdaptor extends BaseAdapter implements Filterable, Response.ErrorListener,
        Response.Listener<Object> {
    private Context mContext;
    private List<String> resultList = new ArrayList<>();
    private Object mWaitObject = new Object();
    private static final int MAX_RESULTS = 10;
    /**
     * Empty means the shared query prefix has not been built; after the first request it holds the
     * prefix for every later search by any instance.
     */
    private static String GET_STATIC_PARAM = "";

    public AutoCompleteAdaptor(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public String getItem(int index) {
        return resultList.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, and only its text is replaced.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.med_search_row, parent, false);
        }
        TextView tvValue = ((TextView) convertView.findViewById(R.id.txt_how));
        tvValue.setText(getItem(position));
        return convertView;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint returns empty results with count 0, so publishResults
                // invalidates the list.
                if (constraint != null) {
                    // Queries the search API and blocks until the response has filled resultList
                    findMed(mContext, constraint.toString());
                    // Assign the data to the FilterResults
                    filterResults.values = resultList;
                    filterResults.count = resultList.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Any result refreshes the drop-down. An empty one invalidates it instead, which
                // tells the list view its data no longer applies.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }

    private void findMed(Context context, String searchTerm) {
        // The request is sent while holding the lock, so the reply cannot notify before the wait.
        synchronized (mWaitObject) {
            try {
                buildGetRequest(searchTerm);
                // An interrupt ends the wait early, and the filter then reports whatever
                // resultList holds at that moment.
                mWaitObject.wait();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void buildGetRequest(String searchTerm) throws UnsupportedEncodingException {
        StringBuffer buffer = new StringBuffer();
        if (GET_STATIC_PARAM.equalsIgnoreCase("")) {
            String timeZone = Utils.getCurrentTimezoneOffset();
            String info = "lang=EN";
            buffer.append(info + "&");
            // The region is always "IN" and the language always "EN", whatever the device locale.
            info = "region=" + URLEncoder.encode("IN", "UTF-8"); // Country Code
            buffer.append(info + "&");
            DeviceUUIDFactory uuidFactory = new DeviceUUIDFactory(mContext);
            info = "DEVICE-UUID=" + URLEncoder.encode(uuidFactory.getDeviceUuid().toString(), "UTF-8");
            buffer.append(info + "&");
            info = "wellbeingappid=YOUR_APP_ID";
            buffer.append(info + "&");
            info = "devicemodel=" + URLEncoder.encode(Devices.getDeviceName(), "UTF-8");
            buffer.append(info + "&");
            // This piece carries its own trailing "&", so it is appended without one.
            info = "osversion=" + URLEncoder.encode(android.os.Build.VERSION.RELEASE, "UTF-8") + "&";
            buffer.append(info);
            buffer.append("timeZone=" + URLEncoder.encode(timeZone, "UTF-8") + "&");
            buffer.append("wellbeingauthcode=" + URLEncoder.encode("YOUR_AUTH_CODE", "UTF-8") + "&");
            buffer.append("wellbeingappkey=YOUR_APP_KEY&");

            // The cached prefix ends with "&", so later calls only append "name=". For a search
            // "met form", URLEncoder gives "name=met+form".
            GET_STATIC_PARAM = buffer.toString();
        } else {
            buffer.append(GET_STATIC_PARAM);
        }

        buffer.append("name=" + URLEncoder.encode(searchTerm, "UTF-8"));

        buildRequest(buffer.toString());
    }

    public void buildRequest(final String body) {
        try {
            // Every parameter travels in the URL's query string, even though the request uses the
            // POST method.
            String url = "https://api.service.example/v1/search-drugs/?" + body;
            Log.d("MedSearch", url);

            VolleyRequest request = new VolleyRequest(url, Request.Method.POST, this, this, mContext);
            VolleySingleton.getInstance(mContext).addToRequestQueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // An error still wakes the waiting filter thread, which then returns resultList as the
        // previous response left it.
        Log.d("MedSearch", "Got error Response");
        synchronized (mWaitObject) {
            mWaitObject.notify();
        }
    }

    @Override
    public void onResponse(Object response) {
        Log.d("MedSearch", "Got Response");
        // A reply without matches leaves no suggestions from the previous search.
        if (resultList != null) {
            resultList.clear();
        }
        if (response != null) {
            // The reply must be a JSON object whose "data" array holds objects; optString gives ""
            // for an entry without "medicine", and that empty string is still added.
            JSONArray array = ((JSONObject) response).optJSONArray("data");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    resultList.add(obj.optString("medicine"));
                }
            }
        }

        // The list is refilled before notify, so the woken filter thread sees the full result.
        synchronized (mWaitObject) {
            mWaitObject.notify();
        }
    }
}
