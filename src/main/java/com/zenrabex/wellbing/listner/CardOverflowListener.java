package com.zenrabex.wellbing.listner;

/**
 * Helper to handle card overflow menu operations.
 */
public interface CardOverflowListener {
    /**
     * Codes chain from EDIT=0, so appending after LIST keeps existing values stable.
     */
    public final static int EDIT = 0;
    public final static int DELETE = EDIT + 1;
    public static final int LIST = DELETE + 1;

    /**
     * o is untyped, so each implementation casts it for the card it handles.
     */
    public void onOverflowOperation(int operation, int position, Object o);
}
