package com.zenrabex.wellbing.ui;

import android.content.Intent;

import com.zenrabex.wellbing.AppTestCase;
import com.zenrabex.wellbing.WalkthroughActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class WelcomeRoutingTest extends AppTestCase {

    @Test
    public void firstRunShowsTheWalkthrough() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(WalkthroughActivity.class.getName(), next.getComponent().getClassName());
    }
}
