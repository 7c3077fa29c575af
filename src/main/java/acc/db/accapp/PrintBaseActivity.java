/*
 * Adds receipt, order and ticket printing to PosBaseActivity screens. Each method either hands the
 * job to a socket method on AppGlobals.mainActivity or posts a print action to the UI thread. The
 * receipt and order methods first read currentGuid and do nothing when it equals the literal they
 * compare against.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public abstract class PrintBaseActivity extends PosBaseActivity {

    /**
     * printReceipt, printReceiptCopy and printReceiptPreview differ only in the code they pass to
     * InvoicePrintAction: 3, 0 and 4.
     */
    public final void printReceipt(final boolean printSilent, final String guidInvoice, final boolean isPre, final boolean isLabel,
                                   final DialogMessage d) {
        if (currentGuid.equals("00000000-0000-0000-0000-000000000000")) return;
        // currentGuid is copied, so the posted action uses the value from call time even if the
        // field changes before the action runs.
        final String guidSql = currentGuid;
        runOnUiThread(new InvoicePrintAction(PrintBaseActivity.this, guidSql, printSilent, guidInvoice, isPre, isLabel, d, 3));
    }

    public final void printReceiptCopy(final boolean printSilent, final String guidInvoice, final boolean isPre, final boolean isLabel,
                                       final DialogMessage d) {
        if (currentGuid.equals("00000000-0000-0000-0000-000000000000")) return;
        final String guidSql = currentGuid;
        runOnUiThread(new InvoicePrintAction(PrintBaseActivity.this, guidSql, printSilent, guidInvoice, isPre, isLabel, d, 0));
    }

    public final void printReceiptPreview(final boolean printSilent, final String guidInvoice, final boolean isPre, final boolean isLabel,
                                          final DialogMessage d) {
        if (currentGuid.equals("00000000-0000-0000-0000-000000000000")) return;
        final String guidSql = currentGuid;
        runOnUiThread(new InvoicePrintAction(PrintBaseActivity.this, guidSql, printSilent, guidInvoice, isPre, isLabel, d, 4));
    }

    public final void sendPrintOrder(final OrderPrinter printer, final boolean printAll, final boolean repeatLabel, final boolean printMeal) {
        if (currentGuid.equals("00000000-0000-0000-0000-000000000000")) return;
        final String guidSql = currentGuid;
        // In socket mode the order goes to setPrintOrderSocket and the method returns. No local
        // action is posted, even when that call fails.
        if (GuidUtils.isSocketMode()) {
            try {
                AppGlobals.mainActivity.setPrintOrderSocket(guidSql);
            } catch (Exception ex) {
                ArbGlobal.addError("Acc990", ex);
            }
            return;
        }
        runOnUiThread(new OrderPrintAction(PrintBaseActivity.this, guidSql, printer, printAll, repeatLabel, printMeal));
    }

    public final void printPosTicket(final String guidInvoice,
                                     final String ticket,
                                     boolean isRepeat,
                                     final boolean printMeal,
                                     final String invoiceDate,
                                     boolean barcode,
                                     boolean sequenced,
                                     boolean debit,
                                     final DialogMessage dialogMessage) {

        // Under AppMode.currentMode 7 without repeat-print permission, the ticket is always printed as not
        // repeated.
        if (AppMode.currentMode == 7 && !Settings.canRepeatPrint()) {
            isRepeat = false;
        }

        try {
            // When bills print on the server for a client SQL connection, the socket call gets
            // isRepeat && debit and a flag for AppMode.currentMode being 2, then the method
            // returns. If the check or the call throws, the error is logged and the ticket is
            // printed locally below.
            if (Settings.isPrintBillServer && AppGlobals.getDataSource().connection.isClientSQL()) {
                AppGlobals.mainActivity.setPrintPosSocket(guidInvoice, invoiceDate, isRepeat && debit, AppMode.currentMode == 2);
                return;
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc989", ex);
        }

        runOnUiThread(new PosPrintAction(PrintBaseActivity.this, guidInvoice, ticket, isRepeat, printMeal, invoiceDate,
                barcode, sequenced, debit, dialogMessage));

    }

}
