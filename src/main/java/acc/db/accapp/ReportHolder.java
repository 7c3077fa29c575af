package acc.db.accapp;

import android.view.View;

/**
 * An export of report asked for by view, which stays disabled until it has started (TaskRunnable
 * 11). flag is the report's second-language choice.
 */
public final class ReportHolder {
    public final BaseReport report;
    public final boolean flag;
    public final View view;

    public ReportHolder(BaseReport report, boolean flag, View view) {
        this.report = report;
        this.flag = flag;
        this.view = view;
    }
}
