/*
 * Single callback that receives the Date chosen as the current date.
 */
package com.zenrabex.wellbing.listner;

import java.util.Date;

/**
 * Date selection listener
 */
public interface CurrentDateListener {
    void onCurrentDateSelected(Date currentDate);
}
