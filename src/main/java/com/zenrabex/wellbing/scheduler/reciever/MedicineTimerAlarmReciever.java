/*
 * Forwards a medicine alarm broadcast to MedicineNotificationService, copying the action and the
 * alarm extras. The service is started through startWakefulService, which holds a wake lock until
 * completeWakefulIntent is called for that intent.
 */
package com.zenrabex.wellbing.scheduler.reciever;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.zenrabex.wellbing.scheduler.service.MedicineNotificationService;

public class MedicineTimerAlarmReciever extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("MedicineNotification", "Received Broadcast Time To Notify For Med "
				+ "[" + intent.getStringExtra("med") + "]" + " ttn "
				+ "[" + intent.getLongExtra("ttn", 0) + "]");

		Intent serviceIntent = new Intent(context, MedicineNotificationService.class);
		serviceIntent.setAction(intent.getAction());
		// Missing extras are filled with defaults, so the service receives every key: med_id 0,
		// last_time, ttn and scheduled_time -1, notify_count 1, time_idx 0, is_snooze_alarm false.
		serviceIntent.putExtra("med_id",
				intent.getLongExtra("med_id", 0l));
		serviceIntent.putExtra("med", intent.getStringExtra("med"));
		serviceIntent.putExtra("last_time",
				intent.getLongExtra("last_time", -1l));
		serviceIntent.putExtra("ttn", intent.getLongExtra("ttn", -1));
		serviceIntent.putExtra("notify_count",
				intent.getIntExtra("notify_count", 1));
		serviceIntent.putExtra("time_idx", intent.getIntExtra("time_idx", 0));
		serviceIntent.putExtra("scheduled_time", intent.getLongExtra("scheduled_time", -1));
		serviceIntent.putExtra("is_snooze_alarm", intent.getBooleanExtra("is_snooze_alarm", false));
		startWakefulService(context, serviceIntent);
	}

}
