/*
 * Rebuilds the reminder alarms of the stored medicines when its broadcast arrives. onReceive
 * records the current time in preferences, reads all medicine rows, then decrypts and parses each
 * into an AddMedicine. For each dose time of a medicine that is not suspended, it computes the
 * next occurrence, clears the snooze state, and cancels and reschedules the alarm through
 * ScheduleManager. Each processed medicine is re-encrypted, flagged unsynced and written back, and
 * a recurring sync is then scheduled. The database helper is obtained lazily through mContext and
 * released in finally, so each broadcast opens and closes it.
 */
package com.zenrabex.wellbing.scheduler.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenrabex.wellbing.crypto.Pbkdf2Encryptor;
import com.zenrabex.wellbing.database.dao.AddMedicineDao;
import com.zenrabex.wellbing.database.db.DatabaseHelper;
import com.zenrabex.wellbing.model.AddMedicine;
import com.zenrabex.wellbing.model.MedicineTakingTime;
import com.zenrabex.wellbing.scheduler.ScheduleManager;
import com.zenrabex.wellbing.utils.AppPreference;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlarmInitReceiver extends BroadcastReceiver {

	private DatabaseHelper databaseHelper;
	private Context mContext;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("MedicineNotification", "onReceive");
		Log.d("MedicineNotification", intent.getAction());
		try {
			mContext = context;
			AppPreference.putLong("current_time", System.currentTimeMillis(), mContext);
			// Creates the table when absent, so queryForAll on a fresh install does not hit a
			// missing table.
			TableUtils.createTableIfNotExists(getHelper().getConnectionSource(),
					AddMedicineDao.class);
			Dao<AddMedicineDao, Long> medicineDao = getHelper().getDao(AddMedicineDao.class);
			List<AddMedicineDao> medicineRows = medicineDao.queryForAll();
			
			if (medicineRows != null && medicineRows.size() > 0) {
				Log.d(AlarmInitReceiver.class.getSimpleName(), "Total ["+medicineRows.size()+"] Med found");
				Gson gson = new Gson();
				Type type = new TypeToken<AddMedicine>(){}.getType();
				AddMedicine medicine = null;
				Pbkdf2Encryptor decryptor = new Pbkdf2Encryptor();
				for (AddMedicineDao medObj: medicineRows) {
					// A row that fails to decrypt, parse or save is logged and skipped, and the
					// remaining rows are still processed.
					try {
					String jsonValue = medObj.getValue();
					jsonValue = decryptor.decrypt(jsonValue, "YOUR_ENCRYPTION_KEY");
					medicine = gson.fromJson(jsonValue,type);
					// A suspended medicine keeps its stored value unchanged and is not cancelled
					// or rescheduled here.
					if (medicine.isSuspended()) {
						Log.d("MedicineNotification", "Suspended Alarm for med ["+medicine.getMedicineName() + "] dont set an alarm, Skip");
						continue;
					}
					// Position of the dose time within this medicine; paired with getLocalMedId,
					// it identifies the alarm to cancel and schedule.
					int index = 0;
					for (MedicineTakingTime takingTime: medicine.getMedicineTakingTimes()) {
						int nowHour, nowMinute,medHour, medMinute;
						Calendar toNotify = Calendar.getInstance();
						toNotify.setTimeInMillis(System.currentTimeMillis());
						nowHour = toNotify.get(Calendar.HOUR_OF_DAY);
						nowMinute = toNotify.get(Calendar.MINUTE);
						medHour = takingTime.getHours();
						medMinute = takingTime.getMin();
						// the dose was rescheduled, use the rescheduled time instead
						if (takingTime.getState() == MedicineTakingTime.RESCHEDULED) {
							toNotify.setTimeInMillis(takingTime.getRescheduledTime());
							medHour = toNotify.get(Calendar.HOUR_OF_DAY);
							medMinute = toNotify.get(Calendar.MINUTE);
							// Only the hour and minute of the rescheduled time are kept; the date
							// goes back to today, so the check below picks today or tomorrow as
							// for a normal dose.
							toNotify.setTimeInMillis(System.currentTimeMillis());
						}
						Log.d("MedicineNotification", "Current Hour ["+nowHour+"] Current Min ["+nowMinute+"]");
						Log.d("MedicineNotification", "Med Hour ["+medHour+"] Med Min ["+medMinute+"]");
						// A time equal to or earlier than now moves to tomorrow. With now at
						// 14:30, a dose at 14:30 or 09:00 is set for tomorrow, while 15:00 stays
						// today.
						if (medHour < nowHour || (medHour == nowHour && medMinute <= nowMinute)) {
							toNotify.add(Calendar.DAY_OF_YEAR, 1);
						} 
						toNotify.set(Calendar.HOUR_OF_DAY, medHour);
						toNotify.set(Calendar.MINUTE, medMinute);
						toNotify.set(Calendar.SECOND, 0);
						toNotify.set(Calendar.MILLISECOND, 0);
						long timeToNotify = toNotify.getTimeInMillis();
						takingTime.setSnoozeCount(0);
						takingTime.setIsSnoozed(false);
						Log.d("MedicineNotification", "New Time ["+ new Date(timeToNotify) +"] for med ["+medicine.getMedicineName() + "]");
						// The existing alarm for this medicine id and index is cancelled before a
						// new one is scheduled with the same pair.
						ScheduleManager.getInstance(context).cancelAlarm(context, medicine.getLocalMedId(), index);
						Log.d("MedicineNotification", "Cancelling alarm for med ["+medicine.getMedicineName() + "] with uri ["+medObj.getId()+"_"+index+"]");
						ScheduleManager.getInstance(context).scheduleMedicine(context, medicine.getMedicineName(), timeToNotify, medicine.getLocalMedId(), index);
						index++;
					}
					// The reset snooze fields are persisted through the re-encrypted JSON that
					// replaces the row's value.
					medObj.setSync(false);
					String json = gson.toJson(medicine);
					Pbkdf2Encryptor encryptor = new Pbkdf2Encryptor();
					json = encryptor.encrypt(json,"YOUR_ENCRYPTION_KEY");
					medObj.setValue(json);
					medicineDao.update(medObj);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			ScheduleManager.getInstance(context).scheduleRecurringSync(context);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Releases the helper on every path, including after an exception.
			onDestroy();
		}

		
		
	}
	
	public void onDestroy() {
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}
	
	/**
	 * Lazily obtains the helper with mContext, which onReceive must set first, and reuses it for
	 * the rest of the broadcast.
	 */
	public DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(mContext,
					DatabaseHelper.class);
		}

		return databaseHelper;
	}

}
