/*
 * Feeds doctor, coach and prescription pushes through the base class's push() after an enrol()
 * with a care program code. Notifications are looked up by id: 0 for the doctor, 1 for the coach
 * and 2 for prescriptions. Each case checks the notification's title, text and target activity,
 * and the per-type counter kept in preferences. It also checks the rows stored in the chat or
 * prescription table. When the matching chat screen is open, a message is shown there and is
 * neither notified nor counted.
 */
package com.zenrabex.wellbing.scheduler.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.database.dao.ChatDao;
import com.zenrabex.wellbing.database.dao.PrescriptionDao;
import com.zenrabex.wellbing.database.db.DatabaseHelper;
import com.zenrabex.wellbing.ui.CareProgramTestCase;
import com.zenrabex.wellbing.ui.ChatDoctorCoach;
import com.zenrabex.wellbing.ui.ReportsActivity;
import com.zenrabex.wellbing.utils.AppPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Doctor, coach and prescription pushes. */
public class PushListenerServiceTest extends CareProgramTestCase {

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static String title(Notification n) {
        return n.extras.getString(Notification.EXTRA_TITLE);
    }

    private List<ChatDao> chats() throws Exception {
        return OpenHelperManager.getHelper(app, DatabaseHelper.class).getDao(ChatDao.class).queryForAll();
    }

    @Test
    public void aDoctorMessageIsStoredCountedAndNotified() throws Exception {
        enrol("DOC1001");
        push("doctor", "Please log your fasting sugar daily.");
        // The doctor notification uses id 0, and the other tests expect the coach at 1 and
        // prescriptions at 2.
        Notification n = notifications().getNotification(0);
        assertEquals("New Message From Doctor", title(n));
        assertEquals("Please log your fasting sugar daily.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // "docmsgs" counts unread doctor messages, and the first message makes it 1.
        assertEquals(1, AppPreference.getInt("docmsgs", 0, app));
        assertEquals("Please log your fasting sugar daily.", chats().get(0).getMessage());
        assertEquals(ChatDao.MESSAGE_DELIEVERED, chats().get(0).getMessage_state());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ChatDoctorCoach.class.getName(), open.getComponent().getClassName());
        // The "type" extra selects which chat opens: "d" for the doctor, "c" for the coach.
        assertEquals("d", open.getStringExtra("type"));
        // With a coach notification showing too, each opens its own chat.
        push("coach", "Great job on your walk today!");
        assertEquals("c", shadowOf(notifications().getNotification(1).contentIntent).getSavedIntent().getStringExtra("type"));
        // The doctor notification's PendingIntent still carries "d" after the coach one is posted,
        // so the two intents do not overwrite each other.
        assertEquals("d", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("type"));
    }

    @Test
    public void coachAndPrescriptionMessagesHaveTheirOwnNotifications() throws Exception {
        enrol("DOC1001");
        push("coach", "Great job on your walk today!");
        assertEquals("New Message From Coach", title(notifications().getNotification(1)));
        assertEquals(1, AppPreference.getInt("coachmsgs", 0, app));
        // A message of the form [(picture url){caption}] is shown with the caption as its text,
        // and it reuses the coach notification id.
        push("coach", "[(http://api.example/walk.png){Walk 30 minutes after dinner}]");
        // The check polls until the coach notification's text becomes the caption.
        waitFor("the picture notification", () -> "Walk 30 minutes after dinner".equals(String.valueOf(
                notifications().getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT))));

        // The "p01_" prefix on a doctor push turns it into a prescription. Inside the braces, the
        // doctor's name and the date are split at "|".
        push("doctor", "p01_[(http://api.example/rx1.png){Dr. Meera Kulkarni|12 May 2026}]");
        Notification n = notifications().getNotification(2);
        assertEquals("New prescription uploaded", title(n));
        assertEquals("Prescription from Dr. Meera Kulkarni", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(ReportsActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(1, AppPreference.getInt("presmsgs", 0, app));
        // A prescription raises only "presmsgs"; the doctor message count stays 0.
        assertEquals(0, AppPreference.getInt("docmsgs", 0, app));
        PrescriptionDao p = OpenHelperManager.getHelper(app, DatabaseHelper.class).getDao(PrescriptionDao.class).queryForAll().get(0);
        assertEquals("12 May 2026", p.getDate());
        assertEquals("Dr. Meera Kulkarni", p.getDoctor());
    }

    @Test
    public void theOpenChatTakesItsMessageItself() throws Exception {
        // The intent returned by enrol is reused to open the coach chat directly.
        Intent coach = enrol("COA3003");
        ChatDoctorCoach chat = Robolectric.buildActivity(ChatDoctorCoach.class, coach).setup().get();
        push("coach", "Remember your evening walk.");
        ListView list = (ListView) chat.findViewById(R.id.messagesContainer);
        assertEquals("Remember your evening walk.", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.txtMessage)).getText().toString());
        // With that chat open, the message goes to its list, so no coach notification is posted
        // and "coachmsgs" stays 0.
        assertNull(notifications().getNotification(1));
        assertEquals(0, AppPreference.getInt("coachmsgs", 0, app));
    }
}
