/*
 * Chat message row keyed by message_id, storing recipient, sender, a state code and long message
 * text. The state constants supply the codes for message_state. isMe tests the sender against
 * patient.
 */
package com.zenrabex.wellbing.database.dao;

import com.zenrabex.wellbing.utils.StringUtils;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

public class ChatDao {
    /**
     * Codes stored in message_state; setState stores whatever int it is given.
     */
    public static final int MESSAGE_SENT = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_DELIEVERED = 3;

    @DatabaseField(id = true)
    private long message_id;

    @DatabaseField
    private String message_to;

    @DatabaseField
    private String message_sender;

    @DatabaseField
    private int message_state;

    @DatabaseField(dataType = DataType.LONG_STRING)
    private String message;

    /**
     * ORMLite calls this when loading rows; it defaults the state to MESSAGE_SENT, and the stored
     * value then replaces that default.
     */
    public ChatDao() {
        message_state = MESSAGE_SENT;
    }

    public ChatDao(String message, String sender, String to, int message_state) {
        // The key is the current time in milliseconds at construction, not a value passed in.
        message_id = System.currentTimeMillis();
        this.message = message;
        this.message_sender = sender;
        this.message_state = message_state;
        this.message_to = to;
    }

    public void setState(int state) {
        message_state = state;
    }

    public long getMessage_id() {
        return message_id;
    }

    public String getMessage() {
        return message;
    }

    public String getMessage_sender() {
        return message_sender;
    }

    public int getMessage_state() {
        return message_state;
    }

    public boolean isMe() {
        // True only for a non-empty sender equal to patient in any case, such as PATIENT or
        // Patient; null or empty gives false.
        return !StringUtils.isNullOrEmpty(message_sender) && message_sender.equalsIgnoreCase("patient");
    }

    public String getMessage_to() {
        return message_to;
    }

    public void setMessage_to(String message_to) {
        this.message_to = message_to;
    }
}
