/*
 * Toggle handler for one row of a ToggleAdapter. Every click marks the host as changed, takes the
 * row index from the clicked view's tag, flips one flag of that ToggleItem and refreshes the
 * adapter. The mode picks the flag: 0 secondFlag, 1 fifthFlag, 2 fourthFlag, 3 thirdFlag, and any
 * other value firstFlag.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class ToggleClickListener implements View.OnClickListener {
    public final int mode;
    public final ToggleAdapter adapter;

    public ToggleClickListener(ToggleAdapter adapter, int mode) {
        this.mode = mode;
        this.adapter = adapter;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                try {
                    // markChanged runs before the tag is read, so the host is marked changed even
                    // when the lookup below then fails.
                    adapter.host.markChanged(true);
                    // The tag must be an Integer row index. A missing tag, a tag of another type,
                    // or an index outside items throws, and the catch only logs it.
                    int index = ((Integer) view.getTag()).intValue();
                    ToggleItem toggleItem = adapter.items[index];
                    // Only the value 1 turns into 0; any other value becomes 1, so a flag holding
                    // 2 becomes 1.
                    if (toggleItem.secondFlag == 1) {
                        toggleItem.secondFlag = 0;
                    } else {
                        toggleItem.secondFlag = 1;
                    }
                    // The refresh redraws the rows so the new flag value shows; without it the
                    // list keeps showing the old state.
                    adapter.notifyDataSetChanged();
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc342", e);
                    return;
                }
            case 1:
                try {
                    adapter.host.markChanged(true);
                    int index = ((Integer) view.getTag()).intValue();
                    ToggleItem toggleItem = adapter.items[index];
                    if (toggleItem.fifthFlag == 1) {
                        toggleItem.fifthFlag = 0;
                    } else {
                        toggleItem.fifthFlag = 1;
                    }
                    adapter.notifyDataSetChanged();
                    return;
                } catch (Exception e) {
                    // Modes 1 and 2 log under the same code Acc344, so their failures share one
                    // label.
                    ArbGlobal.addError("Acc344", e);
                    return;
                }
            case 2:
                try {
                    adapter.host.markChanged(true);
                    int index = ((Integer) view.getTag()).intValue();
                    ToggleItem toggleItem = adapter.items[index];
                    if (toggleItem.fourthFlag == 1) {
                        toggleItem.fourthFlag = 0;
                    } else {
                        toggleItem.fourthFlag = 1;
                    }
                    adapter.notifyDataSetChanged();
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc344", e);
                    return;
                }
            case 3:
                try {
                    adapter.host.markChanged(true);
                    int index = ((Integer) view.getTag()).intValue();
                    ToggleItem toggleItem = adapter.items[index];
                    if (toggleItem.thirdFlag == 1) {
                        toggleItem.thirdFlag = 0;
                    } else {
                        toggleItem.thirdFlag = 1;
                    }
                    adapter.notifyDataSetChanged();
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc343", e);
                    return;
                }
            // Reached by any mode other than 0 to 3, including negative values.
            default:
                try {
                    adapter.host.markChanged(true);
                    int index = ((Integer) view.getTag()).intValue();
                    ToggleItem toggleItem = adapter.items[index];
                    if (toggleItem.firstFlag == 1) {
                        toggleItem.firstFlag = 0;
                    } else {
                        toggleItem.firstFlag = 1;
                    }
                    adapter.notifyDataSetChanged();
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc341", e);
                    return;
                }
        }
    }
}
