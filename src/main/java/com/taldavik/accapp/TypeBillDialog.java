/*
 * Shows a modal choice of bill type for a POS sale, then hands the choice back to the POS screen
 * before continuing to either the calculator or direct printing. The constructor copies the print
 * options into public fields and builds the dialog. The shared num_clicker listener reads those
 * fields back when a button is tapped, so they carry state between the two steps. Failures in
 * either step are logged under a code rather than thrown.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class TypeBillDialog {
    /**
     * Passed through to the click handler, where only a value of 0 allows the calculator path.
     */
    public int payment;
    private Dialog dialog;
    private POS act;
    public boolean isLatinName;
    public boolean isCloseBill;
    public boolean isPrintPreview;
    public boolean isPageA4;
    public double total;
    /**
     * The view passed on to the POS calls, kept apart from the view of the tapped button.
     */
    public View view;

    public TypeBillDialog(POS act, double total, View view, boolean isLatinName, boolean isPrintPreview, boolean isPageA4, boolean isCloseBill, int payment) {
        try {
            if (dialog != null && dialog.isShowing()) return;
            this.payment = payment;
            this.act = act;
            this.view = view;
            this.isLatinName = isLatinName;
            this.isCloseBill = isCloseBill;
            this.isPrintPreview = isPrintPreview;
            this.isPageA4 = isPageA4;
            this.total = total;

            dialog = new Dialog(act);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// Hide the title bar
            dialog.setContentView(R.layout.show_typebill);
            Global.setLayoutLang(dialog, R.id.layout_main);
            Global.setColorLayout(null, dialog, R.id.layout_main, true);
            ((TextView) dialog.findViewById(R.id.textTitle)).setText(Global.getLang(R.string.type_bill));

            // Each button carries its bill type as an Integer tag that num_clicker reads back; the
            // three buttons share one listener class and differ only by tag.
            Button butInternal = (Button) dialog.findViewById(R.id.butInternal);
            butInternal.setTag(0);
            butInternal.setOnClickListener(new num_clicker());
            Button butExternal = (Button) dialog.findViewById(R.id.butExternal);
            butExternal.setTag(1);
            butExternal.setOnClickListener(new num_clicker());
            Button butDelivery = (Button) dialog.findViewById(R.id.butDelivery);
            butDelivery.setTag(3);
            butDelivery.setOnClickListener(new num_clicker());

            dialog.setOnDismissListener(new Dialog.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            // Taps outside the dialog don't close it, so the flow continues only through a button
            // or another way of dismissing it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            // Any failure while building or showing the dialog is logged, and the constructor
            // returns normally, possibly with no dialog on screen.
            Global.addError("Acc545", e);
        }
    }

    private class num_clicker implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            try {
                // Unboxes the Integer tag set on the button; a view without a tag would throw here
                // and fall into the catch below.
                int typeBill = (int) view.getTag();
                // The type is recorded on the POS screen before either path below runs.
                act.setTypeBillRow(typeBill);
                // Example: with the setting on and payment 0, tapping butDelivery records type 3
                // and opens the calculator for total; with payment 1, the same tap prints straight
                // away.
                if (Setting.isShowCalculatorAfterPrinting && payment == 0) {
                    act.showCalculator(total, TypeBillDialog.this.view, isLatinName, isPrintPreview, isPageA4, isCloseBill);
                } else {
                    // The argument order differs from showCalculator: isCloseBill comes before the
                    // preview and page flags here.
                    act.clickPrintPos2(TypeBillDialog.this.view, isLatinName, isCloseBill, isPrintPreview, isPageA4);
                }
                // Dismissed only after the follow-up call returns; if that call throws, the catch
                // skips this line and the dialog stays open.
                dialog.dismiss();
            } catch (Exception e) {
                Global.addError("Acc639", e);
            }
        }
    }
}
