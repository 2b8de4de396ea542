/*
 * Callback for blood glucose entry actions, coded as consecutive ints: edit 0, delete 1, list 2.
 */
package com.zenrabex.wellbing.listner;

public interface BloodGlucoseListener {
    public final static int BG_EDIT = 0;
    public final static int BG_DELETE = BG_EDIT + 1;
	public final static int BG_LIST = BG_DELETE + 1;

	public void onBgOperation(int operation, int position, Object o);
}
