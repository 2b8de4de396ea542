/*
 * Exercises ChatDoctorCoach and the screens it leads to, after enrol has activated a care program
 * and push has delivered messages through PushListenerService. Rows are read by asking the list's
 * adapter for a fresh view. The stored ChatDao rows are checked for read state and direction, and
 * outgoing messages are checked among the server's stored chat entries. Doctor notes are read-only
 * and reset the unread doctor count, the coach chat accepts typed messages, and article-format
 * messages open ChatURLActivity while near-misses are shown as plain text.
 */
package com.zenrabex.wellbing.ui;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.database.dao.ChatDao;
import com.zenrabex.wellbing.database.db.DatabaseHelper;
import com.zenrabex.wellbing.server.StandInServer;
import com.zenrabex.wellbing.utils.AppPreference;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Doctor notes, coach chat, doctor profile, an article sent in chat. */
public class ChatDoctorCoachTest extends CareProgramTestCase {

    /**
     * The intent passed in is the one the care program routed to, so its type and other extras
     * match a real launch.
     */
    private ChatDoctorCoach open(Intent screen) {
        return Robolectric.buildActivity(ChatDoctorCoach.class, screen).setup().get();
    }

    private static View row(ChatDoctorCoach chat, int i) {
        ListView list = (ListView) chat.findViewById(R.id.messagesContainer);
        // A null convertView makes the adapter inflate a new row, so the check does not depend on
        // what the list has already laid out.
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.txtMessage)).getText().toString();
    }

    private List<ChatDao> stored() throws Exception {
        return OpenHelperManager.getHelper(app, DatabaseHelper.class).getDao(ChatDao.class).queryForAll();
    }

    @Test
    public void doctorNotesShowTheStoredNotesReadOnly() throws Exception {
        Intent notes = enrol("DOC2002");
        push("doctor", "Please log your fasting sugar daily.");
        ChatDoctorCoach chat = open(notes);
        // The title is filled in from the stored doctor record, so the test polls for it.
        waitFor("the doctor's name", () -> "Dr. Rahul Sen".equals(
                ((TextView) chat.findViewById(R.id.title)).getText().toString()));
        assertEquals("Please log your fasting sugar daily.", text(row(chat, 0)));
        // The input bar is hidden in doctor notes, so the patient cannot reply there.
        assertEquals(View.GONE, chat.findViewById(R.id.chat_ll_bottom).getVisibility());
        // Opening the notes sets the unread doctor count to 0 and marks the stored message as
        // read.
        assertEquals(0, AppPreference.getInt("docmsgs", -1, app));
        assertEquals(ChatDao.MESSAGE_READ, stored().get(0).getMessage_state());
    }

    @Test
    public void aPrescriptionMessageIsHiddenInTheNotes() throws Exception {
        Intent notes = enrol("DOC2002");
        push("doctor", "p01_[(http://api.example/rx1.png){Dr. Rahul Sen|12 May 2026}]");
        ChatDoctorCoach chat = open(notes);
        // For a prescription-format message, the row's text content is hidden.
        assertEquals(View.GONE, row(chat, 0).findViewById(R.id.content).getVisibility());
    }

    @Test
    public void aMessageToTheCoachIsShownStoredAndPosted() throws Exception {
        Intent coach = enrol("COA3003");
        assertEquals("c", coach.getStringExtra("type"));
        ChatDoctorCoach chat = open(coach);
        ((EditText) chat.findViewById(R.id.messageEdit)).setText("Can I swap rice for millets?");
        chat.findViewById(R.id.chatSendButton).performClick();
        // The sent message appears in row 0 straight after the click, before the upload is
        // checked.
        assertEquals("Can I swap rice for millets?", text(row(chat, 0)));
        // The upload happens in the background, so the test waits until the server holds exactly
        // one chat entry.
        waitFor("the coach to get it", () -> StandInServer.stored(EMAIL, "chat").length == 1);
        assertTrue(StandInServer.stored(EMAIL, "chat")[0].contains("\"message_to\":\"coach\""));
        assertTrue(StandInServer.stored(EMAIL, "chat")[0].contains("Can I swap rice for millets?"));
        ChatDao saved = stored().get(0);
        assertEquals("coach", saved.getMessage_to());
        // isMe marks the stored row as sent by the patient, and message_to is coach.
        assertTrue(saved.isMe());
    }

    @Test
    public void theDoctorsNameOpensTheStoredProfile() throws Exception {
        enrol("DOC1001");
        // Opened directly with type "d" rather than through the routed intent; the title still
        // comes from the record enrol stored.
        ChatDoctorCoach chat = open(new Intent(app, ChatDoctorCoach.class).putExtra("type", "d"));
        waitFor("the stored profile", () -> "Dr. Meera Kulkarni".equals(
                ((TextView) chat.findViewById(R.id.title)).getText().toString()));
        tap(chat.findViewById(R.id.doctor_name_toolbar));
        Intent profile = shadowOf(app).getNextStartedActivity();
        assertOpens(DoctorProfileActivity.class, profile);

        DoctorProfileActivity p = Robolectric.buildActivity(DoctorProfileActivity.class, profile).setup().get();
        assertEquals("Dr. Meera Kulkarni", ((TextView) p.findViewById(R.id.title)).getText().toString());
        assertEquals("14 years", ((TextView) p.findViewById(R.id.experience)).getText().toString());
        assertEquals("12 Lake View Road, Pune 411001", ((TextView) p.findViewById(R.id.address)).getText().toString());
        // The affiliation field contains the hospital from the stored profile, with other text
        // around it.
        assertTrue(((TextView) p.findViewById(R.id.alpa)).getText().toString().contains("Sunrise Hospital, Pune"));
    }

    /** A text with an article's opening and closing but not its inner marks is notified and shown as it is. */
    @Test
    public void aTextWithoutAnArticlesMarksIsShownAsItIs() throws Exception {
        Intent coach = enrol("COA3003");
        push("coach", "[(see {this}]");
        // A text that only opens and closes like an article still counts as one unread coach
        // message.
        assertEquals(1, AppPreference.getInt("coachmsgs", -1, app));
        assertEquals("[(see {this}]", text(row(open(coach), 0)));
    }

    @Test
    public void anArticleSentInChatOpensAndShares() throws Exception {
        Intent coach = enrol("COA3003");
        push("coach", "[(http://api.example/walk.png){Walk 30 minutes after dinner}]");
        ChatDoctorCoach chat = open(coach);
        View row = row(chat, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.chat_iv).getVisibility());
        // Tapping the bubble of an article row opens ChatURLActivity, which shows the article's
        // text.
        row.findViewById(R.id.contentWithBackground).performClick();
        Intent article = shadowOf(app).getNextStartedActivity();
        assertOpens(ChatURLActivity.class, article);

        ChatURLActivity a = Robolectric.buildActivity(ChatURLActivity.class, article).setup().get();
        assertEquals("Walk 30 minutes after dinner", ((TextView) a.findViewById(R.id.chat_body)).getText().toString());
        a.findViewById(R.id.share_article).performClick();
        // Sharing starts a chooser. The ACTION_SEND intent wrapped inside it carries the app's
        // store link in its text.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com/store/apps/details?id=com.zenrabex.wellbing"));
    }
}
