package com.zenrabex.wellbing.listner;

import com.zenrabex.wellbing.model.MedicineTakingTime;

/**
 * Medicine list adapter save todays medicine taken update to database
 */
public interface SaveTodaysMedUpdateListener {
    /**
     * index is a long here while MedicineTakingTime.getIndex returns an int.
     */
    void save(long index, int state, MedicineTakingTime medicineTakingTime);
}
