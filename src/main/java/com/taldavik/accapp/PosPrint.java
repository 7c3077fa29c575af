/*
 * Builds the bitmap of a point-of-sale receipt for one bill. Excute fetches the bill's header,
 * totals and item rows in one SQL query, optionally merging identical items, then draws onto a
 * white canvas and returns the finished image, or null on an empty result, a failed total check or
 * an error that reaches it. Every cursor row repeats the bill-level columns, so the header and
 * total methods read only the first row while drawDetails walks all rows. The drawing steps run in
 * a fixed order, each taking the current vertical position h and returning the new one, and
 * drawBill must run before drawDetails and drawTotal because it sets currencyVal, fullQR,
 * numberBarcode and may turn on isPrintCustInfo. Each method here that reads the cursor rewinds it
 * first, so any of them may follow checkBill, which leaves it past the last row.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvevex.arbdatabase.ArbDbClass.StyleType;
import com.dalvevex.arbdatabase.ArbDbClass.TitleStyle;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;

/**
 * Relies on layout state inherited from PaperBillPrint, such as pageRowHeight, currencyVal,
 * isPrintBillA4 and styleType, and adds only the formatted bill number for the invoice barcode.
 */
public class PosPrint extends PaperBillPrint {

    /**
     * Written by drawBill and read when Excute calls drawBarcodeInvoice, so it stays empty until
     * drawBill has run on this instance.
     */
    private String numberBarcode = "";

    /**
     * Copies the per-call print options into inherited fields, builds the query for posGUID, then
     * draws the receipt step by step; space is used only at the end by drawSpace. Returns null
     * when building the SQL fails, when the bill has no rows, when checkBill rejects the totals,
     * or when an exception reaches either catch block, both of which log under the same code.
     */
    public Bitmap Excute(String posGUID, int inPreviewSize, boolean inIsBold, boolean inIsLatinName, int space, int footerPrint, int SizeBigValue, boolean isSpaceHeightBig) {
        String SQL;

        try {

            // Reset from the setting on every call because drawBill forces this field on for bill
            // type 3; without the reset a forced value would carry over to the next bill printed
            // by this instance.
            isPrintCustInfo = Setting.isPrintCustInfo;

            this.isBold = inIsBold;
            this.previewSize = inPreviewSize;
            this.isLatinName = inIsLatinName;
            this.isPos = true;
            this.footerPrint= footerPrint;

            // Only a starting value: once the query has run, the code is replaced by the bill's
            // own currency code while this setting is on.
            if (Setting.isPrintShowCurrency)
                currencyCode = " " + Global.infoDB.CurrencyDefCode;


            // Applied before any drawing, so every drawing step sees the sizes chosen by these
            // three arguments.
            setBigSize(space, SizeBigValue, isSpaceHeightBig);

            // quotes are doubled so the GUID cannot leave the SQL literal
            String where = " where Pos.GUID = " + "'" + (posGUID == null ? null : posGUID.replace("'", "''")) + "'";

            // With accumulation on, item rows of the same material, unit, price, tax and
            // percentages merge into one printed line with summed quantities and amounts;
            // otherwise each PosItems row prints on its own. Example: two lines of one material at
            // price 5 with Qty 2 and Qty 3 become one row with Qty 5 and Total 25.
            if (Setting.isAccumulationMaterialInPrinter) {

                // These header columns repeat on every item row. CustomerGUID falls back to a
                // constant when the bill has no customer, since Customers is reached through a
                // left join.
                SQL = " select Pos.GUID as PosGUID, PosPatterns.Code as PatternsCode, Pos.Number, Pos.NumberDay, Pos.PayType,"
                        + " coalesce(Customers." + getFieldName() + ", '') as CustomerName,"
                        + " coalesce(Customers.TaxNumber, '') as CustTaxNumber,"
                        + " coalesce(PosPatterns." + getFieldName() + ", '') as PosName,"
                        + " coalesce(Tables." + getFieldName() + ", '') as TableName,"
                        + " coalesce(Hosts." + getFieldName() + ", '') as HostName,"
                        + " Pos.Date, Pos.DateTime, Pos.Notes as NotesMain, coalesce(Customers.GUID, '00000000-0000-0000-0000-000000000000') as CustomerGUID, TypeBill,"
                        + " StateBill, AddressID, Pos.NumberRegester, ";

                // Bill-level amounts get an All suffix so they do not clash with the per-item
                // Extra, Disc and Total columns selected next.
                SQL += " Pos.Extra as ExtraAll, Pos.PayCash as PayCashAll, Pos.PayBank as PayBankAll, Pos.Total as TotalAll, Pos.TotalNet as TotalNetAll, Pos.TotalFinal as TotalFinalAll, Pos.Paid as PaidAll, Pos.Tax as TaxValueAll, Pos.Disc as DiscValueAll, Pos.DiscCelsius as DiscCelsiusAll, Pos.TaxCelsius as TaxCelsiusAll, ";

                // Only Qty, BonusQty, VAT, Disc, Extra and the line value are summed; the
                // percentage columns VATCelsius, DiscCelsius and ExtraCelsius stay plain and are
                // grouped on, so items with different percentages never merge.
                SQL += " Groups." + getFieldName() + " as GroupName, Materials." + getFieldName() + " as MaterialName, Materials." + getFieldLatinName() + " as MaterialLatinName,"
                        + " sum(PosItems.Qty) as Qty, sum(PosItems.BonusQty) as BonusQty, sum(PosItems.VAT) as VAT, PosItems.VATCelsius, sum(PosItems.Disc) as Disc, PosItems.DiscCelsius, sum(PosItems.Extra) as Extra, PosItems.ExtraCelsius, sum(PosItems.Qty * PosItems.Price) as Total "
                        + " ,PosItems.Unity as UnityID "
                        + " ,case PosItems.Unity "
                        + "   When 1 then Materials.Unit2 "
                        + "   When 2 then Materials.Unit3 "
                        + "   When 3 then Materials.Unit4 "
                        + "   When 4 then Materials.Unit5 "
                        + "   else ";

                // Units 1 to 4 always print their unit name; any other Unity value prints the
                // material's base unit name only when isPrintUnityBill is on, otherwise an empty
                // name. An empty UnityName on every row later hides the unit column in
                // drawDetails.
                SQL += isPrintUnityBill ? " Materials.Unity " : " '' ";

                // Fact is the divisor checkBill and drawDetails apply to Qty; any Unity other than
                // 1 to 4 gets 1, so the base unit prints unchanged. The barcode follows the same
                // unit choice and falls back to the material's main barcode.
                SQL += "  end as UnityName "
                        + " ,case PosItems.Unity "
                        + "   When 1 then Materials.Unit2Fact "
                        + "   When 2 then Materials.Unit3Fact "
                        + "   When 3 then Materials.Unit4Fact "
                        + "   When 4 then Materials.Unit5Fact "
                        + "   else 1 "
                        + " end as Fact "
                        + " ,case PosItems.Unity "
                        + "   When 1 then Materials.Barcode2 "
                        + "   When 2 then Materials.Barcode3 "
                        + "   When 3 then Materials.Barcode4 "
                        + "   When 4 then Materials.Barcode5 "
                        + "   else Materials.Barcode "
                        + " end as Barcode "
                        + " , Coalesce(Taxes." + getFieldName() + ", '') as TaxName "
                        + " , Coalesce(Taxes.Price, 0) as TaxPrice "
                        + " , Taxes.GUID as TaxGUID ";

                // Notes are selected, and grouped on, only when isPrintNotesBill is on; then items
                // that differ only in their notes stay separate lines.
                SQL += isPrintNotesBill ? ", PosItems.Notes as Notes" : ", '' as Notes";

                // Pos.CurrencyVal becomes the divisor drawBill stores in currencyVal for every
                // amount drawn later.
                SQL += ", coalesce(Currency.Code, '') as CurrencyCode, coalesce(Currency." + getFieldName() + ", '') as CurrencyName, Pos.CurrencyVal ";

                // Inner joins drop any item whose material, group or pattern row is missing, so
                // such items neither print nor count in checkBill. The tax join matches the item's
                // own VatGUID, or the material's TaxGUID when the item's VatGUID equals the
                // constant written in the join.
                SQL += " from Pos "
                        + " inner join PosItems on PosItems.ParentGUID = Pos.GUID "
                        + " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID "
                        + " inner join Materials on Materials.GUID = PosItems.MaterialGUID "
                        + " inner join Groups on Groups.GUID = Materials.GroupGUID "
                        + " left join Customers on Customers.GUID = Pos.CustomerGUID "
                        + " left join Tables on Tables.GUID = Pos.TableGUID "
                        + " left join Hosts on Hosts.GUID = Pos.HostGUID "
                        + " left join Currency on Currency.GUID = Pos.CurrencyGUID "
                        + " left join Taxes as Taxes on (Taxes.GUID = PosItems.VatGUID or (Taxes.GUID = Materials.TaxGUID and PosItems.VatGUID = '00000000-0000-0000-0000-000000000000')) "
                        + "  ";

                // The filter has to sit after the joins and before group by for the statement to
                // be valid.
                SQL += where;

                // Every selected column that is not summed must appear here; PosItems.Price is
                // grouped although not selected, which keeps items at different prices on separate
                // lines.
                SQL += " group by Pos.GUID, Groups." + getFieldName() + ", Materials." + getFieldName() + ", Materials." + getFieldLatinName() + ", "
                        + " PosItems.Unity, Materials.Barcode, Materials.Barcode2, Materials.Barcode3, Materials.Barcode4, Materials.Barcode5, Materials.Unity, Materials.Unit2, "
                        + " Materials.Unit3, Materials.Unit4, Materials.Unit5, Materials.Unit2Fact, Materials.Unit3Fact, Materials.Unit4Fact, Materials.Unit5Fact, "
                        + " PosItems.Price, Taxes." + getFieldName() + ", Taxes.Price, Taxes.GUID, PosItems.DiscCelsius, PosItems.ExtraCelsius  ";

                // Bill-level columns are grouped too; they are equal on all rows of one bill, so
                // they split nothing.
                SQL += " ,PosPatterns.Code, Pos.Number, Pos.NumberDay, Pos.PayType, Customers." + getFieldName() + ", PosPatterns." + getFieldName() + ","
                        + "Tables." + getFieldName() + ", Hosts." + getFieldName() + ", "
                        + "Pos.Date, Pos.DateTime, Pos.Notes, Customers.GUID, TypeBill, StateBill, AddressID ";

                SQL += " , PosItems.VATCelsius, Pos.Extra, Pos.PayCash, Pos.PayBank, Pos.Total, Pos.TotalNet, Pos.TotalFinal, Pos.Paid, Pos.Tax, "
                        + "Pos.Disc, Pos.DiscCelsius, Pos.TaxCelsius ";

                SQL += " , Customers.TaxNumber, Pos.NumberRegester ";

                // Must follow the same isPrintNotesBill choice as the select list, or a selected
                // PosItems.Notes would be neither grouped nor aggregated.
                SQL += isPrintNotesBill ? ", PosItems.Notes" : "";

                SQL += ", Currency.Code, Currency." + getFieldName() + ", Pos.CurrencyVal ";

                // Merged lines print sorted by group name, then by material name.
                SQL += " order by Groups." + getFieldName() + ", Materials." + getFieldName();

            } else {

                // Same header and bill-level columns as the accumulated query, so every reader of
                // the cursor works with either query.
                SQL = " select Pos.GUID as PosGUID, PosPatterns.Code as PatternsCode, Pos.Number, Pos.NumberDay, Pos.PayType,"
                        + " coalesce(Customers." + getFieldName() + ", '') as CustomerName,"
                        + " coalesce(Customers.TaxNumber, '') as CustTaxNumber,"
                        + " coalesce(PosPatterns." + getFieldName() + ", '') as PosName,"
                        + " coalesce(Tables." + getFieldName() + ", '') as TableName,"
                        + " coalesce(Hosts." + getFieldName() + ", '') as HostName,"
                        + " Pos.Date, Pos.DateTime, Pos.Notes as NotesMain, coalesce(Customers.GUID, '00000000-0000-0000-0000-000000000000') as CustomerGUID, TypeBill,"
                        + " StateBill, AddressID, Pos.NumberRegester, ";

                SQL += " Pos.Extra as ExtraAll, Pos.PayCash as PayCashAll, Pos.PayBank as PayBankAll, Pos.Total as TotalAll, Pos.TotalNet as TotalNetAll, Pos.TotalFinal as TotalFinalAll, Pos.Paid as PaidAll, Pos.Tax as TaxValueAll, Pos.Disc as DiscValueAll, Pos.DiscCelsius as DiscCelsiusAll, Pos.TaxCelsius as TaxCelsiusAll, ";

                // Item values come straight from each PosItems row, and Notes is always selected
                // here, whatever isPrintNotesBill holds.
                SQL += " Groups." + getFieldName() + " as GroupName, Materials." + getFieldName() + " as MaterialName, Materials." + getFieldLatinName() + " as MaterialLatinName, PosItems.Qty, PosItems.BonusQty,"
                        + " PosItems.VAT, PosItems.VATCelsius, PosItems.Disc as Disc, PosItems.DiscCelsius, PosItems.Extra as Extra, PosItems.ExtraCelsius, (PosItems.Qty * PosItems.Price) as Total, PosItems.Notes "
                        + " ,PosItems.Unity as UnityID "
                        + " ,case PosItems.Unity "
                        + "   When 1 then Materials.Unit2 "
                        + "   When 2 then Materials.Unit3 "
                        + "   When 3 then Materials.Unit4 "
                        + "   When 4 then Materials.Unit5 "
                        + "   else ";

                SQL += isPrintUnityBill ? " Materials.Unity " : " '' ";

                SQL += " end as UnityName "
                        + " ,case PosItems.Unity "
                        + "   When 1 then Materials.Unit2Fact "
                        + "   When 2 then Materials.Unit3Fact "
                        + "   When 3 then Materials.Unit4Fact "
                        + "   When 4 then Materials.Unit5Fact "
                        + "   else 1 "
                        + " end as Fact "
                        + " ,case PosItems.Unity "
                        + "   When 1 then Materials.Barcode2 "
                        + "   When 2 then Materials.Barcode3 "
                        + "   When 3 then Materials.Barcode4 "
                        + "   When 4 then Materials.Barcode5 "
                        + "   else Materials.Barcode "
                        + " end as Barcode "
                        + " , Coalesce(Taxes." + getFieldName() + ", '') as TaxName "
                        + " , Coalesce(Taxes.Price, 0) as TaxPrice "
                        + " , Taxes.GUID as TaxGUID ";

                SQL += " , coalesce(Currency.Code, '') as CurrencyCode, coalesce(Currency." + getFieldName() + ", '') as CurrencyName, Pos.CurrencyVal ";

                SQL += " from Pos "
                        + " inner join PosItems on PosItems.ParentGUID = Pos.GUID "
                        + " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID "
                        + " inner join Materials on Materials.GUID = PosItems.MaterialGUID "
                        + " inner join Groups on Groups.GUID = Materials.GroupGUID "
                        + " left join Customers on Customers.GUID = Pos.CustomerGUID "
                        + " left join Tables on Tables.GUID = Pos.TableGUID "
                        + " left join Hosts on Hosts.GUID = Pos.HostGUID "
                        + " left join Currency on Currency.GUID = Pos.CurrencyGUID "
                        + " left join Taxes as Taxes on (Taxes.GUID = PosItems.VatGUID or (Taxes.GUID = Materials.TaxGUID and PosItems.VatGUID = '00000000-0000-0000-0000-000000000000')) "
                        + "  ";

                // No order by is added, so item rows arrive in whatever order the database returns
                // them.
                SQL += where;

            }

        } catch (Exception e) {
            // A failure while building the SQL stops before any query runs.
            Global.addError("Acc606", e);
            return null;
        }

        ArbDbCursor c = null;

        try {
            try {
                Bitmap bitmap, print;
                c = Global.con().rawQuery(SQL);

                // An unknown GUID yields no rows, and the method returns null before any bitmap is
                // created.
                c.moveToFirst();

                if (c.isAfterLast())
                    return null;

                String customerGUID = "";
                int h;
                // Kept in a local because drawCustInfo1 needs it after the drawing; drawBill also
                // stores the same value in the inherited customerGUID field.
                customerGUID = c.getGuid("CustomerGUID");

                if (Setting.isPrintShowCurrency)
                    currencyCode = " " + c.getGuid("CurrencyCode");

                // Runs before any allocation; it walks the cursor to its end, which is harmless
                // because each drawing method rewinds it first.
                if (!checkBill(c))
                    return null;

                // pageHeight is derived from the row count before the ARGB bitmap is created with
                // pageWidth and pageHeight.
                setPageHeight(c.getCountRow());
                bitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bitmap);
                // A new ARGB bitmap starts transparent, so it is filled white to leave undrawn
                // areas blank on the printed page.
                canvas.drawColor(Color.WHITE);

                // The nested arguments evaluate inside out: drawHeading runs first at 0, then
                // drawBill, then drawDetails, so drawBill's settings of currencyVal, fullQR,
                // numberBarcode and isPrintCustInfo are in place for the details and every later
                // step. h1 keeps the position just below the item list.
                int h1 = drawDetails(c, canvas, drawBill(c, canvas, drawHeading(canvas, 0)));

                // Each remaining step receives the current h and returns the position below what
                // it drew.
                h = drawTotal(c, canvas, h1);

                h = drawBalanceCustomer(canvas, h);

                // isPrintCustInfo may have been switched on by drawBill for bill type 3 even when
                // the setting is off.
                if (isPrintCustInfo || Setting.isPrintCustInfoQr)
                    h = drawCustInfo1(canvas, customerGUID, h);

                // numberBarcode was filled by drawBill from the bill number.
                h = drawBarcodeInvoice(canvas, posGUID, numberBarcode, h);

                h = drawUser(canvas, h);

                h = drawInformationBottom(canvas, h);

                // drawSpace returns a separate height; getPrintFinal receives it together with the
                // content end h and the item-list end h1 to build the returned image.
                int newHeight = drawSpace(canvas, h, space);

                print = getPrintFinal(bitmap, newHeight, h, h1);

                // The working bitmap is released once getPrintFinal has produced the image to
                // return.
                Global.freeBitmap(bitmap);

                return print;

            } finally {
                // Runs on every exit from the inner block, including the early null returns, so
                // the cursor is closed in each case.
                if (c != null)
                    c.close();
            }
        } catch (Exception e) {
            Global.addError("Acc606", e);
            return null;
        }
    }

    /**
     * Recomputes the bill total from the item rows and compares it with the stored Pos.Total. Each
     * row adds its line value divided by Fact plus Extra minus Disc; since price is Total / Qty,
     * price * qty equals the row's Total, and a row with Qty 0 adds only Extra minus Disc. On a
     * mismatch it shows an error message and returns false only when isCheckBeforeSavingBill is
     * off; with that setting on it still returns true.
     */
    public boolean checkBill(ArbDbCursor c) throws Exception {
        c.moveToFirst();

        double totalVat = 0;
        double totalBill = 0;
        double total = 0;

        while (!c.isAfterLast()) {

            double fact = c.getDouble("Fact");

            double vat = c.getDouble("VAT");
            double extra = c.getDouble("Extra");
            double disc = c.getDouble("Disc");

            // A zero factor would divide by zero, so it is treated as 1.
            if (fact == 0)
                fact = 1;

            double qty = c.getDouble("Qty");

            double price = 0;

            // Guards the division; with Qty 0 the price stays 0.
            if (qty != 0) {
                price = (c.getDouble("Total") / qty);
            }

            totalBill += price * qty / fact + extra - disc;

            totalVat += vat;

            // TotalAll is a bill-level column equal on every row, so the value from the last row
            // is the one compared.
            total = c.getDouble("TotalAll");

            c.moveToNext();
        }

        // VAT only counts when it has the same sign as the bill
        if ((totalVat > 0 && totalBill > 0) || (totalVat < 0 && totalBill < 0))
            totalBill += totalVat;

        // Example: one row with Total 100, Fact 1, Extra 0, Disc 10 and VAT 13.5 gives 90 + 13.5 =
        // 103.5, so a TotalAll of 103.5 leaves a difference of 0; with VAT -13.5 the VAT is
        // ignored and 90 is compared instead. With no rows, total and totalBill are both 0.
        if (!Global.isBalanceZero(total - totalBill)) {
            Global.showMes(R.string.mes_there_error_process);
            if (!Setting.isCheckBeforeSavingBill)
                return false;
        }

        return true;
    }

    /**
     * Reads the header fields from the first row, applies the numbering and title settings, draws
     * the bill title and optional state line, then hands the fields to one of two layouts and
     * returns its h. It also sets state used afterwards: customerGUID, isPrintAddress2,
     * currencyVal, numberBarcode, fullQR and possibly isPrintCustInfo. An exception is logged and
     * the h reached so far is returned.
     */
    public int drawBill(ArbDbCursor c, final Canvas canvas, int h) {
        String posGUID, Customer, CustTaxNumber;
        String PosName, Number, NumberDay, Date, Time, patternsCode;
        String TableName, HostName, RefBillNumber, NotesMain;
        double TotalFinal;
        String PayType;
        String currencyName;
        int typeBill, stateBill;

        String stateBillName, typeBillName;

        try {

            c.moveToFirst();

            if (!c.isAfterLast()) {
                posGUID = c.getGuid("PosGUID");
                patternsCode = c.getStr("PatternsCode");
                Number = c.getStr("Number");

                NumberDay = Global.converNumberDay(c.getInt("NumberDay"));

                Date = ArbDbFormat.date(c.getDate("Date"));
                Time = ArbDbFormat.time(c.getDateTime("DateTime"));

                Customer = c.getStr("CustomerName");
                CustTaxNumber = c.getStr("CustTaxNumber");
                PosName = c.getStr("PosName");
                TableName = c.getStr("TableName");
                HostName = c.getStr("HostName");
                NotesMain = c.getStr("NotesMain");
                RefBillNumber = c.getStr("NumberRegester");
                TotalFinal = c.getDouble("TotalFinalAll");
                int type = c.getInt("PayType");
                // PayType indexes Const.itemsPayment directly, so a value outside the array throws
                // and ends the method through the catch.
                PayType = getLangName(Const.itemsPayment[type]);

                customerGUID = c.getGuid("CustomerGUID");
                // Address choice 1 switches isPrintAddress2 on for the later steps.
                isPrintAddress2 = c.getInt("AddressID") == 1;

                typeBill = c.getInt("TypeBill");
                stateBill = c.getInt("StateBill");

                currencyVal = c.getDouble("CurrencyVal");
                // A rate of 0 would make every later division by currencyVal infinite or NaN, so
                // it falls back to 1.
                if (currencyVal == 0) currencyVal = 1;

                // The currency name prints only when the rate differs from 1.
                currencyName = currencyVal == 1 ? "" : c.getStr("CurrencyName");

                // Bill type 3 forces customer information on; Excute reads the flag after the
                // totals are drawn.
                if (typeBill == 3) {
                    isPrintCustInfo = true;
                }

            } else {
                // Defaults keep the layout code below working on an empty cursor; typeBill and
                // stateBill of 0 still index the Const arrays.
                TotalFinal = 0;
                RefBillNumber = "";
                NotesMain = "";
                CustTaxNumber = "";
                PosName = "";
                Customer = "";
                patternsCode = "";
                Number = "";
                NumberDay = "";
                Date = "";
                Time = "";
                posGUID = "";
                TableName = "";
                HostName = "";
                PayType = "";
                typeBill = 0;
                stateBill = 0;
                currencyName = "";
            }

            // bill number padded to eight digits with a leading zero for the barcode
            numberBarcode = Number;
            // Example: Number "123" becomes "00000123" and then "000000123"; a number of eight or
            // more digits only gains the extra leading zero. It is taken before the offline and
            // branch prefixes below, so the barcode never carries them.
            while (numberBarcode.length() < 8) {
                numberBarcode = "0" + numberBarcode;
            }
            numberBarcode = "0" + numberBarcode;

            typeBillName = getLangName(Const.itemsTypeBill[typeBill]);

            stateBillName = getLangName(Const.itemsStateT[stateBill]);

            // The prefixes apply in this order, so an offline bill 45 with pattern code B2 shows
            // as B2-F45, and its daily number is prefixed the same way.
            if (Global.isConOffline1) {
                Number = "F" + Number;
                NumberDay = "F" + NumberDay;
            }

            // SmartPos mode hides the customer name and tax number in both layouts.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.SmartPos) {
                CustTaxNumber = "";
                Customer = "";
            }

            if (Setting.isUseBranchNumber) {
                Number = patternsCode + "-" + Number;
                NumberDay = patternsCode + "-" + NumberDay;
            }

            // Generic sales pattern names, in English or Arabic, and an empty name are replaced by
            // the localized bill label; any other pattern name prints as it is.
            if (PosName.equals("") || PosName.equals("Touch sales") || PosName.equals("Barcode sales") ||
                    PosName.equals("Quick sales") || PosName.equals("مبيعات لمس") || PosName.equals("مبيعات الباركود") || PosName.equals("مبيعات سريعة")) {
                PosName = getLangName(R.string.bill);
            }

            // Example: notes "Table note" with type name "Cash" give "Table note / Cash"; empty
            // notes leave the type name alone; with the setting off or an empty type name only the
            // notes remain, possibly empty.
            if (Setting.isPrintTypePos && !typeBillName.equals("")) {
                if (!NotesMain.equals(""))
                    typeBillName = NotesMain + " / " + typeBillName;
            } else {
                typeBillName = NotesMain;
            }

            if (!Setting.isShowPosPatternsTitle)
                PosName = "";

            // When bill numbers are hidden from the layout rows, the daily number moves into the
            // title, after the pattern name or, if that is empty, the daily-number label; this
            // runs after the pattern title may have been blanked above.
            if (!Setting.isShowBillNumber)
                PosName = (PosName.equals("") ? getLangName(R.string.no_daily) : PosName) + ": " + NumberDay;

            // On an A4 page whose heading already passed two rows, the title is drawn in a fixed
            // band one row from the top and h does not advance, even when PosName is empty;
            // otherwise a non-empty title is drawn at h and h grows by the height drawTypeBill
            // returns.
            if (isPrintBillA4 && h > (pageRowHeight * 2))
                drawTypeBill(canvas, new Rect(0, pageRowHeight, canvas.getWidth(), pageRowHeight + getPageRowHeightBig()), PosName);
            else if (!PosName.equals("")) {
                h += drawTypeBill(canvas, new Rect(0, h, canvas.getWidth(), h + getPageRowHeightBig()), PosName);
            }

            if (Setting.isPrintStatePos) {
                rectTextCenter(canvas, new Rect(0, h, canvas.getWidth(), h + pageRowHeight), stateBillName, TitleStyle.None, false, 1.0F, false, false);
                h += pageRowHeight;
            }

            // The VAT total, date and time feed fullQR, which is kept in the shared field and
            // encoded by drawBillStyle2.
            double TotalVAT = getTotalVAT(c);

            fullQR = getFullQR(posGUID, Date + " " + Time, TotalFinal, TotalVAT);

            // Only an A4 page in Normal style uses the label and value layout with the QR code;
            // every other case uses the compact receipt layout.
            if (isPrintBillA4 && styleType == StyleType.Normal)
                return drawBillStyle2(canvas, h, posGUID, Number, NumberDay, Date, Time, TableName, Customer,
                        HostName, CustTaxNumber, typeBillName, PayType, currencyName, TotalVAT, TotalFinal, RefBillNumber);
            else
                return drawBillStyle1(canvas, h, Number, NumberDay, Date, Time, TableName, Customer,
                        HostName, CustTaxNumber, typeBillName, PayType, currencyName, RefBillNumber);

        } catch (Exception e) {
            Global.addError("Acc065", e);
        }

        return h;
    }

    /**
     * Draws the header in two half-width cells per row, mirrored for right-to-left languages,
     * followed by full-width rows for the optional fields, and returns h below the last row. The
     * time has no fixed cell: it goes beside the date when there is no table, else beside the
     * customer when there is no waiter, else on its own row. Example: with both a table and a
     * waiter set, the time lands on the third row.
     */
    public int drawBillStyle1(Canvas canvas, int h, String Number, String NumberDay, String Date, String Time,
                               String TableName, String Customer, String HostName, String CustTaxNumber, String typeBill, String paytype, String currencyName, String RefBillNumber) {

        String customerTax = "";

        // The tax number is joined to the customer name only when the setting is on and the number
        // is non-empty, giving for example Name/123.
        if (Setting.isPrintTaxCust && !CustTaxNumber.equals(""))
            customerTax = Customer + "/" + CustTaxNumber;
        else
            customerTax = Customer;

        if (isUseRightLang()) {
            if (Setting.isShowBillNumber) {
                // In right-to-left order the daily number takes the left half and the bill number
                // the right half.
                Rect rect = new Rect(0, h, canvas.getWidth() / 2, h + pageRowHeight);

                if (Setting.isShowBillDayNum) {
                    // Restaurant mode draws the daily number through a longer rectTextRight
                    // overload with a 1.3 argument.
                    if (Setting.isPosRestaurant())
                        rectTextRight(canvas, rect, getLangName(R.string.no_daily) + ": " + NumberDay, false, true, false, 1.3);
                    else
                        rectTextRight(canvas, rect, getLangName(R.string.no_daily) + ": " + NumberDay, false, false);
                }

                rect = new Rect(canvas.getWidth() / 2, h, canvas.getWidth(), h + pageRowHeight);

                rectTextRight(canvas, rect, getLangName(R.string.bill_number) + ": " + Number, false);

                h += pageRowHeight;
            }

            // true while the time is still to be printed
            boolean isTimePending = true;

            if (!TableName.equals("")) {
                rectTextRight(canvas, new Rect(0, h, canvas.getWidth() / 2, h + pageRowHeight), getLangName(R.string.table) + ": " + TableName, false);
            } else {
                if (!Time.equals("")) {
                    rectTextRight(canvas, new Rect(0, h, canvas.getWidth() / 2, h + pageRowHeight), getLangName(R.string.time) + ": " + Time, false);
                    isTimePending = false;
                }
            }

            if (!Date.equals("")) {
                rectTextRight(canvas, new Rect(canvas.getWidth() / 2, h, canvas.getWidth(), h + pageRowHeight), getLangName(R.string.acc_date) + ": " + ArbDbFormat.dateSa(Date), false);
            }

            // This row advances h even when table, time and date are all empty, leaving a blank
            // row; the customer row below does the same.
            h += pageRowHeight;

            if (!HostName.equals("")) {
                rectTextRight(canvas, new Rect(0, h, canvas.getWidth() / 2, h + pageRowHeight), getLangName(R.string.waiter) + ": " + HostName, false);
            } else {
                if (!Time.equals("") && isTimePending) {
                    rectTextRight(canvas, new Rect(0, h, canvas.getWidth() / 2, h + pageRowHeight), getLangName(R.string.time) + ": " + Time, false);
                    isTimePending = false;
                }
            }

            if (!customerTax.equals(""))
                rectTextRight(canvas, new Rect(canvas.getWidth() / 2, h, canvas.getWidth(), h + pageRowHeight), getLangName(R.string.customer) + ": " + customerTax, false);

            h += pageRowHeight;

            // Printed here only when neither the table slot nor the waiter slot took the time.
            if (!Time.equals("") && isTimePending) {
                rectTextRight(canvas, new Rect(0, h, canvas.getWidth(), h + pageRowHeight), getLangName(R.string.time) + ": " + Time, false);
                h += pageRowHeight;
            }

            if (Setting.isPrintPayTypePos) {
                rectTextRight(canvas, new Rect(0, h, canvas.getWidth(), h + pageRowHeight), getLangName(R.string.payment) + ": " + paytype, false);
                h += pageRowHeight;
            }

            if (!currencyName.equals("")) {
                rectTextRight(canvas, new Rect(0, h, canvas.getWidth(), h + pageRowHeight), getLangName(R.string.currency) + ": " + currencyName, false);
                h += pageRowHeight;
            }

            if (!RefBillNumber.equals("")) {
                rectTextRight(canvas, new Rect(0, h, canvas.getWidth(), h + pageRowHeight), getLangName(R.string.reference_number) + ": " + RefBillNumber, false, true);
                h += pageRowHeight;
            }

            // typeBill holds the text built in drawBill from the notes and bill type, so it prints
            // under the notes label.
            if (!typeBill.equals("")) {
                rectTextRight(canvas, new Rect(0, h, canvas.getWidth(), h + pageRowHeight), getLangName(R.string.notes) + ": " + typeBill, false, true);
                h += pageRowHeight;
            }
        } else {
            // Left-to-right order swaps the cells: bill number on the left, daily number on the
            // right, and the date takes the left cell of its row.
            if (Setting.isShowBillNumber) {
                Rect rect = new Rect(0, h, canvas.getWidth() / 2, h + pageRowHeight);
                rectTextLeft(canvas, rect, getLangName(R.string.bill_number) + ": " + Number, false);

                rect = new Rect(canvas.getWidth() / 2, h, canvas.getWidth(), h + pageRowHeight);

                if (Setting.isShowBillDayNum) {
                    if (Setting.isPosRestaurant())
                        rectTextLeft(canvas, rect, getLangName(R.string.no_daily) + ": " + NumberDay, false, true, false, 1.3);
                    else
                        rectTextLeft(canvas, rect, getLangName(R.string.no_daily) + ": " + NumberDay, false);
                }

                h += pageRowHeight;
            }

            if (!Date.equals(""))
                rectTextLeft(canvas, new Rect(0, h, canvas.getWidth() / 2, h + pageRowHeight), getLangName(R.string.acc_date) + ": " + ArbDbFormat.dateSa(Date), false);

            // true while the time is still to be printed
            boolean isTimePending = true;
            if (!TableName.equals("")) {
                rectTextLeft(canvas, new Rect(canvas.getWidth() / 2, h, canvas.getWidth(), h + pageRowHeight), getLangName(R.string.table) + ": " + TableName, false);
            } else {
                if (!Time.equals("")) {
                    rectTextLeft(canvas, new Rect(canvas.getWidth() / 2, h, canvas.getWidth(), h + pageRowHeight), getLangName(R.string.time) + ": " + Time, false);
                    isTimePending = false;
                }
            }

            h += pageRowHeight;

            if (!customerTax.equals(""))
                rectTextLeft(canvas, new Rect(0, h, canvas.getWidth() / 2, h + pageRowHeight), getLangName(R.string.customer) + ": " + customerTax, false);

            if (!HostName.equals("")) {
                rectTextLeft(canvas, new Rect(canvas.getWidth() / 2, h, canvas.getWidth(), h + pageRowHeight), getLangName(R.string.waiter) + ": " + HostName, false);
            } else {
                if (!Time.equals("") && isTimePending) {
                    rectTextLeft(canvas, new Rect(canvas.getWidth() / 2, h, canvas.getWidth(), h + pageRowHeight), getLangName(R.string.time) + ": " + Time, false);
                    isTimePending = false;
                }
            }

            h += pageRowHeight;

            if (!Time.equals("") && isTimePending) {
                rectTextLeft(canvas, new Rect(0, h, canvas.getWidth(), h + pageRowHeight), getLangName(R.string.time) + ": " + Time, false);
                h += pageRowHeight;
            }

            if (Setting.isPrintPayTypePos) {
                rectTextLeft(canvas, new Rect(0, h, canvas.getWidth(), h + pageRowHeight), getLangName(R.string.payment) + ": " + paytype, false);
                h += pageRowHeight;
            }

            if (!currencyName.equals("")) {
                rectTextLeft(canvas, new Rect(0, h, canvas.getWidth(), h + pageRowHeight), getLangName(R.string.currency) + ": " + currencyName, false);
                h += pageRowHeight;
            }

            if (!RefBillNumber.equals("")) {
                rectTextLeft(canvas, new Rect(0, h, canvas.getWidth(), h + pageRowHeight), getLangName(R.string.reference_number) + ": " + RefBillNumber, false, true);
                h += pageRowHeight;
            }

            if (!typeBill.equals("")) {
                rectTextLeft(canvas, new Rect(0, h, canvas.getWidth(), h + pageRowHeight), getLangName(R.string.notes) + ": " + typeBill, false, true);
                h += pageRowHeight;
            }
        }

        return h;
    }

    /**
     * Lists each present field as a label and value row in the left half only, starting at h1,
     * then passes the block's top h1, its bottom h, the half width and fullQR to encodeFullQR.
     * Date and time share one row, and the tax number gets its own row instead of being joined to
     * the customer name. Returns the bottom of the rows plus half of getHeightTextInfo().
     */
    public int drawBillStyle2(Canvas canvas, int h1, String posGUID, String Number, String NumberDay, String Date, String Time,
                               String TableName, String Customer, String HostName, String CustTaxNumber, String typeBill, String paytype, String currencyName,
                               double TotalVAT, double TotalFinal, String RefBillNumber) {

        // h1 stays unchanged as the block's top for the QR call.
        int h = h1;

        int halfWidth = canvas.getWidth() / 2;

        if (Setting.isShowBillNumber) {
            Rect rect = new Rect(0, h, halfWidth, h + pageRowHeight);
            String title = getLangName(R.string.bill_number);
            rectTitleBill(canvas, rect, title, Number);
            h += pageRowHeight;
        }

        if (!TableName.equals("")) {
            Rect rect = new Rect(0, h, halfWidth, h + pageRowHeight);
            String title = getLangName(R.string.table);
            rectTitleBill(canvas, rect, title, TableName);
            h += pageRowHeight;
        }

        if (!Date.equals("")) {
            Rect rect = new Rect(0, h, halfWidth, h + pageRowHeight);
            String title = getLangName(R.string.acc_date);
            rectTitleBill(canvas, rect, title, ArbDbFormat.dateSa(Date) + " " + Time);
            h += pageRowHeight;
        }

        if (!HostName.equals("")) {
            Rect rect = new Rect(0, h, halfWidth, h + pageRowHeight);
            String title = getLangName(R.string.waiter);
            rectTitleBill(canvas, rect, title, HostName);
            h += pageRowHeight;
        }

        if (!Customer.equals("")) {
            Rect rect = new Rect(0, h, halfWidth, h + pageRowHeight);
            String title = getLangName(R.string.customer);
            rectTitleBill(canvas, rect, title, Customer);
            h += pageRowHeight;
        }

        if (!CustTaxNumber.equals("") && Setting.isPrintTaxCust) {
            Rect rect = new Rect(0, h, halfWidth, h + pageRowHeight);
            String title = getLangName(R.string.tax_number);
            rectTitleBill(canvas, rect, title, CustTaxNumber);
            h += pageRowHeight;
        }

        if (Setting.isPrintPayTypePos) {
            Rect rect = new Rect(0, h, halfWidth, h + pageRowHeight);
            String title = getLangName(R.string.payment);
            rectTitleBill(canvas, rect, title, paytype);
            h += pageRowHeight;
        }

        if (!currencyName.equals("")) {
            Rect rect = new Rect(0, h, halfWidth, h + pageRowHeight);
            String title = getLangName(R.string.currency);
            rectTitleBill(canvas, rect, title, currencyName);
            h += pageRowHeight;
        }

        if (!RefBillNumber.equals("")) {
            Rect rect = new Rect(0, h, halfWidth, h + pageRowHeight);
            String title = getLangName(R.string.reference_number);
            rectTitleBill(canvas, rect, title, RefBillNumber);
            h += pageRowHeight;
        }

        if (!typeBill.equals("")) {
            Rect rect = new Rect(0, h, halfWidth, h + pageRowHeight);
            String title = getLangName(R.string.notes);
            rectTitleBill(canvas, rect, title, typeBill);
            h += pageRowHeight;
        }

        encodeFullQR(canvas, h, h1, halfWidth, Number, posGUID, fullQR);

        h += (getHeightTextInfo() / 2);

        return h;
    }

    /**
     * Reads the bill-level totals from the first row, converts money amounts to the bill currency
     * by dividing by the currencyVal set in drawBill, and passes them to the inherited drawTotal
     * overload; the percentages DiscCelsiusAll and TaxCelsiusAll are not divided. Example:
     * TotalAll 375 with currencyVal 3.75 prints 100. An empty cursor passes all zeros; on an
     * exception h is returned unchanged.
     */
    public int drawTotal(ArbDbCursor c, final Canvas canvas, int h) {
        try {

            double Disc = 0, Extra = 0, PayCash = 0, PayBank = 0, TaxValue = 0,
                    Paid = 0, Total = 0, DiscCelsius = 0, TaxCelsius = 0, TotalNet = 0;

            c.moveToFirst();

            if (!c.isAfterLast()) {
                DiscCelsius = c.getDouble("DiscCelsiusAll");
                Disc = c.getDouble("DiscValueAll") / currencyVal;
                TaxCelsius = c.getDouble("TaxCelsiusAll");
                TaxValue = c.getDouble("TaxValueAll") / currencyVal;

                Extra = c.getDouble("ExtraAll") / currencyVal;

                PayCash = c.getDouble("PayCashAll") / currencyVal;

                PayBank = c.getDouble("PayBankAll") / currencyVal;

                Total = c.getDouble("TotalAll") / currencyVal;

                Paid = c.getDouble("PaidAll") / currencyVal;

                TotalNet = c.getDouble("TotalNetAll") / currencyVal;
            }

            h = drawTotal(canvas, h, DiscCelsius, Disc, TaxCelsius, TaxValue, Extra, PayCash, PayBank, Total, Paid, TotalNet);
        } catch (Exception e) {
            Global.addError("Acc096", e);
            Global.addMes("");
        }

        return h;
    }

    /**
     * Makes two passes over the rows: the first finds which optional columns hold data, the second
     * draws one line per item with a non-zero quantity and records its tax. It then draws the
     * quantity, extra and discount summaries and the tax block, returning the h from drawTax. On
     * an exception the error is logged and h moves one row below wherever drawing stopped.
     */
    public int drawDetails(ArbDbCursor c, final Canvas canvas, int h) {
        boolean isHaveNotes = false;
        boolean isHaveUnity = false;
        boolean isHaveBarcode = false;
        boolean isHaveVat = false;
        boolean isHaveExtra = false;
        boolean isHaveDisc = false;

        try {

            // Starts the tax collection that addTax fills for each drawn row and drawTax prints at
            // the end.
            startTax();

            boolean isQty = Setting.isShowQtyPrint;

            c.moveToFirst();

            // find which optional columns hold any data
            while (!c.isAfterLast()) {

                // A column shows when any row has a non-empty or non-zero value; zero-quantity
                // rows count here even though they are not drawn.
                if (!c.getStr("Notes").equals(""))
                    isHaveNotes = true;
                if (!c.getStr("UnityName").equals(""))
                    isHaveUnity = true;
                if (!c.getStr("Barcode").equals(""))
                    isHaveBarcode = true;
                if (c.getDouble("VAT") != 0)
                    isHaveVat = true;
                if (c.getDouble("Extra") != 0)
                    isHaveExtra = true;
                if (c.getDouble("Disc") != 0)
                    isHaveDisc = true;

                c.moveToNext();
            }

            // The VAT column is shown only with the tax-details setting or on an A4 page, whatever
            // the data holds.
            if (!Setting.isPrintTaxDetails && !isPrintBillA4)
                isHaveVat = false;

            if (!Setting.isPrintBarocdeMat)
                isHaveBarcode = false;

            TitleStyle titleStyle = TitleStyle.None;

            if (styleType == StyleType.Normal && isPrintBillA4)
                titleStyle = TitleStyle.Grey;

            // The Style2 receipt layout draws a separator line in place of the column headings.
            if (styleType == StyleType.Style2 && !isPrintBillA4) {
                h = drawLineWidth(canvas, h, canvas.getWidth());
            } else {
                // The heading row passes the labels in the same argument positions and with the
                // same column flags as the item rows below, so headings line up with their values.
                h += drawDetails(canvas, h, titleStyle, true, getLangName(R.string.material), "", "", getLangName(R.string.qty), "", getLangName(R.string.price), getLangName(R.string.extra), getLangName(R.string.discount), getLangName(R.string.total), getLangName(R.string.vat), getLangName(R.string.tax_r), getLangName(R.string.total_final), getLangName(R.string.tax), getLangName(R.string.unity), getLangName(R.string.barcode), getLangName(R.string.notes), isHaveUnity, isHaveBarcode, isHaveNotes, isHaveVat, false, true, isQty, isHaveExtra, isHaveDisc, false);
            }

            c.moveToFirst();

            double sumExtra = 0, sumDisc = 0, TotalNet = 0, totalQty = 0;
            double Total = 0;

            while (!c.isAfterLast()) {

                // Amounts are converted with currencyVal, which drawBill must already have set;
                // percentages stay unconverted.
                double Extra = c.getDouble("Extra") / currencyVal;
                double cursorDisc = c.getDouble("Disc") / currencyVal;

                sumExtra += Extra;
                sumDisc += cursorDisc;

                String MatName = c.getStr("MaterialName");
                String MatLatinName = c.getStr("MaterialLatinName");
                String GroupName = c.getStr("GroupName");
                double Fact = c.getDouble("Fact");
                double price = 0;
                double VAT = c.getDouble("VAT") / currencyVal;
                double Celsius = c.getDouble("VATCelsius");

                // A zero factor is treated as 1 to avoid dividing by zero.
                if (Fact == 0) {
                    Fact = 1;
                }

                double cursorQty = c.getDouble("Qty");
                double BonusQty = c.getDouble("BonusQty");

                // price is the line value per raw Qty; Qty and BonusQty are then divided by Fact.
                // Example: Qty 6, Fact 3 and line value 30 at rate 1 give price 5 and a printed
                // quantity of 2, so the line Total below is 2 * 5 = 10 plus Extra minus Disc, the
                // same per-line value checkBill uses.
                if (cursorQty != 0) {
                    price = (c.getDouble("Total") / cursorQty) / currencyVal;
                }

                cursorQty /= Fact;
                BonusQty /= Fact;

                String itemNotes = c.getStr("Notes");
                String itemUnity = c.getStr("UnityName");
                String itemBarcode = c.getStr("Barcode");
                // Bill-level net total, equal on every row; the last value read goes to drawTax,
                // and it stays 0 on an empty cursor.
                TotalNet = c.getDouble("TotalNetAll") / currencyVal;

                // Rows whose quantity is zero are not drawn, add no tax and do not count in
                // totalQty. Their Extra and Disc are still summed into sumExtra and sumDisc above.
                if (cursorQty != 0) {
                    Total = (cursorQty * price) + Extra - cursorDisc;

                    String TaxName = c.getStr("TaxName");
                    // Only drawn rows add tax, with the line Total after extra and discount as the
                    // base.
                    addTax(c.getGuid("TaxGUID"), TaxName, c.getDouble("TaxPrice"), Total, VAT);

                    if (!Setting.isPrintShowLatin)
                        MatLatinName = "";

                    // Bonus quantity counts toward the printed total quantity but not toward the
                    // line Total.
                    totalQty += cursorQty + BonusQty;

                    double VATBill;
                    // VATBill adds VAT to Total only when both have the same sign, otherwise it
                    // equals Total, matching checkBill's rule; a negative VAT prints as positive.
                    // Example: Total -50 and VAT -7.5 give VATBill -57.5 and VAT 7.5; Total 50 and
                    // VAT -7.5 give VATBill 50 and VAT 7.5. When Total is 0, VATBill is 0 and VAT
                    // keeps its sign.
                    if (Total > 0 && VAT < 0) {
                        VAT *= -1;
                        VATBill = Total;
                    } else {
                        if (Total > 0 && VAT > 0)
                            VATBill = Total + VAT;
                        else {
                            if (Total < 0 && VAT > 0) {
                                VATBill = Total;
                            } else {
                                if (Total < 0 && VAT < 0) {
                                    VATBill = Total + VAT;
                                    VAT *= -1;
                                } else {
                                    VATBill = Total;
                                }
                            }
                        }
                    }

                    // The VAT percentage prints without its sign.
                    if (Celsius < 0)
                        Celsius *= -1;

                    h += drawDetails(canvas, h, TitleStyle.None, true, MatName, MatLatinName, GroupName, cursorQty, BonusQty, price, Extra, cursorDisc, Total, VAT, Celsius, VATBill, TaxName, itemUnity, itemBarcode, itemNotes, isHaveUnity, isHaveBarcode, isHaveNotes, isHaveVat, false, true, isQty, isHaveExtra, isHaveDisc, false);
                }

                c.moveToNext();
            }

            // Closes the Style2 receipt table with a second line, matching the one drawn in place
            // of headings.
            if (styleType == StyleType.Style2 && !isPrintBillA4) {
                h = drawLineWidth(canvas, h, canvas.getWidth());
            }
            h = drawTotalQty(canvas, h, totalQty);

            h = drawTotalExtraDisc(canvas, h, sumExtra, sumDisc);

            // The tax block ends the details, and the h it returns is the method result.
            return drawTax(canvas, h, TotalNet);

        } catch (Exception e) {
            Global.addError("Acc755", e);
        }

        // Reached only after an exception; one row of space is added below the partial list before
        // the later steps draw.
        h += pageRowHeight;

        return h;
    }
}
