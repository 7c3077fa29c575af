/*
 * Shows a dialog about one EntryBonds record. run reads the record by guid and adds its number,
 * date and any notes under the message's subtitle, then shows that text under the message's title
 * with an OK button. An AlertDialog must be shown from the UI thread, so run belongs on screen's
 * UI thread.
 */
package acc.db.accapp;

import android.app.AlertDialog;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Shows a message about the record guid of screen: the message's title and subtitle over the
 * record's number, date and notes.
 */
public final class ReportRunnable implements Runnable {
    public final ReportActivity screen;
    public final String guid;
    public final DialogMessage message;

    public ReportRunnable(ReportActivity screen, String guid, String userGuid, DialogMessage message) {
        this.screen = screen;
        this.guid = guid;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            StringBuilder text = new StringBuilder(message.subtitle);
            ArbDbCursor cursor = AppGlobals.getDb().rawQuery("select Number, DateTime, Notes from EntryBonds where GUID = ?",
                    guid);
            try {
                // moveToFirst is false when no row has this GUID, and the text then stays the
                // subtitle alone.
                if (cursor.moveToFirst()) {
                    text.append('\n').append(screen.getLang(R.string.BondNumber)).append(": ").append(cursor.getInt("Number"));
                    text.append('\n').append(cursor.getStr("DateTime"));
                    // An empty Notes value adds no blank line.
                    if (!cursor.getStr("Notes").equals("")) {
                        text.append('\n').append(cursor.getStr("Notes"));
                    }
                }
            } finally {
                // Closing in finally releases the cursor even when a read throws, before the
                // dialog is built.
                cursor.close();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(screen);
            builder.setTitle(message.title);
            builder.setMessage(text.toString());
            builder.setPositiveButton(R.string.ok, null);
            builder.show();
        } catch (Exception e) {
            // A failing query or dialog is logged here rather than thrown, and no dialog appears.
            ArbGlobal.addError("Acc2805", e);
        }
    }
}
