/*
 * Tests where WelcomeActivity sends the user. The first launch starts WalkthroughActivity. A later
 * launch while logged out stays on the welcome screen, whose login view opens LoginActivity with
 * "from" set to "welcome". A logged-in launch first starts RegistrationIntentService and only
 * opens HomeActivity, and finishes, after that service has run. Within one test the app state is
 * shared, so a second WelcomeActivity built in the same test sees the first one's run.
 */
package com.zenrabex.wellbing.ui;

import android.content.Intent;

import com.zenrabex.wellbing.AppTestCase;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.WalkthroughActivity;
import com.zenrabex.wellbing.scheduler.service.RegistrationIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WelcomeRoutingTest extends AppTestCase {

    @Test
    public void firstRunShowsTheWalkthrough() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(WalkthroughActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loggedOutShowsSignUpAndLogin() {
        WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The first launch records that the walkthrough was shown. Its intent is taken here so the
        // second launch can be checked on its own.
        shadowOf(first).getNextStartedActivity(); // the first run's walkthrough
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // A second launch while logged out starts no activity and stays on the welcome screen.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        tap(welcome.findViewById(R.id.txt_welcome_login_rv));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("welcome", next.getStringExtra("from"));
    }

    @Test
    public void loggedInRegistersThenOpensHome() throws Exception {
        signUp();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The view with id txt_welcome_login is not present for a logged-in user.
        assertNull(welcome.findViewById(R.id.txt_welcome_login));
        Intent service = shadowOf(welcome).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
        // Home must not open before the registration service has run.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        runService(service);
        // Home is started only after the service's run completes, so the test polls. It uses peek,
        // which leaves the intent for the next line to take.
        waitFor("home", () -> shadowOf(welcome).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }
}
