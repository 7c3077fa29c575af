package acc.db.accapp;

import android.view.View;

/** A part of a screen that a task updates (TaskRunnable 18 shows its offline view). */
public class PanelHolder {
    public final View panel;

    public PanelHolder(View panel) {
        this.panel = panel;
    }
}
