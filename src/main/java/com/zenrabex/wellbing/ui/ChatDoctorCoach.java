/*
 * Chat screen for one of two conversations, chosen by the "type" extra: "d" means doctor and any
 * other value means coach. When the "activate" preference is false, the screen closes and opens
 * DoctorActivity instead. Otherwise it loads the stored messages for that conversation from the
 * ORMLite database into ChatAdapter and marks them read. While the screen is in the foreground, a
 * priority broadcast receiver pulls in newly arrived messages of the same type. A typed message is
 * shown at once, and buildRequest posts it with Volley and stores it locally. In doctor mode the
 * input bar is hidden, and a background task loads the stored doctor profile for the toolbar and
 * the profile screen.
 */
package com.zenrabex.wellbing.ui;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.andexert.library.RippleView;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.database.dao.ChatDao;
import com.zenrabex.wellbing.database.dao.DocDao;
import com.zenrabex.wellbing.network.VolleyRequest;
import com.zenrabex.wellbing.network.VolleySingleton;
import com.zenrabex.wellbing.utils.AppPreference;
import com.zenrabex.wellbing.utils.StringUtils;
import com.zenrabex.wellbing.widgets.RoundedImageView;
import com.zenrabex.wellbing.widgets.textview.AppTextView;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChatDoctorCoach extends BaseActivity {
    private ListView messagesContainer;
    private ImageButton sendBtn;
    private EditText messageET;

    private ChatAdapter adapter;
    private ArrayList<ChatDao> chatHistory;
    private RippleView mDoctorToolbar;

    private String mUserId;
    private String mScreenType;
    /**
     * Created only in doctor mode; onDestroy stops it when present.
     */
    private RequestQueue imageRq;
    /**
     * Written by LoadDocController on a worker thread and read on the UI thread in buildUI and the
     * toolbar listener.
     */
    private JSONObject mDocProfile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doctor_chat);

        boolean activate = AppPreference.getBoolean("activate", false, this);
        if (activate) {
            mScreenType = getIntent().getStringExtra("type");
            // Must run before showMessages, which needs messagesContainer to show the loaded list.
            initControls();
            showMessages(true);
            LinearLayout mChatsendll = (LinearLayout) findViewById(R.id.chat_ll_bottom);
            View mDivider = findViewById(R.id.chat_divider);

            NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Doctor mode cancels notification 0 and resets the "docmsgs" counter. Coach mode uses
            // notification 1 and "coachmsgs".
            if (mScreenType.equalsIgnoreCase("d")) {
                nMgr.cancel(0);
                AppPreference.putInt("docmsgs", 0, this);
                imageRq = Volley.newRequestQueue(getApplicationContext());
                ((RoundedImageView) findViewById(R.id.doctor_photo)).setImageResource(R.drawable.doctor_chat_icon);
                new LoadDocController().execute();
                mDivider.setVisibility(View.GONE);
                mChatsendll.setVisibility(View.GONE);
            } else {
                nMgr.cancel(1);
                AppPreference.putInt("coachmsgs", 0, this);
                ((RoundedImageView) findViewById(R.id.doctor_photo)).setImageResource(R.drawable.coach_chat_icon);
                ((RoundedImageView) findViewById(R.id.doctor_photo)).setBorderWidth(1);
                ((AppTextView) findViewById(R.id.title)).setText("Coach");
                mDivider.setVisibility(View.VISIBLE);
                mChatsendll.setVisibility(View.VISIBLE);
            }
        } else {
            finish();
            Intent intent = new Intent(this, DoctorActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        // Consumes every menu item, including the ones it ignores.
        return true;
    }

    /**
     * Loads the conversation, which is messages sent by the doctor or coach plus those the patient
     * sent to them, in ascending message_id order. Each kept message is set to READ and saved
     * back. When showAll is false, messages already READ or SENT are dropped first. Each removal
     * sets i to -1, so the scan restarts at index 0 with the new size. The result is appended to
     * the adapter, never put in place of what is already shown.
     */
    public void showMessages(final boolean showAll) {
        try {
            Dao<ChatDao, Long> chatDaos =
                    getHelper().getDao(ChatDao.class);
            QueryBuilder<ChatDao, Long> qb = chatDaos.queryBuilder();
            String code;
            if (mScreenType.equalsIgnoreCase("d")) {
                code = "doctor";
            } else {
                code = "coach";
            }
            Where<ChatDao, Long> where = qb.where();
            where.or(where.eq("message_sender", code), where.and(where.eq("message_sender", "patient"), where.eq("message_to", code)));
            qb.orderBy("message_id", true);
            ArrayList<ChatDao> chatList = (ArrayList<ChatDao>) qb.query();
            if (chatList != null && chatList.size() > 0) {
                for (int i = 0, size = chatList.size(); i < size; i++) {
                    ChatDao chatMessage = chatList.get(i);
                    if ((chatMessage.getMessage_state() == ChatDao.MESSAGE_READ || chatMessage.getMessage_state() == ChatDao.MESSAGE_SENT) && !showAll) {
                        chatList.remove(chatMessage);
                        // update the size
                        size = chatList.size();
                        i = -1;
                    } else {
                        chatMessage.setState(ChatDao.MESSAGE_READ);
                        chatDaos.update(chatMessage);
                    }
                }
                displayAllMessage(chatList);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so broadcasts are handled only while this
        // screen is visible.
        IntentFilter filter = new IntentFilter("com.zenrabex.wellbing.android.ordered.PushListenerService.BROADCAST");
        filter.setPriority(2);
        registerReceiver(onMessage, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(onMessage);
    }

    @Override
    public void onDestroy() {
        if (imageRq != null) {
            imageRq.stop();
        }
        super.onDestroy();
    }

    private BroadcastReceiver onMessage = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            Log.d(getClass().getSimpleName(), "Broadcast Received");
            String type = intent.getStringExtra("type");
            if (mScreenType.equalsIgnoreCase(type)) {
                // Consumes the ordered broadcast of the matching type so that lower-priority
                // receivers don't get it, then appends the messages not yet read.
                abortBroadcast();
                showMessages(false);
            }
        }
    };

    private void initControls() {
        initActionBar();
        setActionBarTitle("");
        getSupportActionBar().setHomeButtonEnabled(true);
        messagesContainer = (ListView) findViewById(R.id.messagesContainer);
        messageET = (EditText) findViewById(R.id.messageEdit);
        sendBtn = (ImageButton) findViewById(R.id.chatSendButton);
        mDoctorToolbar = (RippleView) findViewById(R.id.doctor_name_toolbar);
        // Touching the field makes it focusable and switches the send icon. Returning false lets
        // the normal touch handling, such as focus and the cursor, go on.
        messageET.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                sendBtn.setImageResource(R.drawable.send1);
                return false;
            }
        });
        messageET.addTextChangedListener(messageTextWatcher);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String messageText = messageET.getText().toString();
                if (TextUtils.isEmpty(messageText)) {
                    // Empty input is ignored, so no blank message is shown or sent.
                    return;
                }
                String type;
                if (mScreenType.equalsIgnoreCase("d")) {
                    type = "doctor";
                } else {
                    type = "coach";
                }
                // Built with "patient" and the conversation name, the same values the showMessages
                // query matches on. The SENT state makes showMessages(false) skip it.
                ChatDao chatMessage = new ChatDao(messageText, "patient", type, ChatDao.MESSAGE_SENT);
                messageET.setText("");
                // Shown before any network work, so it appears even if sending fails.
                displayMessage(chatMessage);
                // Hands the message to BaseActivity's checkNetworkAndSendRequest; buildRequest
                // below is the override that fills in the request.
                checkNetworkAndSendRequest(POST, chatMessage);
            }
        });

        mDoctorToolbar.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Opens only in doctor mode, and only after LoadDocController has parsed a
                // profile.
                if (mScreenType.equalsIgnoreCase("d") && mDocProfile != null) {
                    Intent docprofile = new Intent(ChatDoctorCoach.this, DoctorProfileActivity.class);
                    docprofile.putExtra("profile", mDocProfile.toString());
                    startActivity(docprofile);
                }
            }
        });
    }

    /**
     * Android calls afterTextChanged after onTextChanged, so its choice decides the icon: "send"
     * for empty text and "send1" otherwise.
     */
    private final TextWatcher messageTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence cs, int start, int before, int count) {

        }

        public void onTextChanged(final CharSequence cs, final int start, final int before, final int count) {
            if (!messageET.getText().toString().equals("")) {
                sendBtn.setImageResource(R.drawable.send);
            }
        }

        public void afterTextChanged(Editable editable) {
            if (editable.length() == 0) {
                sendBtn.setImageResource(R.drawable.send);
            } else {
                sendBtn.setImageResource(R.drawable.send1);
            }
        }
    };

    @Override
    public void buildRequest(JSONObject requestObj, Object o) {
        try {
            ChatDao chatMessage = (ChatDao) o;
            String docCode = getIntent().getStringExtra("code");
            if (StringUtils.isNullOrEmpty(docCode)) {
                Dao<DocDao, Long> docDaos =
                        getHelper().getDao(DocDao.class);
                ArrayList<DocDao> list = (ArrayList<DocDao>) docDaos.queryForAll();
                if (list != null && !list.isEmpty()) {
                    DocDao doc = list.get(0);
                    docCode = doc.getId();
                }
            }
            requestObj.put("message", chatMessage.getMessage());
            requestObj.put("message_id", chatMessage.getMessage_id());
            requestObj.put("doctor_code", docCode);
            String userId = AppPreference.getString("user_id", "", this);
            String url;
            if (mScreenType.equalsIgnoreCase("d")) {
                url = "http://api.example:80/v1/doctor/patient-chat-api/" + userId + "/";
            } else {
                url = "http://api.example:80/v1/coach/patient-chat-api/" + userId + "/";
            }
            VolleyRequest jsObjRequest = new VolleyRequest(Request.Method.POST, VolleyRequest.ContentType.JSON, url, requestObj.toString(), this, this, this);
            Log.e(getClass().getSimpleName(), requestObj.toString());
            VolleySingleton.getInstance(this).addToRequestQueue(jsObjRequest);
            Dao<ChatDao, Long> chatDaos =
                    getHelper().getDao(ChatDao.class);
            chatDaos.create(chatMessage);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        // The response is only logged; the message's stored state does not change.
        Log.d(ChatDoctorCoach.class.getSimpleName(), "Response Received :: " + (response != null ? response.toString() : ""));
    }

    /**
     * Creates the adapter on first use with its own empty list. The scroll is posted so that it
     * runs after the ListView has laid out the new row.
     */
    public void displayMessage(ChatDao message) {
        if (adapter == null) {
            adapter = new ChatAdapter(this, new ArrayList<ChatDao>());
            messagesContainer.setAdapter(adapter);
        }
        adapter.add(message);
        adapter.notifyDataSetChanged();
        messagesContainer.post(new Runnable() {
            @Override
            public void run() {
                messagesContainer.setSelection(adapter.getCount() - 1);
            }
        });
    }

    /**
     * Same as displayMessage, but appends a whole batch before one notify and scroll.
     */
    public void displayAllMessage(ArrayList<ChatDao> messages) {
        if (adapter == null) {
            adapter = new ChatAdapter(this, new ArrayList<ChatDao>());
            messagesContainer.setAdapter(adapter);
        }
        adapter.add(messages);
        adapter.notifyDataSetChanged();
        messagesContainer.post(new Runnable() {
            @Override
            public void run() {
                messagesContainer.setSelection(adapter.getCount() - 1);
            }
        });
    }

    private void scroll() {
        messagesContainer.setSelection(messagesContainer.getCount() - 1);
    }

    private void buildUI() {
        if (mDocProfile != null) {
            Log.d(getClass().getSimpleName(), mDocProfile.toString());
            // optString returns an empty string for missing keys, so an absent name or picture
            // leaves the title and photo set in onCreate.
            String pic = mDocProfile.optString("Doctors Pic");
            String name = mDocProfile.optString("Doctor's Name");
            if (!StringUtils.isNullOrEmpty(name)) {
                ((AppTextView) findViewById(R.id.title)).setText(name);
            }
            if (!StringUtils.isNullOrEmpty(pic)) {
                RoundedImageView docPhoto = (RoundedImageView) findViewById(R.id.doctor_photo);
                docPhoto.setBorderWidth(1);
                docPhoto.setImageUrl(pic);
            }
        }
    }

    /**
     * The background step creates the doctor table if needed, reads the first doctor record and
     * parses its profile JSON into mDocProfile. Errors are printed and leave the profile null. The
     * Boolean result is always null and goes unused; onPostExecute calls buildUI on the UI thread.
     */
    private class LoadDocController extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), DocDao.class);
                Dao<DocDao, Long> docDaos = getHelper().getDao(DocDao.class);
                List<DocDao> docDaoList = docDaos.queryForAll();
                if (docDaoList != null) {
                    DocDao docDao = docDaoList.get(0);
                    String profile = docDao.getDoctor_profile();
                    if (!StringUtils.isNullOrEmpty(profile)) {
                        mDocProfile = new JSONObject(profile);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            buildUI();
        }
    }
}
