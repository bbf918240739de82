/*
 * Walks from the home tab's left title button to LoginActivity. It checks that the first login
 * starts StudyActivity with the first_login drawable as its image extra, that tapping the image
 * finishes it, and that a second LoginActivity built from the same intent starts nothing.
 */
package com.soltaVia.cebActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.soltaVia.cebActivity.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.AppTest;

/** A coach mark (here the first login's) shows once over its screen, goes with a tap, and never shows again. */
@RunWith(RobolectricTestRunner.class)
public class CoachMarkJobTest extends AppTest {

    @Test
    public void firstLoginShowsCoachMarkOnce() {
        CebHomeTabActivity home = home();
        // The tab host runs its screens through the LocalActivityManager, so the visible screen is
        // taken from there rather than from home.
        Activity index = home.getLocalActivityManager().getCurrentActivity();
        index.findViewById(R.id.title_bar_btn_left).performClick();
        Intent toLogin = shadowOf(index).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        Intent toStudy = shadowOf(login).getNextStartedActivity();
        assertEquals(StudyActivity.class.getName(), toStudy.getComponent().getClassName());
        assertEquals(R.drawable.first_login, toStudy.getIntExtra(StudyActivity.STUDY_IMAGE, 0));
        StudyActivity study = Robolectric.buildActivity(StudyActivity.class, toStudy).setup().get();
        assertEquals(R.drawable.first_login, shadowOf(study.findViewById(R.id.study_image).getBackground()).getCreatedFromResId());
        study.findViewById(R.id.study_image).performClick();
        assertTrue(study.isFinishing());

        // Reusing the first intent leaves what the first launch recorded as the only difference
        // between the two launches.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
