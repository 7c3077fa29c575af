/*
 * Shows a payment-method picker without a title bar over the POS activity and hands the choice
 * back to it. Each button carries a payment row number as its tag. A click passes that row to
 * setPaymentRow, then either opens the calculator or prints using the total and print flags
 * captured by the constructor, and closes the dialog.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class PaymentDialog {
    private POS act;
    private Dialog dialog;
    public boolean isPrintPreview,isPageA4,isCloseBill,isLatinName;
    public double total;
    public View view;
    ////////////////////////////////////////////////////////////////////////////
    public PaymentDialog(POS act, double total ,View view, boolean isLatinName, boolean isPrintPreview, boolean isPageA4, boolean isCloseBill, boolean futures, boolean card)
    {
        try {
            if (this.dialog != null && this.dialog.isShowing()) return;

            this.act = act;
            this.view=view;
            this.isLatinName=isLatinName;
            this.isCloseBill=isCloseBill;
            this.isPrintPreview = isPrintPreview;
            this.isPageA4 = isPageA4;
            this.total=total;

            this.dialog = new Dialog(act);
            this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            this.dialog.setContentView(R.layout.show_payment);
            Global.setLayoutLang(this.dialog, R.id.layout_main);
            Global.setColorLayout(null, this.dialog, R.id.layout_main, true);

            TextView textTitle = this.dialog.findViewById(R.id.textTitle);
            textTitle.setText(Global.getLang(R.string.payment));

            Button butCash= this.dialog.findViewById(R.id.butCash);
            // Tags are the rows passed to setPaymentRow: cash 0, futures 1, bank 2, card 3;
            // onClick reads them back.
            butCash.setTag(0);
            butCash.setOnClickListener(new num_clicker());

            Button butBank= this.dialog.findViewById(R.id.butBank);
            butBank.setTag(2);
            butBank.setOnClickListener(new num_clicker());

            Button butFutures= this.dialog.findViewById(R.id.butFutures);
            butFutures.setTag(1);
            butFutures.setOnClickListener(new num_clicker());

            // The whole layout holding the button is hidden, not only the button.
            if (!futures)
                this.dialog.findViewById(R.id.layoutFutures).setVisibility(View.GONE);

            Button butCard= this.dialog.findViewById(R.id.butCard);
            butCard.setTag(3);
            butCard.setOnClickListener(new num_clicker());

            if (!card)
                this.dialog.findViewById(R.id.layoutCard).setVisibility(View.GONE);


            this.dialog.setOnDismissListener(
                    new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {


                        }
                    }
            );
            // A touch outside does not close the picker; a button press or the back key does.
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.show();
        }
        catch(Exception e) {
            Global.addError("Acc545", e);
        }
    }
    ////////////////////////////////////////////////////////////////////////////
    private class num_clicker implements View.OnClickListener
    {
        public void onClick(View v)
        {
            try {
                int row=(Integer)v.getTag();
                act.setPaymentRow(row);
                // Only row 0 with isShowCalculatorAfterPrinting on opens the calculator with the
                // total; every other case prints straight away through clickPrintPos2.
                if(Setting.isShowCalculatorAfterPrinting && row==0){
                    act.showCalculator(total,view,isLatinName,isPrintPreview,isPageA4,isCloseBill);
                }
                else
                    act.clickPrintPos2(view,isLatinName,isCloseBill,isPrintPreview,isPageA4);
                // Reached after either call; if one throws, the catch skips this and the dialog
                // stays open.
                dialog.dismiss();
            }
            catch(Exception e) {
                Global.addError("Acc639", e);
            }

        }
    }

}
