/*
 * Builds a print menu for a bill screen and sends the chosen row to that screen's Latin print,
 * preview, A4 and form-switch actions. execute stores the screen before handing over to ArbMenu,
 * and startMenu and clickMenu both read that stored screen, so it has to be set before they run.
 */
package com.taldavik.accapp;

import android.view.View;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbstandard.ArbMenu;

public class AppMenuPrinterBill extends ArbMenu {
	public BillsBase act;
	/**
	 * These distinct ids tie each added row to its action in clickMenu.
	 */
	private final int printingLatinID = 1;
	private final int previewID = 2;
	private final int previewLatinID = 3;
	private final int styleID = 4;
	private final int previewA4ID = 5;
	
	
	public AppMenuPrinterBill() {
	}

	
	public void execute(BillsBase act, View view) {
		this.act = act;
		super.execute(act, view);
	}
	
	@Override
	public void startMenu() {
		menu = ArbDbGlobal.getLang("menu");
		addRow(printingLatinID, ArbDbGlobal.getLang(R.string.printing_in_latin)); 
		addRow(previewID, ArbDbGlobal.getLang(R.string.preview));
		addRow(previewLatinID, ArbDbGlobal.getLang(R.string.preview_in_latin));
		addRow(previewA4ID, ArbDbGlobal.getLang(R.string.print_a4));
		// The label reads form 1 when modelPrintBill is 1 and form 2 for any other value.
		if(act.modelPrintBill == 1)
			addRow(styleID, ArbDbGlobal.getLang(R.string.form) + " 1");
		else
			addRow(styleID, ArbDbGlobal.getLang(R.string.form) + " 2");
	}

	@Override
	public void clickMenu(int id) {
		// An unknown id does nothing; any exception thrown by an action is logged under Acc743 and
		// is not passed on.
		try
		{
			if(id == printingLatinID)
				act.printingLatin(view);
			else if(id == previewID)
				act.previewBill(view);
			else if(id == previewLatinID)
				act.previewLatin(view);
			else if(id == previewA4ID)
				act.previewA4(view);
			else if(id == styleID)
				act.setModelPrintBill();
			return;
		}
		catch(Exception ex) {   Global.addError("Acc743", ex);	}
		
	}

	@Override
	public void setSizeTextView(TextView textView) {
		ArbDbGlobal.setSizeTextView(act, textView);
		
	}
}
