/*
 * Shows every stored prescription as a list on screen. onCreate clears a notification and a stored
 * counter, then starts LoadPrescriptionController. That task reads all prescription rows off the
 * main thread into three parallel field lists of date, doctor and image URL. Its onPostExecute
 * then hands the lists to PrescriptionListAdapter on the main thread.
 */
package com.zenrabex.wellbing.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.database.dao.PrescriptionDao;
import com.zenrabex.wellbing.ui.adapter.PrescriptionListAdapter;
import com.zenrabex.wellbing.utils.AppPreference;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.util.ArrayList;
import java.util.List;

public class ReportsActivity extends BaseActivity {

	ListView mPrescriptionList;

	/**
	 * Parallel lists: index i of each list comes from the same database row, so they are always
	 * appended together and keep equal lengths.
	 */
	List<String> prescriptionImages = new ArrayList<String>();
	List<String> prescriptionDates = new ArrayList<String>();
	List<String> prescriptionDoctors = new ArrayList<String>();
	String notificationService = Context.NOTIFICATION_SERVICE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_activity_layout);
		initActionBar();
		setActionBarTitle("");
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(notificationService);
		// Each time the screen is created, the notification posted under id 2 is removed and 0 is
		// stored under "presmsgs".
		mNotificationManager.cancel(2);
		AppPreference.putInt("presmsgs", 0, this);
		mPrescriptionList = (ListView) findViewById(R.id.prescription_list);
		new LoadPrescriptionController(this).execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return true;
	}

	private class LoadPrescriptionController extends
			AsyncTask<Void, Void, Boolean> {

		private LoadPrescriptionController(Context context) {

		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// If the query throws part way, the lists keep what was already appended, and
			// onPostExecute still builds the adapter from them.
			try {
				TableUtils.createTableIfNotExists(getHelper()
						.getConnectionSource(), PrescriptionDao.class);
				Dao<PrescriptionDao, Long> presDao = getHelper().getDao(
						PrescriptionDao.class);

				List<PrescriptionDao> presDaoList = presDao.queryForAll();

				if (presDaoList != null) {
					for (PrescriptionDao p : presDaoList) {
						prescriptionDates.add(p.getDate());
						prescriptionDoctors.add(p.getDoctor());
						prescriptionImages.add(p.getImgurl());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The result is always null, and onPostExecute does not use it.
			return null;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			mPrescriptionList.setAdapter(new PrescriptionListAdapter(
					ReportsActivity.this, prescriptionDates, prescriptionImages,
					prescriptionDoctors));
			Log.v("plist", Integer.toString(prescriptionDates.size()));

		}
	}

}
