/*
 * Turns a list of chat records into ListView rows, and reuses each inflated row through a holder
 * kept in its tag. getView styles each bubble by whether the record is the user's own. It then
 * chooses one of three display modes from the shape of the message text: a tappable image link, a
 * hidden row, or plain text. The list passed in is held directly, so the add methods change the
 * caller's list, and each change needs notifyDataSetChanged before it shows. Timestamps are
 * derived from the record's message id.
 */
package com.zenrabex.wellbing.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.database.dao.ChatDao;
import com.zenrabex.wellbing.utils.StringUtils;
import com.zenrabex.wellbing.widgets.textview.AppTextView;
import com.loopj.android.image.SmartImageView;

import java.util.Date;
import java.util.List;

public class ChatAdapter extends BaseAdapter {

    /**
     * Held by reference; getCount and getItem treat a null list as empty.
     */
    private final List<ChatDao> chatMessages;
    private Activity context;

    public ChatAdapter(Activity context, List<ChatDao> chatMessages) {
        this.context = context;
        this.chatMessages = chatMessages;
    }

    @Override
    public int getCount() {
        return chatMessages != null ? chatMessages.size() : 0;
    }

    @Override
    public ChatDao getItem(int i) {
        return chatMessages != null ? chatMessages.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when items are inserted before
        // others.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatDao chatMessage = getItem(position);

        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;
        if (convertView == null) {
            convertView = vi.inflate(R.layout.list_item_chat_message, null);
            holder = createViewHolder(convertView);
            // The holder rides in the view tag, so a recycled row skips the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        final boolean myMsg = chatMessage.isMe();
        // Styling runs on every bind because a recycled row may still carry the other sender's
        // alignment and colors.
        setAlignment(holder, myMsg);
        holder.txtMessage.setMovementMethod(LinkMovementMethod.getInstance());

        holder.txtMessage.setText(chatMessage.getMessage());
        // The shape checks below read the text back from the view rather than from the record.
        final String checkurl = holder.txtMessage.getText().toString();
        // A message not sent by the user counts as an image link when it starts with "[(" and ends
        // with "}]" and StringUtils.between finds non-empty text between the parentheses and
        // between the braces. For example, in "[(a.png){hi}]" the "(" is at index 1 and the ")" at
        // 7, so substring(2, 7) gives the image "a.png". The "{" is at 8 and the "}" at 11, so
        // substring(9, 11) gives the body "hi".
        if (checkurl.startsWith("[(") && checkurl.endsWith("}]") &&
                !StringUtils.isNullOrEmpty(StringUtils.between(checkurl, "(", ")"))
                && !myMsg &&
                !StringUtils.isNullOrEmpty(StringUtils.between(checkurl, "{", "}"))) {

            final String bodyurl = checkurl.substring(checkurl.indexOf("{") + 1, checkurl.indexOf("}"));
            holder.content.setVisibility(View.VISIBLE);
            holder.chatImage.setImageUrl(checkurl.substring(checkurl.indexOf("(") + 1, checkurl.indexOf(")")));
            holder.chatImage.setVisibility(View.VISIBLE);
            holder.txtMessage.setVisibility(View.GONE);
            // Tapping the bubble opens ChatURLActivity with the image link and the body. The
            // plain-text branch clears this listener, so a recycled row drops it.
            holder.contentWithBG.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent chatURL = new Intent(context, ChatURLActivity.class);
                    chatURL.putExtra("chatUrl", checkurl.substring(checkurl.indexOf("(") + 1, checkurl.indexOf(")")));
                    chatURL.putExtra("urlBody", bodyurl);
                    context.startActivity(chatURL);
                }
            });
        } else if (checkurl.startsWith("p01_[(") && checkurl.endsWith("}]") &&
                !StringUtils.isNullOrEmpty(StringUtils.between(checkurl, "(", ")"))
                && !myMsg &&
                !StringUtils.isNullOrEmpty(StringUtils.between(checkurl, "{", "}"))) {
            // The whole bubble is hidden. Image and text visibility stay as last set, and the
            // other branches set them again on the next bind.
            holder.content.setVisibility(View.GONE);
        } else {
            // Undoes everything the image branch changed, so a recycled row shows no stale image
            // and keeps no click handler.
            holder.content.setVisibility(View.VISIBLE);
            holder.chatImage.setVisibility(View.GONE);
            holder.txtMessage.setVisibility(View.VISIBLE);
            holder.contentWithBG.setOnClickListener(null);
        }
        // The message id is read as epoch milliseconds. The two formats join into 12-hour time
        // with an AM/PM marker, such as "03:07 PM".
        Date date = new Date(chatMessage.getMessage_id());
        String dateString = android.text.format.DateFormat.format("hh:mm", date).toString() + " "
                + android.text.format.DateFormat.format("aa", date).toString();
        holder.txtInfo.setText(dateString);
        return convertView;
    }

    /**
     * Appends to the shared list without notifying; the caller must call notifyDataSetChanged.
     */
    public void add(ChatDao message) {
        chatMessages.add(message);
    }

    public void add(List<ChatDao> messages) {
        chatMessages.addAll(messages);
    }

    /**
     * Both branches set every property they touch. Each one also clears the opposite
     * RelativeLayout rule with addRule(rule, 0), because a recycled row's layout params keep
     * earlier rules. Without that, a row could end up with both left and right alignment.
     */
    private void setAlignment(ViewHolder holder, boolean isMe) {
        if (isMe) {
            holder.contentWithBG.setBackgroundResource(R.drawable.bg_msg_you);
            holder.contentWithBG.setPadding(25, 15, 25, 25);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.contentWithBG.getLayoutParams();
            layoutParams.gravity = Gravity.RIGHT;
            holder.contentWithBG.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.content.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            holder.content.setLayoutParams(lp);
            layoutParams = (LinearLayout.LayoutParams) holder.txtMessage.getLayoutParams();
            layoutParams.gravity = Gravity.RIGHT;
            holder.txtMessage.setTextColor(Color.parseColor("#FFFFFF"));
            holder.txtMessage.setLayoutParams(layoutParams);

            layoutParams = (LinearLayout.LayoutParams) holder.txtInfo.getLayoutParams();
            layoutParams.gravity = Gravity.RIGHT;
            holder.txtInfo.setTextColor(Color.parseColor("#C8E6C9"));
            holder.txtInfo.setLayoutParams(layoutParams);
        } else {
            holder.contentWithBG.setBackgroundResource(R.drawable.bg_msg_from);
            holder.contentWithBG.setPadding(25, 15, 25, 25);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.contentWithBG.getLayoutParams();
            layoutParams.gravity = Gravity.LEFT;
            holder.contentWithBG.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.content.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            holder.content.setLayoutParams(lp);
            layoutParams = (LinearLayout.LayoutParams) holder.txtMessage.getLayoutParams();
            layoutParams.gravity = Gravity.LEFT;
            holder.txtMessage.setTextColor(Color.parseColor("#424242"));
            holder.txtMessage.setLayoutParams(layoutParams);

            layoutParams = (LinearLayout.LayoutParams) holder.txtInfo.getLayoutParams();
            layoutParams.gravity = Gravity.LEFT;
            holder.txtInfo.setLayoutParams(layoutParams);
            holder.txtInfo.setTextColor(Color.parseColor("#9E9E9E"));
        }
    }

    /**
     * The casts assume the view types declared in list_item_chat_message.
     */
    private ViewHolder createViewHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.txtMessage = (AppTextView) v.findViewById(R.id.txtMessage);
        holder.content = (LinearLayout) v.findViewById(R.id.content);
        holder.contentWithBG = (LinearLayout) v.findViewById(R.id.contentWithBackground);
        holder.txtInfo = (AppTextView) v.findViewById(R.id.txtInfo);
        holder.chatImage = (SmartImageView) v.findViewById(R.id.chat_iv);
        return holder;
    }

    private static class ViewHolder {
        public AppTextView txtMessage;
        public LinearLayout content;
        public LinearLayout contentWithBG;
        public AppTextView txtInfo;
        public SmartImageView chatImage;
    }
}
