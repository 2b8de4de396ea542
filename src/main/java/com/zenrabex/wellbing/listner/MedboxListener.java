/*
 * Callback for medbox menu actions, using chained int codes: suspend 0, delete 1, list 2, resume 3
 * and edit 4. Each code is passed with the item position and an untyped object.
 */
package com.zenrabex.wellbing.listner;

/**
 * Helper to handle medbox overflow menu operations.
 */
public interface MedboxListener {
    public final static int MEDBOX_MED_SUSPEND = 0;
    public final static int MEDBOX_MED_DELETE = MEDBOX_MED_SUSPEND + 1;
    public final static int MEDBOX_LIST = MEDBOX_MED_DELETE + 1;
    public final static int MEDBOX_MED_RESUME = MEDBOX_LIST + 1;
    public final static int MEDBOX_EDIT = MEDBOX_MED_RESUME + 1;

    public void onMedboxOperation(int operation, int position, Object o);
}
