package com.zenrabex.wellbing.datepicker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A date and time chosen in a picker.
 */
public class DateTime {

    private final Date mDate;

    public DateTime(Date date) {
        this.mDate = date;
    }

    /**
     * @return the date and time as "dd/MM/yyyy HH:mm"
     */
    public String getDateString() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(mDate);
    }
}
