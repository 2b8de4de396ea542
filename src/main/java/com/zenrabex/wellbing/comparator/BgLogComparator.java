/*
 * Orders blood glucose entries by last update time, earliest first, mapping Long.compare's result
 * onto exactly -1, 0 or 1.
 */
package com.zenrabex.wellbing.comparator;

import com.zenrabex.wellbing.model.BloodGlucose;

import java.util.Comparator;

public class BgLogComparator implements Comparator<BloodGlucose> {
    @Override
    public int compare(BloodGlucose lhs, BloodGlucose rhs) {
        int result = Long.compare(lhs.getLastUpdateTime(), rhs.getLastUpdateTime());
        if (result == 0) return 0;
        else if (result > 0) return 1;
        else return -1;
    }
}
