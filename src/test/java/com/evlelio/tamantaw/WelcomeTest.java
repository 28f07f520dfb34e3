/*
 * Builds WelcomeActivity under Robolectric, clicks its skip button and checks that the next
 * activity it starts is LoginActivity.
 */
package com.evlelio.tamantaw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evlelio.tamantaw.activities.LoginActivity;
import com.evlelio.tamantaw.activities.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WelcomeTest extends ServerTest {
    @Test
    public void skipLeadsToLogin() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.btn_skip).performClick();
        // Robolectric returns null here when no activity was started, so the next line would throw
        // and fail the test.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
