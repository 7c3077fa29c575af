package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Flips one flag of the ToggleItem whose index is the clicked view's tag. mode picks the flag: 0
 * secondFlag, 1 fifthFlag, 2 fourthFlag, 3 thirdFlag, any other value firstFlag. Modes 1 and 2 log
 * failures under the same code, Acc344.
 */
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
                ToggleAdapter toggleAdapter = this.adapter;
                try {
                    // markChanged runs before the tag is read, so the host is marked changed even
                    // when the lookup below then fails.
                    toggleAdapter.host.markChanged(true);
                    // The tag must be an Integer index within items. A missing tag, a non-Integer
                    // tag or an out-of-range index throws, and the exception is only logged.
                    int intValue = ((Integer) view.getTag()).intValue();
                    ToggleItem toggleItem = toggleAdapter.items[intValue];
                    // Only 1 becomes 0, and any other value becomes 1. So 0 gives 1, 1 gives 0,
                    // and 2 gives 1.
                    if (toggleItem.secondFlag == 1) {
                        toggleItem.secondFlag = 0;
                    } else {
                        toggleItem.secondFlag = 1;
                    }
                    // The list is redrawn so the new flag state becomes visible.
                    toggleAdapter.notifyDataSetChanged();
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc342", e);
                    return;
                }
            case 1:
                ToggleAdapter toggleAdapter2 = this.adapter;
                try {
                    toggleAdapter2.host.markChanged(true);
                    int intValue2 = ((Integer) view.getTag()).intValue();
                    ToggleItem toggleItem2 = toggleAdapter2.items[intValue2];
                    if (toggleItem2.fifthFlag == 1) {
                        toggleItem2.fifthFlag = 0;
                    } else {
                        toggleItem2.fifthFlag = 1;
                    }
                    toggleAdapter2.notifyDataSetChanged();
                    return;
                } catch (Exception e2) {
                    ArbGlobal.addError("Acc344", e2);
                    return;
                }
            case 2:
                ToggleAdapter toggleAdapter3 = this.adapter;
                try {
                    toggleAdapter3.host.markChanged(true);
                    int intValue3 = ((Integer) view.getTag()).intValue();
                    ToggleItem toggleItem3 = toggleAdapter3.items[intValue3];
                    if (toggleItem3.fourthFlag == 1) {
                        toggleItem3.fourthFlag = 0;
                    } else {
                        toggleItem3.fourthFlag = 1;
                    }
                    toggleAdapter3.notifyDataSetChanged();
                    return;
                } catch (Exception e3) {
                    ArbGlobal.addError("Acc344", e3);
                    return;
                }
            case 3:
                ToggleAdapter toggleAdapter4 = this.adapter;
                try {
                    toggleAdapter4.host.markChanged(true);
                    int intValue4 = ((Integer) view.getTag()).intValue();
                    ToggleItem toggleItem4 = toggleAdapter4.items[intValue4];
                    if (toggleItem4.thirdFlag == 1) {
                        toggleItem4.thirdFlag = 0;
                    } else {
                        toggleItem4.thirdFlag = 1;
                    }
                    toggleAdapter4.notifyDataSetChanged();
                    return;
                } catch (Exception e4) {
                    ArbGlobal.addError("Acc343", e4);
                    return;
                }
            default:
                ToggleAdapter toggleAdapter5 = this.adapter;
                try {
                    toggleAdapter5.host.markChanged(true);
                    int intValue5 = ((Integer) view.getTag()).intValue();
                    ToggleItem toggleItem5 = toggleAdapter5.items[intValue5];
                    if (toggleItem5.firstFlag == 1) {
                        toggleItem5.firstFlag = 0;
                    } else {
                        toggleItem5.firstFlag = 1;
                    }
                    toggleAdapter5.notifyDataSetChanged();
                    return;
                } catch (Exception e5) {
                    ArbGlobal.addError("Acc341", e5);
                    return;
                }
        }
    }
}
