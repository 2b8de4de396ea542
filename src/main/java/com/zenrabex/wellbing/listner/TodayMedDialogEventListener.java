/*
 * Callback for dialog actions, passing an int event code from 1 (TAKE) to 7 (OPEN_TAKE) with an
 * untyped payload object.
 */
package com.zenrabex.wellbing.listner;

/**
 * Notification prompt dialog actions listener.
 */
public interface TodayMedDialogEventListener {
    public static final int TAKE = 1;
    public static final int CANCEL = 2;
    public static final int SKIP = 3;
    public static final int UNSKIP = 4;
    public static final int UNTAKE = 5;
    public static final int RESCHEDULE = 6;
    public static final int OPEN_TAKE = 7;

    public void onEvent(int event, Object data);
}
