package com.zenrabex.wellbing.datepicker;

import java.util.Date;

/**
 * Date and time picker contract.
 */
public class DateTimePicker {

    /**
     * Told the date and time the user has set.
     */
    public interface OnDateTimeSetListener {
        void DateTimeSet(Date date);
    }
}
