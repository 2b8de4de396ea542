/*
 * Turns an incoming message broadcast into a user notification. sendNotification reads the
 * "message" extra as JSON and handles one of three cases. A prescription-encoded message is stored
 * as a PrescriptionDao row, a sender type "d" is treated as a doctor, and anything else as a
 * coach. Each case increments its own counter in preferences and builds the intent of the activity
 * to open. A message shaped like [(url){text}] goes to imgNotification, which downloads the image
 * and then posts a big-picture notification; any other message is posted at once as text. Title,
 * id, sound and pending intent are kept in fields so the background task can read them after
 * sendNotification returns.
 */
package com.zenrabex.wellbing.scheduler.reciever;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.database.dao.PrescriptionDao;
import com.zenrabex.wellbing.database.db.DatabaseHelper;
import com.zenrabex.wellbing.ui.ChatDoctorCoach;
import com.zenrabex.wellbing.ui.ReportsActivity;
import com.zenrabex.wellbing.utils.AppPreference;
import com.zenrabex.wellbing.utils.StringUtils;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmMessageNotifReciever extends BroadcastReceiver {
	/**
	 * These fields are written by sendNotification and read later by
	 * imgNotification.onPostExecute.
	 */
	public NotificationCompat.Builder mBuilder;
	public String title;
	public Uri defaultSoundUri;
	public PendingIntent pendingIntent;
	/**
	 * id is 0 for doctor, 1 for coach and 2 for prescription; it serves as both the PendingIntent
	 * request code and the notification id, so a new message replaces the earlier notification of
	 * the same kind.
	 */
	public int docnotifCount,coachnotifCount,presCount,id;
	Intent intent;

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.d(GcmMessageNotifReciever.class.getSimpleName(),
				"Recieved Notification in GcmMessageNotifReciever");
		sendNotification(context, intent);

	}

	// Put the message into a notification and post it.
	private void sendNotification(Context context, Intent notification) {
		String message = notification.getStringExtra("message");
		try {
			// The extra is itself JSON and only its "message" field is used; invalid JSON throws
			// JSONException, which the outer catch logs, and no notification is posted.
			String messageStr = new JSONObject(message).optString("message");
			String sender=notification.getStringExtra("type");
			// Prescription format is p01_[(url){doctor|date}], with non-empty text in both bracket
			// pairs. For example, p01_[(u){Doc|d}] gives url u, doctorName Doc and date d.
			if(messageStr.startsWith("p01_[(")&&messageStr.endsWith("}]")&&!StringUtils.isNullOrEmpty(StringUtils.between(messageStr, "(", ")"))&&!StringUtils.isNullOrEmpty(StringUtils.between(messageStr, "{", "}"))){
				title = "New prescription uploaded";
				id=2;
				presCount=AppPreference.getInt("presmsgs",0,context);
				presCount++;
				AppPreference.putInt("presmsgs",presCount,context);
				intent = new Intent(context, ReportsActivity.class);
				intent.putExtra("type", sender);
			
				try {
					TableUtils.createTableIfNotExists(getHelper(context).getConnectionSource(),
							PrescriptionDao.class);
					Dao<PrescriptionDao, Long> prescriptionDaos = getHelper(context)
							.getDao(PrescriptionDao.class);
					// Each field is cut between first occurrences: "{" to "|", "(" to ")", "|" to
					// "}". Without a "|", indexOf returns -1, substring throws, the inner catch
					// logs it and the raw text stays as the notification text.
					String doctorName=messageStr.substring(messageStr.indexOf("{") + 1, messageStr.indexOf("|"));
					Log.v("Doctor Name",doctorName);
					String url=messageStr.substring(messageStr.indexOf("(") + 1, messageStr.indexOf(")"));
					Log.v("url",url);
					String date=messageStr.substring(messageStr.indexOf("|") + 1, messageStr.indexOf("}"));
					Log.v("date",date);
					PrescriptionDao prescription= new PrescriptionDao(url,doctorName,date);
					// createOrUpdate inserts the row, or updates it when a row with the same id
					// already exists.
					prescriptionDaos.createOrUpdate(prescription);
					
					messageStr="Prescription from "+ doctorName;
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
		}
		else if(sender.equalsIgnoreCase("d"))
		{
			title ="New Message From Doctor";
			id= 0;
			
			// The counter is read, incremented and written back, counting received messages of
			// each kind across broadcasts.
			docnotifCount=AppPreference.getInt("docmsgs",0,context);
			docnotifCount++;
			AppPreference.putInt("docmsgs",docnotifCount,context);
			intent = new Intent(context, ChatDoctorCoach.class);
			intent.putExtra("type", sender);
		}
		else
		{
			title ="New Message From Coach";
			id=1;
			coachnotifCount=AppPreference.getInt("coachmsgs",0,context);
			coachnotifCount++;
			AppPreference.putInt("coachmsgs",coachnotifCount,context);
			intent = new Intent(context, ChatDoctorCoach.class);
			intent.putExtra("type", sender);
		}
			// CLEAR_TOP brings an existing instance of the target activity forward and finishes
			// the activities above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// FLAG_ONE_SHOT lets this pending intent be sent only once.
			pendingIntent = PendingIntent.getActivity(context, id,intent, PendingIntent.FLAG_ONE_SHOT);
			defaultSoundUri = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			// Only text starting exactly with "[(" takes the image path; prescription messages
			// either start with p01_ or were replaced above, so they are always posted as text.
			if(messageStr.startsWith("[(")&&messageStr.endsWith("}]")&&!StringUtils.isNullOrEmpty(StringUtils.between(messageStr, "(", ")"))&&!StringUtils.isNullOrEmpty(StringUtils.between(messageStr, "{", "}"))){
					imgNotification image = new imgNotification(context);
					image.execute(messageStr);
			}
			else
			   {
				
				 mBuilder =
				 new NotificationCompat.Builder(context).setColor(context.getResources().getColor(R.color.splash_bg_color))
			     .setSmallIcon(R.drawable.notife_icon)
					.setContentTitle(title)
					.setContentText(messageStr)
					.setTicker(messageStr).setAutoCancel(true)
					.setSound(defaultSoundUri)
					.setContentIntent(pendingIntent);

				// The vibrate preference defaults to false; the pattern waits 0 ms, vibrates 500
				// ms, then pauses 1000 ms.
				if (AppPreference.getBoolean("vibrate", false, context)) {
					mBuilder.build().defaults |= Notification.DEFAULT_VIBRATE;
					mBuilder.setVibrate(new long[] { 0, 500, 1000 });
				}
				NotificationManager notificationManager = (NotificationManager)
						context.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(id, mBuilder.build());
			
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Downloads the image named between "(" and ")" off the main thread; onPostExecute then runs
	 * on the main thread and posts the notification from the outer fields.
	 */
	private class imgNotification extends AsyncTask<String,Void,Bitmap> {
		 String message;
		Context ctx;
		public imgNotification(Context context){
		ctx= context;
		
	}
		 
		@Override
		protected Bitmap doInBackground(String... params) {
			try {
				message=params[0];
				// For [(u){text}] the url is u; a malformed url or a network error returns null.
				URL url = new URL(message.substring(message.indexOf("(") + 1, message.indexOf(")")));
				HttpURLConnection connection = (HttpURLConnection)url.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream in = connection.getInputStream();
				return(BitmapFactory.decodeStream(in));
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
	}
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// A null bitmap from a failed download is passed to the builder as is; any exception
			// while building or posting is logged.
			try{
			mBuilder=new NotificationCompat.Builder(ctx).setColor(ctx.getResources().getColor(R.color.splash_bg_color))
			     .setSmallIcon(R.drawable.notife_icon)
					.setContentTitle(title)
					.setContentText(message.substring(message.indexOf("{") + 1, message.indexOf("}")))
					.setTicker(message.substring(message.indexOf("{") + 1, message.indexOf("}"))).setAutoCancel(true)
				    .setSound(defaultSoundUri)
					.setContentIntent(pendingIntent)
					.setLargeIcon(result)
					.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(result).setBigContentTitle(title)
							.setSummaryText(message.substring(message.indexOf("{") + 1, message.indexOf("}"))));
			if (AppPreference.getBoolean("vibrate", false, ctx)) {
				mBuilder.build().defaults |= Notification.DEFAULT_VIBRATE;
				mBuilder.setVibrate(new long[] { 0, 500, 1000 });
			}
			NotificationManager notificationManager = (NotificationManager)
					ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(id, mBuilder.build());
			}
			catch(Exception exception){
				exception.printStackTrace();
			}
		}
	}

	private DatabaseHelper databaseHelper;

	/**
	 * Lazily opens the helper with the given context and caches it in the field for later calls.
	 */
	public DatabaseHelper getHelper(Context context) {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(context,
					DatabaseHelper.class);
		}

		return databaseHelper;
	}

	/**
	 * Releases the cached helper and clears the field, so the next getHelper opens a new one.
	 */
	public void onDestroy() {

		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}

}
