/*
 * Stand-in for CommonsWare's cwac-endless EndlessAdapter: wraps a ListAdapter and, while more
 * data may come, shows a pending row after the wrapped rows. When that row is shown,
 * cacheInBackground() runs off the main thread (an AsyncTask), then appendCachedData() runs on
 * the main thread and the list is refreshed. Loading stops, and the pending row goes away, once
 * cacheInBackground() returns false or throws.
 */
package com.commonsware.cwac.endless;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

public abstract class EndlessAdapter extends BaseAdapter {

    private static final String TAG = "EndlessAdapter";

    private final ListAdapter wrapped;
    private Context context;
    private int pendingResource = -1;
    private View pendingView;
    /** True while the pending row is shown and more data may come. Main thread only. */
    private boolean keepOnAppending;
    /** True while a cacheInBackground() pass runs. Main thread only. */
    private boolean isLoading;

    public EndlessAdapter(ListAdapter wrapped) {
        this(wrapped, true);
    }

    public EndlessAdapter(ListAdapter wrapped, boolean keepOnAppending) {
        this.wrapped = wrapped;
        this.keepOnAppending = keepOnAppending;
        wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    public EndlessAdapter(Context context, ListAdapter wrapped, int pendingResource) {
        this(context, wrapped, pendingResource, true);
    }

    public EndlessAdapter(Context context, ListAdapter wrapped, int pendingResource, boolean keepOnAppending) {
        this(wrapped, keepOnAppending);
        this.context = context;
        this.pendingResource = pendingResource;
    }

    /**
     * Loads more data. Runs on a background thread.
     *
     * @return true if there may be more data after this, false to stop
     */
    protected abstract boolean cacheInBackground() throws Exception;

    /**
     * Adds the data loaded by cacheInBackground() to the wrapped adapter. Runs on the main thread.
     */
    protected abstract void appendCachedData();

    protected ListAdapter getWrappedAdapter() {
        return wrapped;
    }

    protected Context getContext() {
        return context;
    }

    private boolean isPendingRow(int position) {
        return keepOnAppending && position == wrapped.getCount();
    }

    @Override
    public int getCount() {
        return wrapped.getCount() + (keepOnAppending ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return isPendingRow(position) ? null : wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return isPendingRow(position) ? -1 : wrapped.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return isPendingRow(position) ? IGNORE_ITEM_VIEW_TYPE : wrapped.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isPendingRow(position) && wrapped.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!isPendingRow(position)) {
            return wrapped.getView(position, convertView, parent);
        }
        if (pendingView == null) {
            pendingView = getPendingView(parent);
        }
        if (!isLoading) {
            isLoading = true;
            new AppendTask().execute();
        }
        return pendingView;
    }

    private View getPendingView(ViewGroup parent) {
        if (context != null && pendingResource != -1) {
            return LayoutInflater.from(context).inflate(pendingResource, parent, false);
        }
        return new ProgressBar(parent.getContext());
    }

    private class AppendTask extends AsyncTask<Void, Void, Boolean> {

        private Exception failure;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                return cacheInBackground();
            } catch (Exception e) {
                failure = e;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean more) {
            isLoading = false;
            keepOnAppending = more;
            if (failure != null) {
                Log.e(TAG, "Loading more rows failed", failure);
            } else {
                appendCachedData();
            }
            if (!keepOnAppending) {
                pendingView = null;
            }
            notifyDataSetChanged();
        }
    }
}
