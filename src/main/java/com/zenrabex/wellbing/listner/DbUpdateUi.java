package com.zenrabex.wellbing.listner;

/**
 * To refresh the ui when particular data changes in background
 */
public interface DbUpdateUi {
    /**
     * data is an Object, so each implementation casts it according to why.
     */
    void onUpdateUiFromDb(Object data, int why);
}
