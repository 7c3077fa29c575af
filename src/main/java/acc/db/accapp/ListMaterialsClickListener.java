/*
 * Click handler for the ListMaterials screen, with the mode fixed at construction. Mode 0 offers a
 * four-option choice, mode 1 reloads by the picked calendar date under a progress dialog on a
 * background ActionThread, and any other value reloads the list at once with -1.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;
import app.tasks.ActionThread;

public final class ListMaterialsClickListener implements View.OnClickListener {
    public final int mode;
    public final ListMaterials list;

    public ListMaterialsClickListener(ListMaterials list, int mode) {
        this.mode = mode;
        this.list = list;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                try {
                    MultiChoiceTask multiChoiceTask = new MultiChoiceTask();
                    multiChoiceTask.selection = null;
                    multiChoiceTask.choices = new int[]{2131888319, 2131888839, 2131887331, 2131886892};
                    multiChoiceTask.execute(this.list, view);
                    multiChoiceTask.onDone = new ActionRunnable(this, 18);
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc955", e);
                    return;
                }
            case 1:
                try {
                    this.list.currentGuid = this.list.calendarEdit.getDate();
                    // The final true makes the dialog indeterminate, with an empty title. The
                    // dialog is passed to ActionThread mode 12 together with this listener.
                    ProgressDialog dialog = ProgressDialog.show(this.list, "", this.list.getLang(2131888312), true);
                    new ActionThread(this, dialog, 12).start();
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc454", e);
                    return;
                }
            default:
                this.list.reloadData(-1);
                return;
        }
    }
}
