package com.alvovia.common.store;

import android.content.Intent;

import com.alvovia.common.ContextProvider;
import com.alvovia.core.EventSink;

/**
 * Shares a text through the system chooser: the event name is the chooser's title and the value
 * the shared text. Failures, such as no app able to share, are swallowed.
 */
public class StoreLauncher implements EventSink {

    private ContextProvider contextProvider;

    public StoreLauncher(ContextProvider contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public void logEvent(String title, String text) {
        try {
            final Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            contextProvider.getContext().startActivity(Intent.createChooser(sendIntent, title));
        } catch (Exception e) {

        }
    }
}
