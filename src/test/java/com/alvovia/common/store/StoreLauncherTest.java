/*
 * Checks that StoreLauncher.logEvent, given a title and a text, shares the text through a system
 * chooser: the chooser carries the title, and the ACTION_SEND intent wrapped inside it carries the
 * text as plain text.
 */
package com.alvovia.common.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoreLauncherTest {

    @Test
    public void sharedTextGoesThroughTheChooser() {
        // setup() takes the activity to its resumed state; its Robolectric shadow records started
        // intents instead of opening them, and getNextStartedActivity reads them back.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new StoreLauncher(() -> activity).logEvent("Tell a friend", "Play this game\nhttps://example.com/app");

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Tell a friend", String.valueOf(chooser.getCharSequenceExtra(Intent.EXTRA_TITLE)));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Play this game\nhttps://example.com/app", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
