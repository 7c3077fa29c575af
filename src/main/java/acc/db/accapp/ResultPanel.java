package acc.db.accapp;

import android.view.View;
import android.widget.TextView;

/**
 * The totals line under a report preview's table. ActionThread 21 loads them on a worker thread
 * (activity.loadResult) and VisitRunnable 7 shows them.
 */
public final class ResultPanel {
    public final ReportPreview activity;
    public final TextView view;

    public ResultPanel(ReportPreview activity, TextView view) {
        this.activity = activity;
        this.view = view;
    }

    /** UI thread. */
    public void show(ResultItem result) {
        view.setText(result.text);
        view.setVisibility(View.VISIBLE);
    }
}
