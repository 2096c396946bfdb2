/*
 * Builds an ACTION_SEND text intent with the song's title and link and opens the system chooser.
 * execute runs on the caller's thread: it calls onPrepare first, then onExecuteSuccess or, if
 * starting the chooser throws, onExecuteFail.
 */
package com.share.shareapp.music.task;

import android.content.Context;
import android.content.Intent;

/**
 * Shares an online song's title and link through the system share sheet.
 */
public abstract class ShareLinkTask {
    private final Context context;
    private final String title;
    private final String link;

    public ShareLinkTask(Context context, String title, String songId, String link) {
        this.context = context;
        this.title = title;
        this.link = link;
    }

    public abstract void onPrepare();

    public abstract void onExecuteSuccess(Void result);

    public abstract void onExecuteFail(Exception e);

    public void execute() {
        onPrepare();
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            // The shared text is the title, one space, then the link: for a title of "Song A" it
            // reads "Song A " followed by the link.
            intent.putExtra(Intent.EXTRA_TEXT, title + " " + link);
            context.startActivity(Intent.createChooser(intent, title));
            onExecuteSuccess(null);
        } catch (Exception e) {
            onExecuteFail(e);
        }
    }
}
