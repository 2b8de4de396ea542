/*
 * Robolectric tests of the package screens. PackageActivity, opened after enrolling with a doctor
 * code, shows the doctor, price and duration. Paying goes through Checkout, whose static
 * paidForTests decides the answer: left null the payment fails, and set to an id it succeeds with
 * that id. The other tests browse the PackageNew list and its banner, open the stored doctor
 * profile and dial support from PackageAboutActivity.
 */
package com.zenrabex.wellbing.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.razorpay.Checkout;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.utils.AppPreference;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buying a package, browsing packages, package information and support call. */
public class PackageActivityTest extends CareProgramTestCase {

    /**
     * paidForTests is static, so it is reset after each test to keep a paid answer from carrying
     * into the next one.
     */
    @After
    public void unpaid() {
        Checkout.paidForTests = null;
    }

    /**
     * Enrols with DOC1001 first, then waits for the doctor's name, which arrives after the screen
     * is set up.
     */
    private PackageActivity openPackage() throws Exception {
        enrol("DOC1001");
        PackageActivity p = Robolectric.buildActivity(PackageActivity.class).setup().get();
        waitFor("the doctor", () -> "Dr. Meera Kulkarni".equals(
                ((TextView) p.findViewById(R.id.doc_name_package)).getText().toString()));
        return p;
    }

    @Test
    public void payingIsRefusedByTheBillingService() throws Exception {
        PackageActivity p = openPackage();
        assertEquals("1499", ((TextView) p.findViewById(R.id.package_price)).getText().toString());
        assertEquals("3 Months", ((TextView) p.findViewById(R.id.package_duration)).getText().toString());
        p.findViewById(R.id.pay_btn).performClick();
        waitFor("the billing answer", () -> ShadowToast.getTextOfLatestToast() != null);
        // The failure toast starts with "Payment failed: 0", and the rest of its text is not
        // checked.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Payment failed: 0"));
        // The default is true, so this passes only if false was actually stored for "payment".
        assertFalse(AppPreference.getBoolean("payment", true, app));
        assertFalse(p.isFinishing());
    }

    @Test
    public void aPaidAnswerRecordsThePaymentAndCloses() throws Exception {
        PackageActivity p = openPackage();
        // Must be set before the click so the billing answer carries this payment id.
        Checkout.paidForTests = "pay_TEST123";
        p.findViewById(R.id.pay_btn).performClick();
        waitFor("the billing answer", p::isFinishing);
        assertEquals("Payment Successful: pay_TEST123", ShadowToast.getTextOfLatestToast());
        // The default is false here, so the screen must have stored true.
        assertTrue(AppPreference.getBoolean("payment", false, app));
    }

    @Test
    public void theHeaderOpensTheStoredDoctorProfile() throws Exception {
        PackageActivity p = openPackage();
        p.findViewById(R.id.package_header).performClick();
        // The header starts DoctorProfileActivity, and the test builds it from that same intent.
        Intent profile = shadowOf(app).getNextStartedActivity();
        DoctorProfileActivity d = Robolectric.buildActivity(DoctorProfileActivity.class, profile).setup().get();
        waitFor("the stored profile", () -> "Dr. Meera Kulkarni".equals(
                ((TextView) d.findViewById(R.id.title)).getText().toString()));
        // The qualification, like the name, comes from the profile stored when enrolling.
        assertEquals("MBBS, MD (Medicine), Fellowship in Diabetology",
                ((TextView) d.findViewById(R.id.qualification)).getText().toString());
    }

    @Test
    public void payingOfflineAsksForTheInternet() throws Exception {
        PackageActivity p = openPackage();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the screen treat the device as offline. The toast is shown on
        // the click itself, so no wait is needed.
        shadowOf(cm).setActiveNetworkInfo(null);
        p.findViewById(R.id.pay_btn).performClick();
        assertEquals("Please connect to the Internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void browsingPackagesListsThemAndSlidesTheBanner() throws Exception {
        PackageNew p = Robolectric.buildActivity(PackageNew.class).setup().get();
        ListView list = (ListView) p.findViewById(R.id.package_list);
        // The list holds 11 packages, and row 2 is headed "Essential 2".
        assertEquals(11, list.getAdapter().getCount());
        RippleView row = (RippleView) list.getAdapter().getView(2, null, list);
        assertEquals("Essential 2", ((TextView) row.findViewById(R.id.package_header)).getText().toString());
        tap(row);
        // Tapping a row shows a toast that starts with the package's header.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Essential 2"));
        ViewPager pager = (ViewPager) p.findViewById(R.id.package_page_viewer);
        // The banner advances by itself, so the test waits for page 1 instead of swiping.
        waitFor("the banner to slide", () -> pager.getCurrentItem() == 1);
    }

    @Test
    public void packageInformationCallsSupport() throws Exception {
        PackageAboutActivity a = Robolectric.buildActivity(PackageAboutActivity.class).setup().get();
        tap(a.findViewById(R.id.footer));
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The footer starts a dial to the support number, not a call.
        assertEquals("tel:+910000000000", dial.getData().toString());
    }
}
