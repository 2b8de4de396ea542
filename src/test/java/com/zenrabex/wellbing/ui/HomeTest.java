package com.zenrabex.wellbing.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.ui.dialog.MedBoxDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J9: the home page of HomeActivity. */
public class HomeTest extends LoggedInTestCase {

    @Test
    public void homeShowsTheDaysReadingsAndTipAndDeletesOne() throws Exception {
        HomeActivity home = signUpAndOpenHome();
        View page = page(home, 0).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.home_tip_card).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.home_no_bg).getVisibility());

        logBg(home, "110");
        logBg(home, "145");
        LinearLayout rows = page.findViewById(R.id.home_bg_list);
        waitFor("two readings listed", () -> rows.getChildCount() == 2);
        assertEquals("110 mg/dl", text(rows.getChildAt(0), R.id.log_value_tv));
        assertEquals("Pre-Meal-Breakfast", text(rows.getChildAt(0), R.id.bg_type_tv));
        assertEquals(View.GONE, page.findViewById(R.id.home_no_bg).getVisibility());

        rows.getChildAt(0).findViewById(R.id.delete_bg).performClick();
        MedBoxDialog confirm = (MedBoxDialog) ShadowDialog.getLatestDialog();
        confirm.onClick(confirm.findViewById(R.id.txt_med_pop_Done));
        waitFor("one reading left", () -> rows.getChildCount() == 1);
        assertEquals("145 mg/dl", text(rows.getChildAt(0), R.id.log_value_tv));
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
