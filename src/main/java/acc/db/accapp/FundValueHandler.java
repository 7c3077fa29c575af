/*
 * Handles a selection event for a MovementFund screen in one of two ways, fixed at construction by
 * mode. Mode 0 copies the GUID held by the account field into the cost-center field. Every other
 * mode opens a wait dialog and starts a FundLoadThread with the event's value and the screen's
 * date. The text argument does not affect either path.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

/** رد متنوّع لأحداث MovementFund — المودّ يحدّد المعالجة. */
public final class FundValueHandler implements ValueCallback {
    public final int mode;
    public final MovementFund fund;

    public FundValueHandler(MovementFund fund, int mode) {
        this.mode = mode;
        this.fund = fund;
    }

    @Override
    public final void handle(BondSelectedEvent event, String text) {
        MovementFund movementFund = this.fund;
        switch (mode) {
            case 0: {
                try {
                    // The cost field is set only when the screen uses cost centers, Hold1 converts
                    // to true, and Hold2 is neither empty nor the zero GUID.
                    if (movementFund.isCostCenter && ArbConvert.StrToBool(movementFund.fieldAccountEdit.getHold1()) && !movementFund.fieldAccountEdit.getHold2().equals("00000000-0000-0000-0000-000000000000") && !movementFund.fieldAccountEdit.getHold2().equals("")) {
                        movementFund.costEdit.setGUID(movementFund.fieldAccountEdit.getHold2());
                    }
                } catch (Exception e) {
                    // Errors are only logged, so the screen keeps its previous cost value.
                    ArbGlobal.addError("Acc524", e);
                }
                return;
            }
            default: {
                String date = movementFund.dateEdit.getDate();
                movementFund.startDialogWait(2131887392);
                // Progress is shown before the thread starts. The selected value and the screen's
                // date go to FundLoadThread.
                new FundLoadThread(movementFund, event.value, date, 1).start();
                return;
            }
        }
    }
}
