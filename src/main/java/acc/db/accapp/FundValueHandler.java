package acc.db.accapp;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

/** رد متنوّع لأحداث MovementFund — المودّ يحدّد المعالجة. */
public final class FundValueHandler implements ValueCallback {
    public final int mode;
    public final MovementFund fund;

    /**
     * Mode 0 fills the cost center from the account field. Any other mode starts a fund transfer.
     */
    public FundValueHandler(MovementFund movementFund, int i) {
        this.mode = i;
        this.fund = movementFund;
    }

    @Override
    public final void handle(BondSelectedEvent event, String s) {
        MovementFund movementFund = this.fund;
        int i = this.mode;
        String str = event.value;
        switch (i) {
            case 0: {
                int i2 = MovementFund.DEFAULT_TYPE;
                try {
                    // Copies the held cost-center GUID only in cost-center mode. Hold1 must be
                    // true and Hold2 neither empty nor the zero GUID.
                    if (movementFund.isCostCenter && ArbConvert.StrToBool(movementFund.fieldAccountEdit.getHold1()) && !movementFund.fieldAccountEdit.getHold2().equals("00000000-0000-0000-0000-000000000000") && !movementFund.fieldAccountEdit.getHold2().equals("")) {
                        movementFund.costEdit.setGUID(movementFund.fieldAccountEdit.getHold2());
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc524", e);
                }
                return;
            }
            default: {
                String dateEdit = movementFund.dateEdit.getDate();
                movementFund.startDialogWait(2131887392);
                // Progress is shown before the thread starts. The selected value and the screen's
                // date go to FundLoadThread.
                new FundLoadThread(movementFund, str, dateEdit, 1).start();
                return;
            }
        }
    }
}
