/*
 * Saves a bill and its item rows into the local database, inserting a new bill or rewriting an
 * existing one, and keeps material stock quantities and an optional accounting entry in step.
 * createBill1 checks item quantities, reads the pattern's input flag and cost centre, computes
 * totals and the payment kind, then writes the bill header, the item rows and the stock changes.
 * Assembled materials are expanded through getAssembleFormItems, which walks the assembly tree
 * recursively and flattens the leaf components into an array. When assembly or cost pricing
 * applies, the header totals are recomputed from the saved items and written back before any entry
 * is created.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbEntryBondItems;
import com.dalvevex.arbdatabase.ArbDbEntryBonds;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class AppBills {
	/**
	 * If any non-null item has a negative qty, the method throws before touching the database;
	 * null array slots are skipped throughout. Item amounts are multiplied by CurVal when stored,
	 * while header amounts are stored as passed.
	 */
	public void createBill1(String GUID, boolean IsEntry, boolean IsAssemble, int AssemblePriceID, 
	        boolean Iscost, String BillPatGUID, String date, String dateTime, String Notes, int PayType, String CustGUID, String custAccGUID,
			String billStoreGUID, double Total, double TotalNet, double Disc, double DiscCelsius, double extra, double extraCelsius, 
			double tax, double taxCelsius, double payCash, double payBank, boolean isImport, String UserGUID, String CurGUID, double CurVal, ArbDbClass.BillItems[] billItems, boolean isPosted) throws Exception {
		
	    // Payments are added on top of the net amount, e.g. TotalNet 100, payCash 30 and payBank
	    // 20 give 150.
	    double TotalFinal = TotalNet + payCash + payBank;
        // ************ validation
        for (int i = 0; i < billItems.length; i++)
        {
        	if(billItems[i] != null)
        	{
	            if(billItems[i].qty < 0)
	            {
	             	// Code and name are read only to build the message shown to the user and
	             	// carried by the exception.
	             	String Code = Global.conSync().getValue("Materials", "Code", "GUID = '" + sqlText(billItems[i].matGUID) + "'", "");
	    	    	String Name = Global.conSync().getValue("Materials", "Name", "GUID = '" + sqlText(billItems[i].matGUID) + "'", "");
	                String mes = Global.getLang(R.string.mes_invoice_cannot_saved_negative_qty) + ": " + Code + "-" + Name + 
	                		" = " + ArbDbFormat.qty(billItems[i].qty);
	    	    	Global.showMes(mes);
	                // Throwing here stops the save before any row is written or any stock is
	                // moved.
	                throw new Exception(mes);
	            }
        	}
        }
        boolean IsInput = false;
        ArbDbCursor arbCur = null;
        String CostGUID;
        try
        {
			// ***************************** Get Bill Pattern Input
			String SQL = " select IsInput, CostGUID " +
					" from BillsPatterns " +
					" where GUID = '" + sqlText(BillPatGUID) + "' " + ("");
			arbCur = Global.conSync().rawQuery(SQL);
			arbCur.moveToFirst();
			// When no pattern row matches, the bill is handled as non-input and gets the all-zero
			// GUID as its cost centre.
			if (!arbCur.isAfterLast()) {
				IsInput = arbCur.getBool("IsInput");
				CostGUID = arbCur.getGuid("CostGUID");
			} else {
				IsInput = false;
				CostGUID = "00000000-0000-0000-0000-000000000000";
			}
        }
        finally
        {
        	if(arbCur != null)
        		arbCur.close();
        }
        // ************ TotalMats 
        double TotalMats = 0;
        for (int i = 0; i < billItems.length; i++)
        {
        	if(billItems[i] != null)
        	{
        		// Each line adds qty × price / fact, e.g. qty 6, price 12 and fact 3 add 24; only
        		// a negative vat is added, and a positive vat is left out of TotalMats.
        		TotalMats += billItems[i].qty * billItems[i].price / billItems[i].fact; 
                if(billItems[i].vat < 0)
                	TotalMats += billItems[i].vat;
        	}
        }
        double payment = payCash + payBank;
        int paymentID;
        // paymentID is -1 when cash and bank are both used, 1 for bank only, and 0 for cash only
        // or for no payment.
        if (payCash != 0 && payBank != 0)
        	paymentID = -1;
        else if (payBank != 0)
        	paymentID = 1;
        else
        	paymentID = 0;
        //************************* Insert or update
        String EntGUID;
        String Number;
        ArbDbStatement dbStmt;
        // The GUID lookup decides between inserting a new bill and rewriting the existing one in
        // place.
        if (Global.con().getCount("Bills", "GUID = '" + sqlText(GUID) + "'") == 0)
		{
			// Numbering runs separately for each pattern, so if the highest number for this
			// pattern is 41, the new bill gets 42.
			int billNumber = ArbDbGlobal.getMaxNumber("Bills", "BillsPatternsGUID = '" + sqlText(BillPatGUID) + "'");
			billNumber += 1;
			Number = Integer.toString(billNumber);
			// A new bill starts without an entry link; the entry step at the end creates one when
			// IsEntry applies.
			EntGUID = "00000000-0000-0000-0000-000000000000";
            // Bill
            String SQL1 = " insert into Bills " +
					" (Number, Date, DateTime, Notes, BillsPatternsGUID, PayType, " +
            		" CustGUID, CustAccGUID, StoreGUID, CostGUID, " +
					" TotalMats, Total, TotalFinal, TotalNet, " +
					" Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, " +
					" Payment, PaymentID, PayCash, PayBank, " +
					" IsPrinted, IsImport, EntryGUID, Color, GUID, CurrencyGUID, CurrencyVal, IsPosted, " +
					" DeviceSave, ModifiedDate, EditorGUID, UserGUID) " +
					" values " +
					" (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
            dbStmt = Global.con().compileStatement(SQL1);
			dbStmt.bindInt(1, Integer.parseInt(Number));                       // Number
			dbStmt.bindDate(2, date);                                          // Date
			dbStmt.bindDateTime(3, dateTime);                     // DateTime
			dbStmt.bindStr(4, Notes);                                           // Notes
			dbStmt.bindGuid(5, BillPatGUID);                                    // BillsPatternsGUID
			dbStmt.bindInt(6, PayType);
			dbStmt.bindGuid(7, CustGUID);                                       // CustGUID
			dbStmt.bindGuid(8, custAccGUID);         // CustAccGUID
			dbStmt.bindGuid(9, billStoreGUID);                                  // StoreGUID
			dbStmt.bindGuid(10, CostGUID);               // CostGUID
			dbStmt.bindDouble(11, TotalMats); 			// TotalMats
			dbStmt.bindDouble(12, Total); 				// Total
			dbStmt.bindDouble(13, TotalFinal);          // TotalFinal
			dbStmt.bindDouble(14, TotalNet);          	// TotalNet
			dbStmt.bindDouble(15, Disc);
			dbStmt.bindDouble(16, DiscCelsius);
			dbStmt.bindDouble(17, extra);
			dbStmt.bindDouble(18, extraCelsius);
			dbStmt.bindDouble(19, tax);
			dbStmt.bindDouble(20, taxCelsius);
			dbStmt.bindDouble(21, payment);
			dbStmt.bindInt(22, paymentID);
			dbStmt.bindDouble(23, payCash);
			dbStmt.bindDouble(24, payBank);
			// IsPrinted is set to 0 on every insert and on every update.
			dbStmt.bindInt(25, 0);
			if(isImport)
				dbStmt.bindInt(26, 1);
			else
				dbStmt.bindInt(26, 0);
			dbStmt.bindGuid(27, EntGUID);
			dbStmt.bindInt(28, 16777215);		// Color
			dbStmt.bindGuid(29, GUID);                                                // GUID
			dbStmt.bindGuid(30, CurGUID);                                             // CurrencyGUID
			dbStmt.bindDouble(31, CurVal);                                            // CurrencyVal
			if(isPosted)
				dbStmt.bindInt(32, 1);
			else
				dbStmt.bindInt(32, 0);                                            // IsPosted
			dbStmt.bindInt(33, Global.getDeviceSave());                               // DeviceSave 
			dbStmt.bindDateTime(34, Global.getDateTimeNow());	//ModifiedDate	
			// An all-zero UserGUID is replaced by Global.userGUID for both the editor and the
			// owner columns; any other value is stored as given.
			if(UserGUID.equals("00000000-0000-0000-0000-000000000000"))
				dbStmt.bindGuid(35, Global.userGUID);        // EditorGUID							
			else								
				dbStmt.bindGuid(35, UserGUID);
			if(UserGUID.equals("00000000-0000-0000-0000-000000000000"))
			    dbStmt.bindGuid(36, Global.userGUID);                                     // UserGUID
			else
				dbStmt.bindGuid(36, UserGUID); 
			dbStmt.executeInsert();
		}
		else
		{
			// The existing entry GUID is kept so the entry step can update that entry instead of
			// creating a second one.
			EntGUID = Global.con().getValueGuid("Bills", "EntryGUID", "GUID = '" + sqlText(GUID) + "'");
			// Entry Items
			dbStmt = Global.con().compileStatement("delete from EntryBondsItems where EntryBondsItems.ParentGUID = ?");
			// Entry item rows are removed on every update, whether or not IsEntry is set for this
			// save.
			dbStmt.bindGuid(1, EntGUID);
			dbStmt.executeUpdate();
			// The stock the old items moved is moved back before they are deleted, so the items
			// saved below count once. A bill from assemble took Qty / Fact out whatever its pattern.
			ArbDbCursor curOld = null;
			try
			{
				// This runs before the header update below, so IsInput comes from the pattern the
				// bill was saved with, not from BillPatGUID.
				curOld = Global.con().rawQuery(" select it.MaterialGUID, it.StoreGUID, it.Qty, BillsPatterns.IsInput " +
						" ,case it.Unity When 1 then Materials.Unit2Fact When 2 then Materials.Unit3Fact " +
						"  When 3 then Materials.Unit4Fact When 4 then Materials.Unit5Fact else 1 end as Fact " +
						" from BillItems as it " +
						" inner join Materials on Materials.GUID = it.MaterialGUID " +
						" inner join Bills on Bills.GUID = it.ParentGUID " +
						" left join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID " +
						" where it.ParentGUID = ? ", GUID);
				for (curOld.moveToFirst(); !curOld.isAfterLast(); curOld.moveToNext())
				{
					// Under IsAssemble, Qty 12 with Fact 6 gives 2 and a zero Fact counts as 1;
					// otherwise an input row is negated and an output row of Qty 5 gives +5 back
					// to its store.
					double qty = curOld.getDouble("Qty");
					if (IsAssemble)
						qty = qty / (curOld.getDouble("Fact") == 0 ? 1 : curOld.getDouble("Fact"));
					else if (curOld.getBool("IsInput"))
						qty = qty * -1;
					Global.setMaterialQtyBill(curOld.getGuid("MaterialGUID"), curOld.getGuid("StoreGUID"), qty);
				}
			}
			finally
			{
				if(curOld != null)
					curOld.close();
			}
			// Bill items
			dbStmt = Global.con().compileStatement("delete from BillItems where BillItems.ParentGUID = ?");
			dbStmt.bindGuid(1, GUID);
			dbStmt.executeUpdate();
			// Number, DateTime and Color are not in this update, so an edited bill keeps its
			// original values for them.
			String SQL1 = " update Bills set " +
					" Date = ?, " +
					" Notes = ?, " +
					" BillsPatternsGUID = ?, " +
					" PayType = ?, " +
					" CustGUID = ?, " +
					" CustAccGUID = ?, " +
					" StoreGUID = ?, " +
					" CostGUID = ?, " +
					" TotalMats = ?, " +
					" Total = ?, " +
					" TotalFinal = ?, " +
					" TotalNet = ?, " +
					" Disc = ?, " +
					" DiscCelsius = ?, " +
					" Extra = ?, " +
					" ExtraCelsius = ?, " +
					" Tax = ?, " +
					" TaxCelsius = ?, " +
					" Payment = ?, " +
					" PaymentID = ?, " +
					" PayCash = ?, " +
					" PayBank = ?, " +
					" IsPrinted = ?, " +
					" IsImport = ?, " +
					" EntryGUID = ?, " +
					" CurrencyGUID = ?, " +
					" CurrencyVal = ?, " +
					" IsPosted = ?, " +
					" DeviceSave = ?, " +	
					" ModifiedDate = ?, " +
					" EditorGUID = ?, "	+	
					" UserGUID = ? " +
					
					" where GUID = ?	";
			dbStmt = Global.con().compileStatement(SQL1);
			dbStmt.bindDate(1, date);					// Date
			dbStmt.bindStr(2, Notes);                 // Notes
			dbStmt.bindGuid(3, BillPatGUID);             // BillsPatternsGUID 
			dbStmt.bindInt(4, PayType);
			dbStmt.bindGuid(5, CustGUID);                // CustGUID
			dbStmt.bindGuid(6, custAccGUID);  // CustAccGUID
			dbStmt.bindGuid(7, billStoreGUID);           // StoreGUID
			dbStmt.bindGuid(8, CostGUID);        // CostGUID
			dbStmt.bindDouble(9, TotalMats); // TotalMats
			dbStmt.bindDouble(10, Total); // Total
			dbStmt.bindDouble(11, TotalFinal); // TotalFinal
			dbStmt.bindDouble(12, TotalNet); // TotalNet
			dbStmt.bindDouble(13, Disc);
			dbStmt.bindDouble(14, DiscCelsius);
			dbStmt.bindDouble(15, extra);
			dbStmt.bindDouble(16, extraCelsius);
			dbStmt.bindDouble(17, tax);
			dbStmt.bindDouble(18, taxCelsius);
			dbStmt.bindDouble(19, payment);
			dbStmt.bindInt(20, paymentID);
			dbStmt.bindDouble(21, payCash);
			dbStmt.bindDouble(22, payBank);
			dbStmt.bindInt(23, 0);
			if(isImport)
				dbStmt.bindInt(24, 1);
			else
				dbStmt.bindInt(24, 0);       // IsImport
			// EntGUID is written back unchanged, so the link to the existing entry survives the
			// rewrite.
			dbStmt.bindGuid(25, EntGUID);				// EntryGUID
			dbStmt.bindGuid(26, CurGUID);       // CurrencyGUID
			dbStmt.bindDouble(27, CurVal);       // CurrencyVal
			if(isPosted)
				dbStmt.bindInt(28, 1);       // IsPosted
			else
				dbStmt.bindInt(28, 0);       // IsPosted
			dbStmt.bindInt(29, Global.getDeviceSave());       // DeviceSave
			dbStmt.bindDateTime(30, Global.getDateTimeNow());	//ModifiedDate
			if(UserGUID.equals("00000000-0000-0000-0000-000000000000"))
				dbStmt.bindGuid(31, Global.userGUID);        // EditorGUID							
			else								
				dbStmt.bindGuid(31, UserGUID);
			if(UserGUID.equals("00000000-0000-0000-0000-000000000000"))
			    dbStmt.bindGuid(32, Global.userGUID);             // UserGUID
			else
				dbStmt.bindGuid(32, UserGUID); 
			dbStmt.bindGuid(33, GUID);					// BillGUID
			dbStmt.executeUpdate();
		}
		//****************************** Bill Items ************************
        double NewTotal = 0;
		double OldTotal = 0;
		// Numbering starts at 1 and runs across all inserted rows, so assembled components
		// continue the same sequence.
		int itemNumber = 0;
		Global.addMes("createBill****");
		for (int i = 0; i < billItems.length; i++)
		{
			if(billItems[i] != null)
			{
				Global.addMes("createBill: " + i);
				if (IsAssemble) // create bill from assemble: save the form items of each material
				{
					Global.addMes("isAssemble: " + AssemblePriceID);
					// Each bill item is replaced by its flattened components; no row is inserted
					// for the assembled material itself.
					ArbDbClass.BillItems [] billItemsAssem = getAssembleFormItems(billItems[i].matGUID, billStoreGUID, CostGUID, date, AssemblePriceID); 
					for (int j = 0; j < billItemsAssem.length; j++)
					{
						if(billItemsAssem[j] != null)
						{
							// For example, component price 4, component qty 2, item qty 3, extra 0
							// and disc 1 give 23; a vat is added only when it is positive.
							double tot = billItemsAssem[j].price * billItemsAssem[j].qty * billItems[i].qty + billItemsAssem[j].extra - billItemsAssem[j].disc;
							if (billItemsAssem[j].vat > 0)
							{
								tot += billItemsAssem[j].vat; 
							} 
							itemNumber++;
							String SQL1 = " insert into BillItems " +
									" (Number, GUID, MaterialGUID, Price, Qty, VAT, VatGUID, Disc, Extra, TotalFinal, Unity, CostGUID, StoreGUID, Notes, Printer, ModifiedDate, UserGUID, ParentGUID) " +
									" values " +
									" (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
							dbStmt = Global.con().compileStatement(SQL1);
							dbStmt.bindInt(1, itemNumber);                   // Number
							dbStmt.bindGuid(2, Global.newGuid());               // GUID
							dbStmt.bindGuid(3, billItemsAssem[j].matGUID);                // MaterialGUID
							// Price, VAT, Disc, Extra and TotalFinal are all scaled by CurVal,
							// e.g. a price of 10 at CurVal 1.5 is stored as 15.
							dbStmt.bindDouble(4, billItemsAssem[j].price * CurVal);                     // Price
							// The stored Qty includes the unit factor, e.g. component qty 0.5,
							// fact 12 and item qty 2 give 12, while the stock move below leaves
							// the factor out.
							dbStmt.bindDouble(5, billItemsAssem[j].qty * billItemsAssem[j].fact * billItems[i].qty);                       // Qty
							dbStmt.bindDouble(6, billItemsAssem[j].vat * CurVal);                        // VAT
							dbStmt.bindGuid(7, "00000000-0000-0000-0000-000000000000");                      // VatGUID
							// Disc and Extra come from the parent bill item and are repeated on
							// every component row.
							dbStmt.bindDouble(8, billItems[i].disc * CurVal);                        // Disc
							dbStmt.bindDouble(9, billItems[i].extra * CurVal);                        // Extra
							dbStmt.bindDouble(10, tot * CurVal);                       // TotalFinal
							dbStmt.bindInt(11, billItemsAssem[j].unity);                        // Unity
							// An all-zero cost or store GUID on the item falls back to the bill's
							// cost centre or store.
							if (billItems[i].costGUID.equals("00000000-0000-0000-0000-000000000000")) 
								dbStmt.bindStr(12, CostGUID);  // CostGUID
							else
								dbStmt.bindStr(12, billItems[i].costGUID);  // CostGUID
							if (billItems[i].storeGUID.equals("00000000-0000-0000-0000-000000000000"))
								dbStmt.bindStr(13, billStoreGUID);  // StoreGUID
							else
								dbStmt.bindStr(13, billItems[i].storeGUID);  // StoreGUID
							dbStmt.bindStr(14, billItemsAssem[j].notes);                 // Notes
							dbStmt.bindInt(15, billItemsAssem[j].printer);                      // Printer
							dbStmt.bindDateTime(16, Global.getDateTimeNow()); // ModifiedDate
							if(UserGUID.equals("00000000-0000-0000-0000-000000000000"))
								dbStmt.bindGuid(17, Global.userGUID);
							else
								dbStmt.bindGuid(17, UserGUID);				   // UserGUID
							dbStmt.bindGuid(18, GUID);                // ParentGUID
							dbStmt.executeInsert();
							// NewTotal leaves out extra, disc, vat and CurVal, and counts only
							// price × quantities.
							NewTotal += billItemsAssem[j].qty * billItems[i].qty * billItemsAssem[j].price;
							//Set StoreGUID 
							String storeGUID;
							if (billItems[i].storeGUID.equals("00000000-0000-0000-0000-000000000000"))
							{
								storeGUID = billStoreGUID;
							}
							else
							{
								storeGUID = billItems[i].storeGUID;
							}
							//
							// Write qty in material
							//
								Global.setMaterialQtyBill(billItemsAssem[j].matGUID, storeGUID, billItemsAssem[j].qty * billItems[i].qty * -1);
						}
					}
				}
				else
				{
					double Price = billItems[i].price;
					
					// With Iscost set and a price id given, the price becomes the sum of component
					// price × qty × the item's fact, e.g. components 3×2 and 5×1 with fact 1 give
					// 11.
					if ((Iscost) && AssemblePriceID != -1)
					{
						ArbDbClass.BillItems [] billItemsAssem = getAssembleFormItems(billItems[i].matGUID, billStoreGUID, CostGUID, date, AssemblePriceID);
						Price = 0;
						for(int j = 0; j < billItemsAssem.length; j++)
							if(billItemsAssem[j] != null)
								Price += billItemsAssem[j].price * billItemsAssem[j].qty * billItems[i].fact;
					}
					// For example, qty 6, Price 11, fact 3, extra 2 and disc 1 give 23; a vat is
					// added only when it is positive.
					double tot = (billItems[i].qty) * (Price) / billItems[i].fact + billItems[i].extra - billItems[i].disc;
					if (billItems[i].vat > 0)
					{
						tot += billItems[i].vat;
					}
					itemNumber++;
					String SQL1 = " insert into BillItems " +
							" (Number, GUID, MaterialGUID, Price, Qty, BonusQty, VAT, VatGUID, Disc, Extra, TotalFinal, Unity, CostGUID, StoreGUID, Notes, Printer, ModifiedDate, UserGUID, ParentGUID) " +
							" values " +
							" (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
					dbStmt = Global.con().compileStatement(SQL1);
					dbStmt.bindInt(1, itemNumber);                           // Number
					dbStmt.bindGuid(2, Global.newGuid());                                  // GUID 
					dbStmt.bindGuid(3, billItems[i].matGUID);                             // MaterialGUID
					dbStmt.bindDouble(4, Price * CurVal);                          // Price
					// Qty is stored as entered, with no unit factor applied, unlike the assembled
					// rows.
					dbStmt.bindDouble(5, billItems[i].qty);                            // Qty
					dbStmt.bindDouble(6, billItems[i].bonusQty);  // BonusQty
					dbStmt.bindDouble(7, billItems[i].vat * CurVal);                             // VAT
					dbStmt.bindGuid(8, billItems[i].taxGUID);                            // VatGUID
					dbStmt.bindDouble(9, billItems[i].disc * CurVal);                             // Disc
					dbStmt.bindDouble(10, billItems[i].extra * CurVal);                             // Extra
					dbStmt.bindDouble(11, tot * CurVal);                            // TotalFinal
					dbStmt.bindInt(12, billItems[i].unity);                             // Unity
					if (billItems[i].costGUID.equals("00000000-0000-0000-0000-000000000000"))
						dbStmt.bindStr(13, CostGUID);  // CostGUID
					else
						dbStmt.bindStr(13, billItems[i].costGUID);  // CostGUID
					if (billItems[i].storeGUID.equals("00000000-0000-0000-0000-000000000000"))
						dbStmt.bindStr(14, billStoreGUID);   // StoreGUID
					else
						dbStmt.bindStr(14, billItems[i].storeGUID);   // StoreGUID
					dbStmt.bindStr(15, billItems[i].notes);                      // Notes
					dbStmt.bindInt(16, billItems[i].printer);                           // Printer
					dbStmt.bindDateTime(17, Global.getDateTimeNow());     // ModifiedDate
					if(UserGUID.equals("00000000-0000-0000-0000-000000000000"))
						dbStmt.bindGuid(18, Global.userGUID);
					else
						dbStmt.bindGuid(18, UserGUID);				   // UserGUID
					dbStmt.bindGuid(19, GUID);                                  // ParentGUID
					dbStmt.executeInsert();
					//Set StoreGUID 
					String storeGUID;
					if (billItems[i].storeGUID.equals("00000000-0000-0000-0000-000000000000"))
					{
						storeGUID = billStoreGUID;
					}
					else
					{
						storeGUID = billItems[i].storeGUID;
					}
					//
					// Write qty in material
					//
					if (IsInput)
					    Global.setMaterialQtyBill(billItems[i].matGUID, storeGUID, billItems[i].qty);
					else
						Global.setMaterialQtyBill(billItems[i].matGUID, storeGUID, billItems[i].qty * -1);
					// OldTotal repeats the material part of tot, not scaled by CurVal.
					OldTotal += billItems[i].qty / billItems[i].fact * (Price);
				}
			}
		}
		// Total and TotalNet are also reassigned locally so that the entry check below sees the
		// recomputed values; TotalFinal is overwritten too, which drops the payments added at the
		// start.
		if (IsAssemble) // bill created from assemble: totals come from the form items
		{
			String SQL1 = " update Bills set " +
					" Total = ? , " + 
					" TotalMats = ? , " + 
					" TotalFinal = ? , " +
					" TotalNet = ? " +  					
					" where GUID = ? ";
			dbStmt = Global.con().compileStatement(SQL1);
			dbStmt.bindDouble(1, NewTotal);
			dbStmt.bindDouble(2, NewTotal);					
			dbStmt.bindDouble(3, NewTotal);
			dbStmt.bindDouble(4, NewTotal);
			dbStmt.bindGuid(5, GUID);
			dbStmt.executeUpdate();
			Total = NewTotal;
			TotalNet = NewTotal;
		}
		else if ((Iscost) && AssemblePriceID != -1)
		{
			String SQL1 = " update Bills set " +
					" Total = ? , " + 
					" TotalMats = ? , " +
					" TotalFinal = ? , " +
					" TotalNet = ? " +  					
					" where GUID = ? ";
			dbStmt = Global.con().compileStatement(SQL1);
			dbStmt.bindDouble(1, OldTotal);
			dbStmt.bindDouble(2, OldTotal);
			dbStmt.bindDouble(3, OldTotal);
			dbStmt.bindDouble(4, OldTotal);
			dbStmt.bindGuid(5, GUID);
			dbStmt.executeUpdate();
			Total = OldTotal;
			TotalNet = OldTotal;
		}
		// No entry work is done when IsEntry is false or when both totals are zero.
		if (IsEntry && (Total != 0 || TotalNet != 0))
		{
			// The user is resolved here so that the entry routines get the same user as the bill
			// rows.
			if (UserGUID.equals("00000000-0000-0000-0000-000000000000"))
				UserGUID = Global.userGUID;
			// An all-zero EntGUID means the bill has no entry yet, so one is created; otherwise
			// the linked entry is updated.
			if (EntGUID.equals("00000000-0000-0000-0000-000000000000"))	
			{
				EntGUID = ArbDbEntryBonds.addEntryBonds(date, "", UserGUID, CurGUID, CurVal, 0);
			}
			else // update
			{			
				ArbDbEntryBonds.updateEntryBonds(EntGUID, date, "", UserGUID, CurGUID, CurVal, 0);
			}

			// The bill is linked and entry items are built only when a non-zero entry GUID is
			// available.
			if (!EntGUID.equals("00000000-0000-0000-0000-000000000000"))
			{
				String SQL = " update Bills set " +
						" EntryGUID = ? " +
						" where GUID = ? ";
				dbStmt = Global.con().compileStatement(SQL);
				dbStmt.bindGuid(1, EntGUID);
				dbStmt.bindGuid(2, GUID);
				dbStmt.executeUpdate();
				//
				// Create Items in EntryBondsItems
				//
				ArbDbEntryBondItems entItems = new ArbDbEntryBondItems(Global.con());
				// The customer text is read from the column named by Global.getFieldName(), and is
				// empty when no customer matches.
				entItems.notesCust = Global.con().getValueStr("Customers", Global.getFieldName(), "GUID = '" + sqlText(CustGUID) + "'", "");
				entItems.execute(GUID);
			}				
			
		}
	}
	
	
	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. ab'c
	 * becomes ab''c; String.valueOf turns null into the text "null".
	 */
	private static String sqlText(String value)
	{
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Fills a 1000-slot work array from index -1, then returns only the filled part; a material
	 * with no components leaves lastIndex at -1 and yields an empty array.
	 */
	private ArbDbClass.BillItems[] getAssembleFormItems(String matGUID, String storeGUID, String CostGUID, String Date, int AssemblePriceID) throws Exception
	{
		ArbDbClass.BillItems [] billItemsAssem = new ArbDbClass.BillItems[1000];
		int lastIndex = getAssembleFormItems(billItemsAssem, -1, matGUID, storeGUID, CostGUID, Date, 1, AssemblePriceID);
		// The working array is large, so copy only the filled part into an exactly sized one.
		ArbDbClass.BillItems [] formItems = new ArbDbClass.BillItems[lastIndex + 1];
		for (int i = 0; i < lastIndex + 1; i++)
		{
			formItems[i] = billItemsAssem[i];
		}
		return formItems;
	}

	// Recursive overload: appends the form items of matGUID after lastIndex and returns the new last index.
	private int getAssembleFormItems(ArbDbClass.BillItems[] billItems, int lastIndex, String matGUID, String storeGUID, String CostGUID, String Date, double forQty, int AssemblePriceID) throws Exception
	{
		ArbDbCursor curItems = null;
		// The query lists the components of matGUID in Number order, only when the parent is
		// flagged IsAssemble = 1; Price is always 0 here, and Fact follows Unity (1 to Unit2Fact,
		// up to 4 to Unit5Fact, any other value to 1).
		String SQL = " select it.MaterialGUID as MaterialGUID, 0 as Price, it.Qty as Qty " + 
                " ,it.Unity as Unity, MatMain.IsPriceFromDetail " + 
				" ,case it.Unity  " +
                "  When 1 then Materials.Unit2Fact  " +
                "  When 2 then Materials.Unit3Fact  " +
                "  When 3 then Materials.Unit4Fact  " +
                "  When 4 then Materials.Unit5Fact  " +
				"  else 1 " + 
				" end as Fact " + 
				" from AssembleMaterial as it " +
				" inner join Materials on Materials.GUID = it.MaterialGUID " +
                " inner join Materials as MatMain on MatMain.GUID = it.ParentGUID " +
				" where it.ParentGUID = '" + sqlText(matGUID) + "' and MatMain.IsAssemble = 1 " + 
				" Order by it.Number ";
		try
		{
			curItems = Global.con().rawQuery(SQL);
			curItems.moveToFirst();
			while (!curItems.isAfterLast())
			{
				double fact = curItems.getDouble("Fact");
				if (fact == 0)
					fact = 1;
				// The child is expanded first, with its quantity scaled down the tree, e.g. Qty 6,
				// fact 3 and forQty 2 give 4; an unchanged index means the child has no components
				// of its own.
				int indexTmp = getAssembleFormItems(billItems, lastIndex, curItems.getGuid("MaterialGUID"), storeGUID, CostGUID, Date, 
						curItems.getDouble("Qty") / fact * forQty, AssemblePriceID);
				if ( lastIndex == indexTmp)
				{
					// Only components without sub-components get a slot, so each returned row is a
					// leaf of the assembly tree.
					lastIndex++;
					billItems[lastIndex] = new ArbDbClass.BillItems();
					billItems[lastIndex].matGUID = curItems.getGuid("MaterialGUID");                                                                       // MaterialGUID
		            billItems[lastIndex].qty = curItems.getDouble("Qty") / fact * forQty;          // Qty
		                                          
		            billItems[lastIndex].price = curItems.getDouble("Price");                      // Price;
		            billItems[lastIndex].notes = "";                         // Notes
		            billItems[lastIndex].printer = 0;                                        // Printer
		            billItems[lastIndex].unity = curItems.getInt("Unity");                     // Unity
		            billItems[lastIndex].fact = fact;
		        		boolean isPriceFromDetail = curItems.getBool("IsPriceFromDetail");
		        		// A real price is looked up only when a price id is given and the parent
		        		// takes prices from its details; it is scaled by fact, otherwise it stays
		        		// 0.
		        		if (AssemblePriceID != -1 && isPriceFromDetail)
		        		{
		        			double price = Materials.getCost(billItems[lastIndex].matGUID, AssemblePriceID, false, false, "", Date);
		        			billItems[lastIndex].price = price * fact;
		        			ArbDbGlobal.addMes("getAssembleFormItems: " + billItems[lastIndex].price);
		        		}
				}
				else 
				{
					// The child's sub-components were appended in its place, so the index moves
					// past them.
					lastIndex = indexTmp;
				}
				curItems.moveToNext();
			}
		}
		finally
		{
			if(curItems != null)
				curItems.close();
		}
		return lastIndex;
	}
}
