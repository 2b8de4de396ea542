/*
 * Handles one medicine alarm at a time. It loads the medicine row by id, decrypts its JSON into an
 * AddMedicine and checks whether the dose at the given time index is still due. If it is due, it
 * posts a notification and arms a snooze alarm, or else moves the alarm to the same time tomorrow.
 * It then re-encrypts and saves the record with sync set to false. The helpers read their inputs
 * from the intent kept in mIntent, so they only work inside onHandleIntent. The database helper is
 * acquired lazily and released in onDestroy, and the wake lock is released at the end of every
 * handled intent that reaches the final line.
 */
package com.zenrabex.wellbing.scheduler.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.constants.AppConstants;
import com.zenrabex.wellbing.crypto.Pbkdf2Encryptor;
import com.zenrabex.wellbing.database.dao.AddMedicineDao;
import com.zenrabex.wellbing.database.dao.MedDosageStateDao;
import com.zenrabex.wellbing.database.db.DatabaseHelper;
import com.zenrabex.wellbing.model.AddMedicine;
import com.zenrabex.wellbing.model.MedicineTakingTime;
import com.zenrabex.wellbing.scheduler.ScheduleManager;
import com.zenrabex.wellbing.scheduler.reciever.MedicineTimerAlarmReciever;
import com.zenrabex.wellbing.ui.MedicineNotificationActivity;
import com.zenrabex.wellbing.utils.AppPreference;
import com.zenrabex.wellbing.utils.DateTimeUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Runs on the IntentService worker thread, so intents are handled one after another, and mIntent
 * is overwritten for each one.
 */
public class MedicineNotificationService extends IntentService {

    public static final String TAG = "MedicineNotification";
    public static final String TAG1 = "MedDosage";
    /**
     * These are millisecond units. DAY is 86,400,000, which still fits in an int.
     */
    private static final int SECOND = 1000;
    private static final int MINUTE = 60 * SECOND;
    private static final int HOUR = 60 * MINUTE;
    private static final int DAY = 24 * HOUR;

    /**
     * Stays null until the first database use, and returns to null once released in onDestroy.
     */
    private DatabaseHelper databaseHelper;
    /**
     * Holds the intent now being handled. The snooze, reschedule and validity helpers read med_id,
     * time_idx, scheduled_time and is_snooze_alarm from it rather than taking parameters.
     */
    private Intent mIntent;

    public MedicineNotificationService(String name) {
        super(name);
    }

    /**
     * No-argument constructor used when the system creates the service. The name labels the worker
     * thread.
     */
    public MedicineNotificationService() {
        super("MedicineNotificationService");
    }

    /**
     * The null check keeps this to one OpenHelperManager.getHelper call per service instance,
     * paired with the single releaseHelper in onDestroy.
     */
    public DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases only a helper that was acquired, which keeps the helper's reference count
        // balanced.
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Must be stored before any helper runs, because each helper reads its extras from this
        // field.
        mIntent = intent;
        // Missing extras default to id 0, index 0 and scheduled time -1.
        long medId = intent.getLongExtra("med_id", 0);
        String medName = intent.getStringExtra("med");
        int index = intent.getIntExtra("time_idx", 0);
        long schTime = mIntent.getLongExtra("scheduled_time", -1);
        Log.d(TAG, "Notify for med id [" + medId + "] with name [" + medName + "] mdkt index [" + index + "] with time " +
                "[" + new Date(schTime).toString() + "]");
        try {
            // Creates the table if needed so the lookup does not fail on a fresh database. A
            // missing row gives null and goes to the else branch.
            TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), AddMedicineDao.class);
            Dao<AddMedicineDao, Long> medicineDao = getHelper().getDao(AddMedicineDao.class);
            AddMedicineDao dao = medicineDao.queryForId(medId);
            if (dao != null && dao.getValue() != null) {
                Type type = new TypeToken<AddMedicine>() {
                }.getType();
                Gson gson = new Gson();
                String jsonValue = dao.getValue();

                Pbkdf2Encryptor encryptor = new Pbkdf2Encryptor();
                // The stored value is encrypted JSON. It is decrypted here before Gson parses it
                // and encrypted again with the same key before the update below.
                jsonValue = encryptor.decrypt(jsonValue, "YOUR_ENCRYPTION_KEY");
                AddMedicine medicine = gson.fromJson(jsonValue, type);

                // Note/info :
                // 1. Any incoming alarm is 1st checked at the background for :
                // a) If the time is already past the current time, if so skip it right away
                if (!checkMedDateAndTimeValidity(medicine, intent.getIntExtra("time_idx", 0))) {
                    Log.d(TAG, "Skip, Past Item, Already Scheduled");
                    // This item is either already taken care of or
                    // Alarm is already scheduled for the next day, so skip it
                    ScheduleManager.getInstance(this).cancelAlarm(this, medicine.getLocalMedId(), index);
                    // Cancels this index's alarm, then arms the same dose time for tomorrow with
                    // the snooze state reset on the returned object.
                    medicine = reschedule(medicine);
                } else {
                    // sendNoti changes medicine in place (snooze resets through reschedule,
                    // suspension through the term check) and sets lastUsed on the row, so its
                    // return value is not needed before saving.
                    sendNoti(dao, medicine, index);
                }
                // Marks the record as unsynced because it is rewritten below, whichever branch
                // ran.
                dao.setSync(false);

                String json = gson.toJson(medicine);

                json = encryptor.encrypt(json, "YOUR_ENCRYPTION_KEY");

                dao.setValue(json);

                // Persists the snooze resets, the suspension flag and the lastUsed change made
                // during the checks.
                medicineDao.update(dao);

                Log.d(TAG, "medicine Json " + json);

            } else {
                Log.d(TAG, "Dao is NULL, Neither Notify nor reschdule");
            }
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }

        // Releases the wake lock the receiver holds for this intent so the device may sleep again.
        // It runs after both the normal path and the SQLException path.
        MedicineTimerAlarmReciever.completeWakefulIntent(intent);
    }

    // Note/info : Same dosage time on the next day
    private long getNextDayTime(MedicineTakingTime takingTime) {
        // Counts from now, not from the scheduled time. A dose at 08:30 handled at 23:50 on the
        // 5th gives 08:30 on the 6th; handled at 00:10 on the 6th it gives 08:30 on the 7th.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        // Adding to DAY_OF_YEAR rolls over month and year ends, so 31 Dec becomes 1 Jan.
        c.add(Calendar.DAY_OF_YEAR, 1);
        c.set(Calendar.HOUR_OF_DAY, takingTime.getHours());
        c.set(Calendar.MINUTE, takingTime.getMin());
        // Zeroing seconds and milliseconds makes the alarm fire exactly on the minute.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        return c.getTimeInMillis();
    }

    private boolean setSnoozeNotif(AddMedicine medicine) {

        // Returns true while the snooze count is below max_reminder (default 3) and snooze_time
        // is above 0, so a snooze alarm is armed. False tells the caller to move the dosage to
        // tomorrow.
        boolean isSnoozeVal = false;
        // An index past the end of the dosage list returns false. sendNoti then calls reschedule,
        // which also logs and changes nothing for that index.
        int idx = mIntent.getIntExtra("time_idx", 0);
        if (idx >= medicine.getMedicineTakingTimes().size()) {
            Log.d(TAG1, "Dosage Time not found");
        } else {

            MedicineTakingTime takingTime = medicine.getMedicineTakingTimes().get(idx);

            int maxReminders = AppPreference.getInt("max_reminder", 3, this);
            // No counter is changed in this method. The comparison uses whatever snooze count is
            // stored on the dosage.
            if (takingTime.getSnoozeCount() < maxReminders) {
                // The delay defaults to one minute (60,000 ms). A stored value of 0 or less
                // disables snoozing, so the dose moves to tomorrow.
                long snoozeTime = AppPreference.getLong("snooze_time", 1 * MINUTE, this);
                if (snoozeTime > 0) {
                    long currentTimeToNotify = System.currentTimeMillis();
                    // The delay is measured from now, so with the default, an alert handled at
                    // 09:00:20 arms the next one for 09:01:20.
                    currentTimeToNotify = currentTimeToNotify + snoozeTime;

                    // Note/info : We are setting alarm time for snooze
                    Log.d(TAG, "Next Snooze is @ [" + new Date(currentTimeToNotify) + "] for med [" +
                            mIntent.getStringExtra("med") + "]");
                    ScheduleManager.getInstance(this).createSnoozeNotifAlarm(this, mIntent.getLongExtra("med_id", 0),
                            currentTimeToNotify, idx, medicine);
                    isSnoozeVal = true;
                }
            } else {
                Log.d(TAG, "Max Snooze reached");
            }
        }
        return isSnoozeVal;
    }

    // Note/info : Reset snoozing and set the alarm for this dosage time on the next day
    private AddMedicine reschedule(AddMedicine medicine) {
        // Edits the object passed in and returns that same object, so callers that ignore the
        // return value still see the changes.
        int index = mIntent.getIntExtra("time_idx", 0);
        if (index >= medicine.getMedicineTakingTimes().size()) {
            Log.d(TAG1, "Dosage Time not found");
        } else {
            MedicineTakingTime takingTime = medicine.getMedicineTakingTimes().get(index);

            long timeToCall = getNextDayTime(takingTime);

            // Clears the snooze state so that tomorrow's first alert starts a new round of up to
            // max_reminder snoozes.
            takingTime.setIsSnoozed(false);
            takingTime.setSnoozeCount(0);

            Log.d(TAG, "Snoozing Done, now set Alarm for Next Day [" + new Date(timeToCall) + "] for med [" +
                    medicine.getMedicineName() + "]");
            // Hands over the current intent, the next-day time, the index and the local medicine
            // id; together these identify which dose alarm is replaced.
            ScheduleManager.getInstance(this).rescheduleMedicineAlarm(this, mIntent, timeToCall, index,
                    medicine.getLocalMedId());

            // Removes the entry and inserts it again at its original position, so the list order
            // is kept.
            medicine.getMedicineTakingTimes().remove(takingTime);
            medicine.getMedicineTakingTimes().add(index, takingTime);
        }
        return medicine;
    }

    /**
     * Returns the medicine only when reschedule ran on it here, otherwise null.
     */
    private AddMedicine sendNoti(AddMedicineDao medicineDao, AddMedicine medicine, int index) {
        // Note/info :
        // b) The alarm is scheduled for the user selected day (Single, Multi, All Day and All Alternative)
        if (!isNotificationAllowed(medicine, medicineDao, index)) {
            // Note/info :
            // Medicine has not started yet, so reschedule for tomorrow
            if (medicine.getStartDate() > System.currentTimeMillis()) {
                // Only a start date in the future leads to rescheduling here. Other refusals
                // return null after any rescheduling or suspension done inside the checks.
                Log.d(TAG, "Not Scheduled for Today, Reschedule it for Tomorrow");
                return reschedule(medicine);
            }
            return null;
        }

        // Falls back to -1 when the extra is absent, and that value is passed to the activity
        // unchanged.
        long schTime = mIntent.getLongExtra("scheduled_time", -1);
        notifyUser(medicineDao.getId(), schTime, index, "Time to take " + medicine.getMedicineName(),
                medicine.getMedicineName() + " Due, Click for details", "Take your meds");
        // Set on the row, which onHandleIntent saves afterwards.
        medicineDao.setLastUsed(System.currentTimeMillis());
        // The notification has already been shown. False means the snooze limit was reached or
        // snoozing is off, so the next alert is tomorrow's.
        if (!setSnoozeNotif(medicine)) {
            return reschedule(medicine);
        }
        return null;
    }

    private boolean checkMedState(AddMedicine medicine, int index) {
        boolean state = false;
        // Note/info :
        // a) If the user has already atleast taken/skiped the medicine somethime during the day
        // then we need to put the alarm for the next day.
        if (index >= medicine.getMedicineTakingTimes().size()) {
            // An out-of-range index returns false without rescheduling.
            Log.d(TAG1, "Dosage Time not found");
        } else {
            MedicineTakingTime medicineTakingTime = medicine.getMedicineTakingTimes().get(index);
            // TAKEN and SKIPPED count as done for the day. Any other state, including RESCHEDULED,
            // allows a notification.
            if (medicineTakingTime.getState() != MedicineTakingTime.TAKEN
                    && medicineTakingTime.getState() != MedicineTakingTime.SKIPPED) {
                state = true;
            } else {
                Log.d(TAG, "Skip showing notification for Medicine [" + medicine.getMedicineName() + "] Taken or Skipped");
                // Side effect: the dose is moved to tomorrow here, while false is returned to
                // isNotificationAllowed.
                reschedule(medicine);
            }
        }

        return state;
    }

    /**
     * Runs its checks in order: login and reminder preferences, dose state, term validity, then
     * day of schedule. Each check runs only if the earlier ones pass, and the last three may
     * reschedule or suspend as they go.
     */
    private boolean isNotificationAllowed(AddMedicine medicine, AddMedicineDao medicineDao, int index) {
        boolean sendNoty = false;
        // Both preferences default to false, so a device that never stored them gets no reminders.
        // No rescheduling happens on this path.
        if (!AppPreference.getBoolean("isLogged", false, this) ||
                !AppPreference.getBoolean("reminder_for_med", false, this)) {
            Log.e(TAG, "User Not LoggedIn or Reminder Setting off, Skip Noty");
        } else if (checkMedState(medicine, index)) {
            if (checkMedicineTermValidity(medicine)) {
                if (checkIsCorrectDayToNotify(medicine, medicineDao)) {
                    sendNoty = true;
                } else {
                    Log.e(TAG, "Not A Valid Day for Noti, Skip Noty");
                }
            }
        }
        return sendNoty;
    }

    private boolean checkMedicineTermValidity(AddMedicine medicine) {
        boolean sendNoty = false;
        // c) If the medicine is suspended, not yet started or past its number of days
        if (medicine.isSuspended()) {
            Log.e(TAG, "Med Suspended [" + medicine.isSuspended() + "], Skip Noty");
        } else if (medicine.getStartDate() > System.currentTimeMillis()) {
            Log.d(TAG, "Med [" + medicine.getMedicineName() + "] is not yet scheduled to start.");
        } else if (medicine.getNoOfDays() == -1) {
            sendNoty = true;
        } else {
            int numOfDays = medicine.getNoOfDays();
            // Counts whole 24-hour periods since the start, truncated. With noOfDays 5, a start
            // 4.9 days ago gives day 4 and passes, while exactly 5.0 days gives day 5 and
            // suspends.
            int days = (int)((System.currentTimeMillis() - medicine.getStartDate()) / DAY);

            // Note/info : So we have exceeded the total  days for which medicted should be consumed
            if (days >= numOfDays) {
                Log.e(TAG, "Med Term Expired Time  Med Term Days [" + medicine.getNoOfDays() + "] Today is [" + days + "] day, Skip Noty");
                // The suspension is saved by onHandleIntent, and later alarms then stop at the
                // first check in this method.
                medicine.setSuspended(true);
            } else {
                sendNoty = true;
            }
        }
        return sendNoty;
    }

    /**
     * Compares only the parity of local day numbers. With a start of day 40, day 42 is due and
     * day 41 is not.
     */
    private boolean isAlternate(int startDay, int currentDay) {
        boolean isStartEven = (startDay % 2 == 0);
        boolean isToDayEven = (currentDay % 2 == 0);
        if (isStartEven) {
            // Start day was even, so even days are due
            if (isToDayEven) {
                return true;
            }
        } else {
            // Start day was odd, so odd days are due
            if (!isToDayEven) {
                return true;
            }
        }
        return false;
    }

    // Counts whole local days since the epoch, so the count keeps running across year ends.
    private static int getLocalDayNumber(Calendar c) {
        // Adding the zone and DST offsets moves UTC milliseconds to local wall time before
        // dividing, so the day number changes at local midnight. At UTC+5:30, 20:00 UTC is 01:30
        // local and already counts as the next day.
        long localMs = c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
        return (int) (localMs / DAY);
    }

    /**
     * Matches the schedule type against enum ordinals, so reordering StartMedicineType changes
     * which branch matches. Any other value reschedules and returns false.
     */
    private boolean checkIsCorrectDayToNotify(AddMedicine medicine, AddMedicineDao medicineRow) {
        boolean sendNoty = false;
        int startMedicineType = medicine.getStartMedicineType();
        // The alternate-day and every-N-days checks use the row's start date, not the decrypted
        // medicine's.
        long startDate = medicineRow.getStartDate();

        if (startMedicineType == AppConstants.StartMedicineType.DAILY.ordinal()) {
            sendNoty = true;
        } else if (startMedicineType == AppConstants.StartMedicineType.FIXED_DAYS.ordinal()) {// Send Noty
            ArrayList<Integer> dayList = medicine.getFixedDays();

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so fixed days match
            // only if they are stored in that numbering.
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            // The int is boxed, so indexOf compares by value.
            int index = dayList.indexOf(day);
            if (index == -1) {
                Log.d(TAG, "Med [" + medicine.getMedicineName() + "] Not your day today, skip noty");
                reschedule(medicine);
            } else {
                sendNoty = true;
            }
        } else if (startMedicineType == AppConstants.StartMedicineType.ALTERNATE_DAY.ordinal()) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(medicineRow.getStartDate());
            int startDay = getLocalDayNumber(c);
            c.setTimeInMillis(System.currentTimeMillis());
            int currentDay = getLocalDayNumber(c);

            if (isAlternate(startDay, currentDay)) {
                Log.d(TAG, "Alternate Day found");
                sendNoty = true;
            } else {
                Log.d(TAG, "Not An Scheduled Alternate Day");
                reschedule(medicine);
            }
        } else if (startMedicineType == AppConstants.StartMedicineType.EVERY_3_DAYS.ordinal()) {
            // Both dates become local day numbers, so a course started late in the evening counts
            // from that calendar day.
            if (isNDayDiff(startDate, 3, medicine.getMedicineName())) {
                sendNoty = true;
            } else {
                reschedule(medicine);
            }
        } else if (startMedicineType == AppConstants.StartMedicineType.EVERY_4_DAYS.ordinal()) {
            if (isNDayDiff(startDate, 4, medicine.getMedicineName())) {
                sendNoty = true;
            } else {
                reschedule(medicine);
            }
        } else if (startMedicineType == AppConstants.StartMedicineType.EVERY_5_DAYS.ordinal()) {
            if (isNDayDiff(startDate, 5, medicine.getMedicineName())) {
                sendNoty = true;
            } else {
                reschedule(medicine);
            }
        } else if (startMedicineType == AppConstants.StartMedicineType.EVERY_6_DAYS.ordinal()) {
            if (isNDayDiff(startDate, 6, medicine.getMedicineName())) {
                sendNoty = true;
            } else {
                reschedule(medicine);
            }
        } else {
            reschedule(medicine);
        }
        return sendNoty;
    }

    /**
     * Due when the local day difference is a multiple of dayDiff. With a start on day 100 and
     * dayDiff 3, day 106 is due and day 104 is not. Java's % keeps the sign of a negative
     * difference.
     */
    public boolean isNDayDiff(long time, int dayDiff, String medName) {
        Log.d(TAG, "Checking for Day Diff [" + dayDiff + "] for med [" + medName + "]");

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        int userDay = getLocalDayNumber(c);
        c.setTimeInMillis(System.currentTimeMillis());
        int currentDay = getLocalDayNumber(c);

        int diff = currentDay - userDay;
        // A start date after today gives a negative diff. For example, -3 % 3 is 0 and is due,
        // while -2 % 3 is -2 and is not.
        int result = diff % dayDiff;

        Log.d(TAG, "Day Diff [" + (currentDay - userDay) + "] Result [" + result + "]");

        return result == 0;
    }

    /**
     * Uses the medicine id as both the notification id and the PendingIntent request code, so a
     * later alert for the same medicine replaces the earlier one, whatever the index.
     */
    public void notifyUser(long id, long scheduledTime, int index, String title, String content, String ticker) {

        Log.d(TAG, "Notify for Med [" + id + "] and index [" + index + "] for time [" + new Date(scheduledTime).toString() + "]" +
                "Title [" + title + "]");

        // Builds the notification content.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setColor(getResources().getColor(R.color.splash_bg_color))
                .setSmallIcon(R.drawable.notife_icon)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(ticker);

        // Note/info : Manually controled vibration for Overidding behaviour
        if (AppPreference.getBoolean("vibrate", false, this)) {
            mBuilder.build().defaults |= Notification.DEFAULT_VIBRATE;
            // The pattern waits 0 ms, vibrates for 500 ms, then pauses for 1000 ms.
            mBuilder.setVibrate(new long[]{0, 500, 1000});
        }

        // Points to a raw sound resource by package name and resource id.
        Uri alarmSound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification_scale1);
        // 1. Feed the sound
        mBuilder.setSound(alarmSound);

        //Intent to be fired when the notification is selected
        Intent resultIntent = new Intent(this, MedicineNotificationActivity.class);
        resultIntent.putExtra("med_id", id);
        resultIntent.putExtra("med_index", index);
        resultIntent.putExtra("scheduled_time", scheduledTime);

        // Together these flags reuse an activity instance already on top, so the new extras reach
        // it rather than stacking another copy.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(getApplicationContext(),
                (int) id, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingNotificationIntent);
        // Dismisses the notification when it is tapped.
        mBuilder.setAutoCancel(true);
        //pass the notification object to the notification manager to issue it.
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify((int) id, mBuilder.build());
    }

    /**
     * Returns true when the effective dose time (the base time, the rescheduled time, or either
     * plus the accumulated snoozes) is now or later, and the scheduled day is not before today.
     */
    private boolean checkMedDateAndTimeValidity(AddMedicine med, int idx) {
        boolean sendNoty = false;
        if (idx >= med.getMedicineTakingTimes().size()) {
            Log.d(TAG1, "Dosage Time not found");
        } else {
            MedicineTakingTime takingTime = med.getMedicineTakingTimes().get(idx);

            // Note/info : 1st check if the time is past or future
            /**
             * 1. This alarm is scheduled to be fire to per the sheduled time
             * 2. So we are checking the time based on hours and min passed
             */
            long notificationScheduledTime = -1;
            try {
                notificationScheduledTime = mIntent.getLongExtra("scheduled_time", -1);
                Log.d(TAG, "Scheduled Time is [" + new Date(notificationScheduledTime) + "]");
                // The scheduled time is cut to midnight. That midnight value is used as the row id
                // in the dosage-state lookup, together with the medicine id and index.
                notificationScheduledTime = DateTimeUtils.getMidNightMsFromLongDate(notificationScheduledTime);
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), MedDosageStateDao.class);
                Dao<MedDosageStateDao, Long> medicineDosageStateDao = getHelper().getDao(MedDosageStateDao.class);
                QueryBuilder<MedDosageStateDao, Long> qb = medicineDosageStateDao.queryBuilder();
                qb.where().eq("medicineId", med.getLocalMedId())
                        .and().eq("id", notificationScheduledTime)
                        .and().eq("index", idx);
                List<MedDosageStateDao> dosageStateDaoList = qb.query();
                if (dosageStateDaoList != null && dosageStateDaoList.size() > 0) {
                    // Attaches the stored state, or a new one keyed by that midnight, before the
                    // state checks below. A SQLException leaves the dosage's state unchanged.
                    takingTime.setDosageState(dosageStateDaoList.get(0));
                } else {
                    takingTime.setDosageState(new MedDosageStateDao(notificationScheduledTime));
                }
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }

            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            int today = c.get(Calendar.DAY_OF_YEAR);
            int nowHour = c.get(Calendar.HOUR_OF_DAY);
            int nowMinute = c.get(Calendar.MINUTE);

            Log.d(TAG, "Current Hour [" + nowHour + "] Current Min [" + nowMinute + "]");
            Log.d(TAG, "Med Hour [" + takingTime.getHours() + "] Med Min [" + takingTime.getMin() + "]");

            c.setTimeInMillis(notificationScheduledTime);
            // Compared as day of year against today in the final check.
            int medScheduledDay = c.get(Calendar.DAY_OF_YEAR);

            int medHour = takingTime.getHours();
            int medMinute = takingTime.getMin();
            // In case, if we have rescheduled the notification
            if (takingTime.getState() == MedicineTakingTime.RESCHEDULED) {
                // A rescheduled dose uses the hour and minute of its rescheduled time instead of
                // the base time.
                c.setTimeInMillis(takingTime.getRescheduledTime());
                medHour = c.get(Calendar.HOUR_OF_DAY);
                medMinute = c.get(Calendar.MINUTE);
            }
            // 1. If the time is old, may be it is coming for snoozed case
            if (!takingTime.isSnoozed() && takingTime.getState() != MedicineTakingTime.RESCHEDULED) {
                // Note/info : Dosage is not snoozed, so a snooze alarm firing now is a stale one
                if (mIntent.getBooleanExtra("is_snooze_alarm", false)) {
                    Log.d(TAG, "Past Snoozed Alarm got Fired Ignore it");
                    // Returns before any time comparison. The caller then cancels this alarm and
                    // reschedules.
                    return false;
                }
            } else {
                // Note/info : If snoozed, then take the snoozed hour and shjeck the validity
                // Total snoozedTime till now
                int snoozeCount = takingTime.getSnoozeCount();
                long snoozeTime = AppPreference.getLong("snooze_time", 1 * MINUTE, this);

                // With snooze_time at 10 minutes and 7 snoozes, the total is 70 minutes, or 1 hour
                // and 10 minutes. A base time of 08:55 then carries over to 10:05.
                long totalSnoozeTime = snoozeTime * snoozeCount;
                int snoozeHours = (int) (totalSnoozeTime / HOUR);
                int snoozeMinutes = (int) ((totalSnoozeTime / MINUTE) % 60);

                // Carries an extra hour when the minutes reach 60 or more.
                if ((snoozeMinutes + medMinute) >= 60) {
                    medHour = medHour + snoozeHours + 1;
                    medMinute = snoozeMinutes + medMinute - 60;
                } else {
                    medHour = medHour + snoozeHours;
                    medMinute = medMinute + snoozeMinutes;
                }
                Log.d(TAG, "Snoozed for [" + snoozeHours + "] hrs  [" + snoozeMinutes + "] mints");
            }

            // Compares hours, with minutes as the tiebreak. At 09:15, a dose time of 09:15 or
            // 10:00 passes and 09:14 fails. A medHour above 23 after snooze offsets still compares
            // as later.
            sendNoty = (medHour >= nowHour && (medHour == nowHour ? medMinute >= nowMinute : true))
                    && today <= medScheduledDay;
        }

        return sendNoty;
    }
}
