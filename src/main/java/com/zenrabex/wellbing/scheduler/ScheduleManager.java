package com.zenrabex.wellbing.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.zenrabex.wellbing.model.AddMedicine;
import com.zenrabex.wellbing.model.MedicineTakingTime;
import com.zenrabex.wellbing.scheduler.reciever.HealthTipExpiryReciever;
import com.zenrabex.wellbing.scheduler.reciever.MedicineTimerAlarmReciever;
import com.zenrabex.wellbing.scheduler.service.RecurringSynch;
import com.zenrabex.wellbing.utils.DateTimeUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ScheduleManager {

    /**
     * Action shared by every medicine alarm intent; PendingIntent matching uses it together with
     * the data URI, so scheduling, snoozing, rescheduling and cancelling must all set it.
     */
    public static final String ALARM_ACTION = "com.android.wellbing.MED_ALERT_ACTION1";
    private AlarmManager mAlarmManager;
    /**
     * Process-wide instance created on the first getInstance call.
     */
    private static ScheduleManager mScheduler = null;

    private ScheduleManager(Context context)
    {
        this.mAlarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the context passed on
     * later calls is ignored.
     */
    public synchronized static ScheduleManager getInstance(Context context){
        if(mScheduler!=null){
            return mScheduler;
        } 
        mScheduler = new ScheduleManager(context);
        return mScheduler;
    }

    public void scheduleRecurringSync(Context context){
    	Log.d(getClass().getSimpleName(), "Schedule Recurring Sync");
        cancelRecurringSync(context);
        Intent synchEvent = new Intent(context, RecurringSynch.class);
        // Extras take no part in PendingIntent matching, so cancelRecurringSync finds this intent
        // by its component and request code 0.
        synchEvent.putExtra("check_for_synch", false);
        PendingIntent display = PendingIntent.getService(
                context, 0, synchEvent, 0);

        // The value DateTimeUtils returns is handed to AlarmManager as the RTC_WAKEUP trigger
        // time, and the sync then repeats every 12 hours (INTERVAL_HALF_DAY).
        long msToStart = DateTimeUtils.getMsTillHourFromCurrentTime(4);
         /* Set the alarm to start at approximately 04:00 a.m. */

        this.mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,msToStart,
                AlarmManager.INTERVAL_HALF_DAY,display);
    }

    /**
     * Builds a PendingIntent equal to the one scheduleRecurringSync registers and cancels it; with
     * nothing scheduled, flags 0 create that PendingIntent and it is cancelled at once.
     */
    public void cancelRecurringSync(Context context){
    	Log.d(getClass().getSimpleName(), "Cancel Recurring Sync");
        Intent synchEvent = new Intent(context, RecurringSynch.class);
        synchEvent.putExtra("check_for_synch", false);
        PendingIntent display = PendingIntent.getService(
                context, 0, synchEvent, 0);
        display.cancel();
    }
    
    public void cancelHealtTip(Context context){
    	Log.d(getClass().getSimpleName(), "Cancel HealthTip Sync");
        Intent alarmIntent = new Intent(context, HealthTipExpiryReciever.class);
		alarmIntent.setData(Uri.parse("custom://"+1));
		alarmIntent.setAction(""+1);
        PendingIntent display = PendingIntent.getBroadcast(
                context, 0, alarmIntent, 0);
        display.cancel();
    }

    /**
     * Register a time to fetch Healt Tip
     */
    public void scheduleHealthTipFetcher(Context context, int healthTipId, long timeToCall) {
    	
    	// timeToCall is only logged; the trigger time is computed below.
    	Log.d("ScheduleManager", "Scheduling Health Tip Fetcher for ["+timeToCall+"]");
    	
    	// Cancel The Exting HealthTip Tip
    	cancelHealtTip(context);
    	
    	Calendar calEnd = new GregorianCalendar();
		calEnd.setTime(new Date());
		// Moves to tomorrow; on the last day of the year the lenient GregorianCalendar rolls the
		// out-of-range day into January of the next year.
		calEnd.set(Calendar.DAY_OF_YEAR, calEnd.get(Calendar.DAY_OF_YEAR)+1);
		calEnd.set(Calendar.HOUR_OF_DAY, 2);
		calEnd.set(Calendar.MINUTE, 0);
		calEnd.set(Calendar.SECOND, 0);
		calEnd.set(Calendar.MILLISECOND, 0);
		long firstTrigger = calEnd.getTimeInMillis();
		// Adds a random 0 to 14,400,000 ms (up to four hours), so the first trigger lands between
		// 02:00 and 06:00 tomorrow. For example, Math.random() of 0.5 adds 7,200,000 ms and gives
		// 04:00. The largest value fits in an int, so the cast loses nothing.
		firstTrigger = firstTrigger+(int) (Math.random() * 14400001);
		
        Intent alarmIntent = new Intent(context, HealthTipExpiryReciever.class);
		// The id goes into both the data and the action, so fetchers for different ids are
		// distinct PendingIntents even though all use request code 0.
		alarmIntent.setData(Uri.parse("custom://"+healthTipId));
		alarmIntent.setAction(""+healthTipId);
			
        PendingIntent displayIntent = PendingIntent
                .getBroadcast(context, 0, alarmIntent, 0);
        // Repeats every 24 hours after the randomized first trigger.
        mAlarmManager.setRepeating(
                AlarmManager.RTC_WAKEUP,
                firstTrigger,
                AlarmManager.INTERVAL_DAY, displayIntent
        );
    }
    
    
    /**
	 * Cancel scheduled alarm
	 */
	public void cancelAlarm(Context context,long medId,  int timeIdx){
		
		// Component, action, data and request code must match scheduleMedicine for the cancel to find
		// the alarm.
		Intent alarmIntent = new Intent(context, MedicineTimerAlarmReciever.class);
		alarmIntent.setAction(ALARM_ACTION);
		alarmIntent.setData(Uri.parse("custom://"+medId+"/"+timeIdx));
        // The request code is timeIdx+medId cast to int: medId 12 with timeIdx 2 gives 14, and so
        // does medId 13 with timeIdx 1, but the data URI still keeps the two alarms apart.
        PendingIntent displayIntent = PendingIntent
                .getBroadcast(context, (int)(timeIdx+medId), alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        ScheduleManager.getInstance(context).mAlarmManager.cancel(displayIntent);
        Log.d("MedicineNotification" , "Cancel Hash ["+displayIntent.hashCode()+"]");
        displayIntent.cancel();
        mAlarmManager.cancel(displayIntent);
	}
	
	
	/**
	 * Sets a one-shot alarm for one dose slot of one medicine; the extras carry the name, id, slot
	 * index, snooze flag and due time to MedicineTimerAlarmReciever.
	 */
	public void scheduleMedicine(Context context, String med,long timeToCall, long medId,  int timeIdx){

		Log.d("MedicineNotification", "Scheduling Medicine["+med+"] For index ["+timeIdx+"] Schdeuled for ["+new Date(timeToCall).toString()+"]");
		
		Intent alarmIntent = new Intent(context, MedicineTimerAlarmReciever.class);
		alarmIntent.setAction(ALARM_ACTION);
		alarmIntent.putExtra("med", med);
		alarmIntent.putExtra("med_id", medId);
		alarmIntent.putExtra("time_idx", timeIdx);
		alarmIntent.putExtra("is_snooze_alarm", false);
		alarmIntent.putExtra("scheduled_time", timeToCall);
		alarmIntent.setData(Uri.parse("custom://"+medId+"/"+timeIdx));

		// FLAG_UPDATE_CURRENT puts these extras on any existing PendingIntent for the same medId
		// and timeIdx, and set with an equal PendingIntent replaces the earlier alarm, so calling
		// this again moves the alarm instead of adding one.
		PendingIntent displayIntent = PendingIntent.getBroadcast(context,    
				(int)(timeIdx+medId), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Log.d("MedicineNotification", "Schedule Hash ["+displayIntent.hashCode()+"]");
		// Set the alarm to start at approximately  time calculated.    
		mAlarmManager.set(AlarmManager.RTC_WAKEUP,timeToCall,displayIntent);
	}
	
	/**
	 * Records the snooze on the passed AddMedicine in memory only: it flags the taking time at
	 * timeIdx and raises its snooze count by one, then sets a one-shot alarm at timeToCall.
	 * timeIdx must be a valid index into the taking-time list, or get throws.
	 */
	public void createSnoozeNotifAlarm(Context context, long medId,long timeToCall,int timeIdx, AddMedicine med ){
		String medName = med.getMedicineName();
		MedicineTakingTime takingTime = med.getMedicineTakingTimes().get(timeIdx);
		takingTime.setIsSnoozed(true);
		takingTime.setSnoozeCount(takingTime.getSnoozeCount()+1);
		// Removing and then adding at the same index puts the updated object back in its original
		// position, so the list size does not change.
		med.getMedicineTakingTimes().remove(timeIdx);
		med.getMedicineTakingTimes().add(timeIdx, takingTime);
		
		Intent alarmIntent = new Intent(context, MedicineTimerAlarmReciever.class);
		alarmIntent.setAction(ALARM_ACTION);
		alarmIntent.putExtra("med", medName);
		alarmIntent.putExtra("med_id", medId);
		alarmIntent.putExtra("time_idx", timeIdx);
		// Send the original scheduled times so that the alarm can be rescheduled
		alarmIntent.putExtra("scheduled_time", timeToCall);
		alarmIntent.putExtra("is_snooze_alarm", true);
		alarmIntent.setData(Uri.parse("custom://"+medId+"/"+timeIdx));

		// FLAG_CANCEL_CURRENT drops the existing PendingIntent for this medId and timeIdx and
		// builds a new one that carries is_snooze_alarm true.
		PendingIntent displayIntent = PendingIntent.getBroadcast(context,    
				(int)(timeIdx+medId), alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		// Set the alarm to start at approximately  time calculated. 
		mAlarmManager.set(AlarmManager.RTC_WAKEUP,timeToCall,displayIntent);
	}
	
	
	
	/**
	 * Reschedules a Medicine Alarm 
	 */
	
	public void rescheduleMedicineAlarm(Context context,Intent alarmIntent, 
			long timeToCall,int timeIdx,long medId ){		

		// Reuses the fired intent's extras, addressed as scheduleMedicine addresses it
		// (MedicineTimerAlarmReciever, ALARM_ACTION, data) so the request code and match stay the same.
		// Only the snooze flag is cleared.
		alarmIntent.setClass(context, MedicineTimerAlarmReciever.class);
		alarmIntent.setAction(ALARM_ACTION);
		alarmIntent.setData(Uri.parse("custom://"+medId+"/"+timeIdx));
		alarmIntent.putExtra("is_snooze_alarm", false);
		// Send the original scheduled times so that the alarm can be rescheduled
		alarmIntent.putExtra("scheduled_time", timeToCall);

		// FLAG_UPDATE_CURRENT writes the reused extras, including the new scheduled_time, into the
		// live PendingIntent, and set replaces the alarm it held.
		PendingIntent displayIntent = PendingIntent.getBroadcast(context,    
				(int)(timeIdx+medId), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Log.d("MedicineNotification", "Resch Hash ["+displayIntent.hashCode()+"]");
		// Set the alarm to start at approximately  new time. 
		mAlarmManager.set(AlarmManager.RTC_WAKEUP,timeToCall,displayIntent);
	}
}
