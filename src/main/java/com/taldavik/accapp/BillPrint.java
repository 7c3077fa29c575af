/*
 * Renders one bill, or the inbound bill behind a stock transfer, into a single bitmap for
 * printing. Excute loads every item row of the bill with one joined query and passes the same
 * cursor to drawBill for the header, drawDetails for the item lines and per-part subtotals, and
 * drawTotal for the totals, threading one y offset through each call. Each of these steps rewinds
 * the cursor itself, but drawBill must run first because it sets currencyVal, isTax, fullQR and
 * numberBarcode, which later steps read. Balance, customer info, barcode, user and footer sections
 * follow, and the canvas is then cut down to the height actually used.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;

/**
 * Adds bill-specific state to the paper printer base. These fields are set during Excute or
 * drawBill and read by later drawing steps on the same instance.
 */
public class BillPrint extends PaperBillPrint {
    /**
     * Filled only when Excute runs with isTransfer and the transfer row is found. drawBill swaps
     * them into the header only when both are non-empty.
     */
    private String transferNumber = "";
    private String transferName = "";
    /**
     * Set by drawBill to the raw bill number and read afterwards in Excute for the invoice
     * barcode, so drawBill must run before the barcode section.
     */
    private String numberBarcode = "";
    /**
     * When false, drawDetails skips the individual item rows and prints only the per-part summary
     * rows. It is read from settings only in margin mode.
     */
    private boolean isDetailsMaterials = true;// تفاصيل الاصناف  - فاتورة مجمعة وبيان
    /**
     * Overwritten in Excute from the pattern's IsPrice column. It gates the payment-method cell,
     * the price columns and the whole totals section.
     */
    private boolean isPrintPrice = true;// طباعة الاسعار

    /**
     *
     * @param billGUID رقم الفاتورة
     * @param previewSize حجم الطباعة الكبير\صغير
     * @param isBold طباعة عريض
     * @param isLatinName طباعة الاسم اللاتيني
     * @param spaceHeight ارتفاع المسافة النهائية
     * @param footerPrint ذيل الفاتورة
     * @param isMargin  هل البيان او الفاتورة المجمعة
     * @param isTransfer  هل تحويل مخزن
     * @param qrBmpSize طباعة رمز الكيو ار
     *  @param spaceLeft  المسافة على اليسار
     * @return صورة الفاتورة
     */
    public Bitmap Excute(String billGUID, int previewSize, boolean isBold, boolean isLatinName, int spaceHeight,
                         int footerPrint, boolean isMargin, boolean isTransfer, int qrBmpSize, boolean spaceLeft) {
        // Any exception raised while building the image is logged as Acc144, and the caller gets
        // null instead of a bitmap.
        try {
            setBigSize(spaceHeight, qrBmpSize, spaceLeft);
            isPrintCustInfo = Setting.isPrintCustInfo;
            this.isBold = isBold;
            this.previewSize = previewSize;
            this.isLatinName = isLatinName;
            this.footerPrint = footerPrint;
            // Only margin (combined) bills consult the stored setting. Otherwise
            // isDetailsMaterials keeps its current value, which starts as true.
            if (isMargin) {
                isDetailsMaterials = Setting.getBool("merger_and_send_billing_155", isDetailsMaterials);
            }
            // In transfer mode billGUID names a TransferOperation row. This lookup replaces it
            // with that operation's BillInGUID and captures the transfer number and pattern name
            // for the header.
            if (isTransfer) {
                String queryTransfer = " select TransferOperation.BillInGUID, TransferOperation.Number as Number, TransferPatterns." + getFieldName() + " as Name from TransferOperation ";
                queryTransfer += " inner join TransferPatterns on TransferPatterns.GUID = TransferOperation.TransferPatternsGUID ";
                queryTransfer += " where TransferOperation.GUID = '" + billGUID + "'";
                ArbDbCursor transferFullDt = Global.con().rawQuery(queryTransfer);
                try {
                    transferFullDt.moveToFirst();
                    // If no transfer row matches, billGUID stays as passed and the bill query
                    // below looks it up directly.
                    if (!transferFullDt.isAfterLast()) {
                        transferNumber = transferFullDt.getStr("Number");
                        transferName = transferFullDt.getStr("Name");
                        billGUID = transferFullDt.getGuid("BillInGUID");
                    }
                } finally {
                    // The transfer cursor is closed in finally, so it is released even if reading
                    // a column throws.
                    if (transferFullDt != null)
                        transferFullDt.close();
                }
            }
            String where = " where Bills.GUID = '" + billGUID + "'";
            ArbDbCursor billFullDt = null;
            try {
                // The query returns one row per bill item. Bill-level columns, including the
                // totals aliased with an All suffix, repeat on every row, so later steps read them
                // from the first row. Name columns are chosen through getFieldName and
                // getFieldLatinName.
                String query = " select Bills.GUID as BillGUID, BillItems.Number as ItemsNumber, BillsPatterns.Code as PatternsCode, Bills.Number, Bills.PayType, BillsPatterns.IsInput, BillsPatterns.BillType, BillsPatterns." + getFieldName() + " as BillName, BillsPatterns." + getFieldLatinName() + " as BillLatinName, coalesce(Customers." + getFieldName() + ", '') as CustomerName, coalesce(Customers.TaxNumber, '') as CustTaxNumber, coalesce(Currency.Code, '') as CurrencyCode, coalesce(Currency." + getFieldName() + ", '') as CurrencyName, Bills.CurrencyVal, coalesce(Accounts." + getFieldName() + ", '') as AccountName , BillsPatterns.IsPrice, Bills.Date, Bills.DateTime, Bills.Notes as NotesMain, coalesce(Customers.GUID, '00000000-0000-0000-0000-000000000000') as CustomerGUID, DefTaxAccGUID, Bills.NumberRegester ";
                query += " , Bills.Extra as ExtraAll, Bills.Total as TotalAll, Bills.TotalFinal as TotalFinalAll, Bills.TotalNet as TotalNetAll, Bills.PayCash as PayCashAll, Bills.PayBank as PayBankAll, Bills.Tax as TaxValueAll, Bills.Disc as DiscValueAll, Bills.DiscCelsius as DiscCelsiusAll, Bills.TaxCelsius as TaxCelsiusAll ";
                query += " , Groups." + getFieldName() + " as GroupName, Materials." + getFieldName() + " as MaterialName, Materials." + getFieldLatinName() + " as MaterialLatinName, BillItems.Qty, BillItems.BonusQty, BillItems.VAT, BillItems.VATCelsius, BillItems.Price, BillItems.Disc as Disc, BillItems.DiscCelsius, BillItems.Extra as Extra, BillItems.ExtraCelsius, BillItems.TotalFinal, BillItems.Notes  ";
                query += " ,BillItems.Unity as UnityID  ";
                // Unity values 1 to 4 select Unit2 to Unit5. Any other value, 0 included, falls
                // back to the base unit name, or to an empty string when isPrintUnityBill is off.
                query += " ,case BillItems.Unity ";
                query += "   When 1 then Materials.Unit2 ";
                query += "   When 2 then Materials.Unit3 ";
                query += "   When 3 then Materials.Unit4 ";
                query += "   When 4 then Materials.Unit5 ";
                query += "   else ";

                if (isPrintUnityBill) {
                    query += " Materials.Unity ";
                } else {
                    query += " '' ";
                }
                query += " end as UnityName ";

                // Fact is the conversion factor of the chosen unit, and 1 for the base unit.
                // drawDetails divides stored quantities by it; for example, Qty 24 with Unit2Fact
                // 12 prints as 2.
                query += " ,case BillItems.Unity ";
                query += "   When 1 then Materials.Unit2Fact ";
                query += "   When 2 then Materials.Unit3Fact ";
                query += "   When 3 then Materials.Unit4Fact ";
                query += "   When 4 then Materials.Unit5Fact ";
                query += "   else 1 ";
                query += " end as Fact ";

                // Picks the barcode belonging to the chosen unit, with the same 1 to 4 mapping and
                // the base barcode as fallback.
                query += " ,case BillItems.Unity ";
                query += "   When 1 then Materials.Barcode2 ";
                query += "   When 2 then Materials.Barcode3 ";
                query += "   When 3 then Materials.Barcode4 ";
                query += "   When 4 then Materials.Barcode5 ";
                query += "   else Materials.Barcode ";
                query += " end as Barcode ";

                query += " , Coalesce(Taxes." + getFieldName() + ", '') as TaxName ";
                query += " , Coalesce(Taxes.Price, 0) as TaxPrice ";
                query += " , Taxes.GUID as TaxGUID ";

                query += " , Coalesce(Parts." + getFieldName() + ", '') as PartName ";

                query += " from Bills ";
                query += " inner join BillItems on BillItems.ParentGUID = Bills.GUID ";
                query += " inner join BillsPatterns on BillsPatterns.GUID = BillsPatternsGUID ";
                query += " inner join Currency on Currency.GUID = Bills.CurrencyGUID ";
                query += " inner join Materials on Materials.GUID = BillItems.MaterialGUID ";
                query += " inner join Groups on Groups.GUID = Materials.GroupGUID ";

                // Left joins keep items that have no customer, account, tax or part. The coalesce
                // calls above turn those gaps into empty strings or 0.
                query += " left join Customers on Customers.GUID = Bills.CustGUID ";
                query += " left join Accounts on Accounts.GUID = Bills.CustAccGUID ";
                // The item's own VatGUID is matched first. Only when it equals the all-zero GUID
                // is the material's TaxGUID used instead.
                query += " left join Taxes on (Taxes.GUID = BillItems.VatGUID or (Taxes.GUID = Materials.TaxGUID and BillItems.VatGUID = '00000000-0000-0000-0000-000000000000')) ";
                query += " left join Parts on Parts.GUID = Materials.PartGUID ";
                query += where;

                // Margin mode sorts by part name, so drawDetails sees each part as one contiguous
                // run when it detects a change of part. Style2 on small paper sorts by group and
                // material name; every other case keeps item order.
                if (isMargin) {
                    query += " order by Parts." + getFieldName() + ", BillItems.Number";
                } else {
                    if (styleType == ArbDbClass.StyleType.Style2 && !isPrintBillA4) {
                        query += " order by Groups." + getFieldName() + ", Materials." + getFieldName();
                    } else {
                        query += " order by BillItems.Number";
                    }
                }

                // This cursor is shared by every drawing step below and is closed in the finally
                // block.
                billFullDt = Global.con().rawQuery(query);

                //********************************************************************************************************************
                //**************************  Header  ***********************************************************************************
                //********************************************************************************************************************

                billFullDt.moveToFirst();
                // No rows means an unknown GUID or a bill without items, since BillItems is an
                // inner join. Nothing is drawn and null is returned.
                if (billFullDt.isAfterLast()) {
                    return null;
                }
                String customerGUID = billFullDt.getGuid("CustomerGUID");
                if (Setting.isPrintShowCurrency) {
                    currencyCode = " " + billFullDt.getGuid("CurrencyCode");
                }
                // IsPrice comes from the bill pattern and is read before drawing starts, because
                // drawBill, drawDetails and the totals section all consult it.
                isPrintPrice = billFullDt.getBool("IsPrice");
                if (isMargin) {
                    // The page height is sized from the row count and doubled in margin mode to
                    // leave room for part summary rows. Unused height is trimmed at the end.
                    setPageHeight(billFullDt.getCountRow() * 2);
                } else {
                    setPageHeight(billFullDt.getCountRow());
                }
                Bitmap bmp = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
                Canvas mycan = new Canvas(bmp);
                mycan.drawColor(Color.WHITE); // Background

                int y = 0;
                // Each section receives the current vertical offset and returns the offset just
                // below what it drew.
                y = drawHeading(mycan, y);

                // drawBill must precede the item and total steps: it sets currencyVal, isTax and
                // fullQR, and both of those steps divide amounts by currencyVal.
                y = drawBill(billFullDt, mycan, y, isMargin);

                y = drawDetails(billFullDt, mycan, y, isMargin);
                // The end of the item section is kept and passed to getPrintFinal together with
                // the final heights.
                int yDetails = y;

                //****************************************************************************************************************
                //**************************  Total  *****************************************************************************
                //****************************************************************************************************************
                if (isPrintPrice) {
                    // When the pattern hides prices, the totals block is skipped entirely and y is
                    // left unchanged.
                    y = drawTotal(billFullDt, mycan, y, isMargin);
                }

                // The customer balance section is drawn whether prices are shown or not.
                y = drawBalanceCustomer(mycan, y);

                //********************************************************************************************************************
                //**************************  Customer Info  ***********************************************************************************
                //********************************************************************************************************************
                if (Setting.isPrintCustInfo || Setting.isPrintCustInfoQr) {
                    // Drawn when either the text or the QR customer-info setting is on, using the
                    // customer GUID read from the first row.
                    y = drawCustInfo1(mycan, customerGUID, y);
                }

                //********************************************************************************************************************
                //**************************  Barcode  ***********************************************************************************
                //********************************************************************************************************************
                y = drawBarcodeInvoice(mycan, billGUID, numberBarcode, y);

                //********************************************************************************************************************
                //**************************  User Name  *******************************************************************************
                //********************************************************************************************************************
                y = drawUser(mycan, y);

                // ذيل الفاتورة
                y = drawInformationBottom(mycan, y);

                // spaceFinal marks the content height before the trailing blank space, and
                // getPrintFinal receives it alongside the full height and yDetails.
                int spaceFinal = y;
                // drawSpace adds the trailing blank space whose height the caller passed in as
                // spaceHeight.
                y = drawSpace(mycan, y, spaceHeight);
                Bitmap retBmp = getPrintFinal(bmp, y, spaceFinal, yDetails);// تقليل الكانفاس
                // The full-size working bitmap is freed once the trimmed copy exists, so only
                // retBmp is returned.
                Global.freeBitmap(bmp);
                return retBmp;
            } finally {
                // The bill cursor is closed whether drawing succeeds, returns null early or
                // throws.
                if (billFullDt != null)
                    billFullDt.close();
            }

        } catch (Exception ex) {
            // Errors are logged under this code, and the caller sees only a null bitmap.
            Global.addError("Acc144", ex);
            return null;
        }
    }

    // رسم رأس الفاتورة
    public int drawBill(ArbDbCursor billFullDt, Canvas mycan, int y, boolean isMargin) {
        // Reads the header values from the first row, applies the transfer, offline and branch
        // adjustments to the number, draws the title, then chooses one of the two header layouts.
        try {
            String custSup = getLangName(R.string.customer);
            // These defaults are what gets drawn if the cursor has no rows.
            String billGUID = "00000000-0000-0000-0000-000000000000";
            String billName = "", billLatinName = "", billNumber = "", custName = "", accName = "", custTaxNumber = "", notes = "", regNumber = "";
            double total = 0;
            String date = "", dateTime = "", patternsCode= "";

            String payType = "", nameCurrency = "";
            int typeNum = 0;

            // Rewinds the cursor so the header always reads the first item row, whatever position
            // an earlier step left it in.
            billFullDt.moveToFirst();
            if (!billFullDt.isAfterLast()) {

                billGUID = billFullDt.getGuid("BillGUID");
                patternsCode = billFullDt.getStr("PatternsCode");
                // isInput and isTax are inherited fields shared with later steps. isTax is true
                // when the pattern's DefTaxAccGUID differs from the all-zero GUID, and it makes
                // drawDetails print the tax summary.
                isInput = billFullDt.getBool("IsInput");
                isTax = !billFullDt.getGuid("DefTaxAccGUID").equals("00000000-0000-0000-0000-000000000000");
                billName = billFullDt.getStr("BillName");// اسم الفاتورة
                billLatinName = billFullDt.getStr("BillLatinName");// اسم الفاتورة اللاتيني
                // فاتورة تجميعية بيان
                if (isMargin) {
                    // Margin bills get the localized margins label appended to the title, for
                    // example "Sales / <label>".
                    billName += " / " + getLangName(R.string.bill_margins);
                }

                billNumber = billFullDt.getStr("Number");
                typeNum = billFullDt.getInt("PayType");
                // PayType is used directly as an index into Const.itemsPayment. A value outside
                // the array throws, and the catch below logs it as Acc048.
                payType = Global.getLang(Const.itemsPayment[typeNum]);
                date = ArbDbFormat.date(billFullDt.getDate("Date"));
                dateTime = ArbDbFormat.datetime(billFullDt.getDate("DateTime"));
                custName = billFullDt.getStr("CustomerName");// اسم الزبون
                custTaxNumber = billFullDt.getStr("CustTaxNumber");// رقم ضريبة الزبون
                accName = billFullDt.getStr("AccountName");// اسم الحساب
                regNumber = billFullDt.getStr("NumberRegester");// رقم مرجعي

                notes = billFullDt.getStr("NotesMain");
                total = billFullDt.getDouble("TotalFinalAll");// اجمالي
                // Assigns the inherited customerGUID field rather than a local, so it holds this
                // bill's customer for later steps.
                customerGUID = billFullDt.getGuid("CustomerGUID");// GUID الزبون
                int typeInt = billFullDt.getInt("BillType");
                // A note containing "Address2" anywhere switches on isPrintAddress2. A note that
                // is exactly "Address2" is then blanked so the marker itself is not printed, while
                // longer notes keep the text.
                if (notes.indexOf("Address2") >= 0) {
                    isPrintAddress2 = true;
                } else {
                    isPrintAddress2 = false;
                }
                if (notes.equals("Address2")) {
                    notes = "";
                }

                currencyVal = billFullDt.getDouble("CurrencyVal");

                // A stored rate of 0 is treated as 1, so the divisions by currencyVal in
                // drawDetails and drawTotal never divide by zero.
                if (currencyVal == 0.0) {
                    currencyVal = 1;
                }

                // The currency name is printed only for a foreign rate. At rate 1 nameCurrency
                // stays empty and the currency row is skipped.
                if (currencyVal != 1) {
                    nameCurrency = billFullDt.getStr("CurrencyName");
                }

                // The barcode number is captured before the transfer substitution and the offline
                // prefix below, so it always encodes the bill's own number.
                numberBarcode = billNumber;

                // BillType 1 or 3 labels the party as customer; every other type labels it as
                // supplier.
                if (typeInt == 1 || typeInt == 3) {//  فاتورة مبيعات ، المبيعات الاجلة

                    custSup = getLangName(R.string.customer);
                } else {
                    custSup = getLangName(R.string.supplier);

                }
            }

            // In transfer mode the header shows the transfer number and pattern name instead of
            // the inbound bill's own.
            if (!transferNumber.equals("") && !transferName.equals("")) {
                //            تحويل مخازن
                billNumber = transferNumber;
                billName = transferName;
            }
            // Offline connections prefix the number, so bill 125 prints as F125.
            if (Global.isConOffline1) {
                billNumber = "F" + billNumber;
            }

            // رقم الفاتورة مع رقم الفرع
            String number = billNumber;
            // With branch numbering the pattern code comes first; for example, pattern code S1 and
            // number F125 give S1-F125.
            if (Setting.isUseBranchNumber) {
                number = patternsCode +"-"+ billNumber;
            }

            // On A4, once the heading has already passed two rows, the title is drawn at fixed
            // positions starting one row down and y is not advanced. The Latin title is added
            // beneath it only if it differs and y has passed three rows. Otherwise the title is
            // drawn at y and y grows by the height it returns.
            if (isPrintBillA4 && y > pageRowHeight * 2) {
                // طباعة نوع الفاتورة للفواتير الجديدة
                int tempYTotal = pageRowHeight;
                int y1 = tempYTotal + drawTypeBill(mycan, new Rect(0, tempYTotal, mycan.getWidth(), tempYTotal + getPageRowHeightBig()), billName);// نوع الفاتورة
                if (!billLatinName.equals(billName) && y > pageRowHeight * 3) {
                    drawTypeBill(mycan, new Rect(0, y1, mycan.getWidth(), y1 + getPageRowHeightBig()), billLatinName);// نوع الفاتورة اللاتيني
                }
            } else {
                y += drawTypeBill(mycan, new Rect(0, y, mycan.getWidth(), y + getPageRowHeightBig()), billName);// نوع الفاتورة
            }
            // The total VAT and the final total feed getFullQR. The resulting fullQR field is what
            // drawBillStyle2 encodes beside the header.
            double totalVAT = getTotalVAT(billFullDt);

            fullQR = getFullQR(billGUID, dateTime, total, totalVAT);
            // A4 paper with the Normal style uses the QR layout of drawBillStyle2; every other
            // combination uses drawBillStyle1.
            if (isPrintBillA4 && styleType == ArbDbClass.StyleType.Normal) {
                y = drawBillStyle2(mycan, y, billGUID, number, custSup, payType, date, dateTime, custName,
                        accName, custTaxNumber, notes,
                        nameCurrency, total, totalVAT, regNumber);
            } else {
                y = drawBillStyle1(mycan, y, number, custSup, payType, date, dateTime,
                        custName, accName, custTaxNumber, notes,
                        nameCurrency, regNumber);
            }

            // On success this returns the offset below the header. On an exception the catch falls
            // through and returns whatever y had reached.
            return y;
        } catch (Exception ex) {
            Global.addError("Acc048", ex);
        }
        return y;
    }

    /**
     * Draws the header as two-column rows followed by full-width rows. Right-to-left languages
     * place the first cell of each pair in the right half, and left-to-right ones mirror that
     * order.
     */
    public int drawBillStyle1(Canvas mycan, int y, String number, String custSup, String payType, String date, String dateTime,
                              String custName, String accName, String custTaxNumber, String notes,
                              String nameCurrency, String regNumber) {

        // With the tax-number setting on, the tax number is appended after a slash, giving
        // name/taxnumber.
        if (Setting.isPrintTaxCust && !custTaxNumber.equals("")) {
            custName += "/" + custTaxNumber;
        }
        // With no customer but an account, the row is labelled as an account. If both are empty,
        // custName stays empty, but its row is still drawn and still advances y.
        if (custName.equals("") && !accName.equals("")) {// اسم الزبون / اسم الحساب
            custName = (getLangName(R.string.account) + ": " + accName);
        } else if (!custName.equals("")) {// اسم الزبون / اسم الحساب
            custName = (custSup + ": " + custName);
        }

        // Right-to-left branch: payment method on the left half and bill number on the right. With
        // prices hidden the left half of the first row stays blank.
        if (isUseRightLang()) {
            int rowGroup2 = pageRowHeight;
            int xLineHeading = mycan.getWidth();

            if (isPrintPrice) {
                rectTextRight(mycan, new Rect(0, y, xLineHeading / 2, y + rowGroup2), getLangName(R.string.payment_method) + ": " + payType, false);
            }
            rectTextRight(mycan, new Rect(xLineHeading / 2, y, xLineHeading, y + rowGroup2), getLangName(R.string.bill_number) + ": " + number, false);
            // Every row advances y by exactly one pageRowHeight, so the header height is three
            // rows plus one for each optional row that is present.
            y = y + rowGroup2;

            rectTextRight(mycan, new Rect(0, y, xLineHeading / 2, y + rowGroup2), getLangName(R.string.time) + ": " + ArbDbFormat.time(dateTime), false);
            rectTextRight(mycan, new Rect(xLineHeading / 2, y, xLineHeading, y + rowGroup2), getLangName(R.string.acc_date) + ": " + ArbDbFormat.dateSa(date), false);
            y = y + rowGroup2;

            rectTextRight(mycan, new Rect(0, y, xLineHeading, y + rowGroup2), custName, false);
            y = y + rowGroup2;
            // The currency, reference and notes rows appear only when their text is non-empty.
            if (!nameCurrency.equals("")) {
                rectTextRight(mycan, new Rect(0, y, xLineHeading, y + rowGroup2), getLangName(R.string.currency) + ": " + nameCurrency, false);
                y = y + rowGroup2;
            }

            if (!regNumber.equals("")) {
                rectTextRight(mycan, new Rect(0, y, xLineHeading, y + rowGroup2), getLangName(R.string.reference_number) + ": " + regNumber, false, true);
                y = y + rowGroup2;
            }

            if (!notes.equals("")) {
                rectTextRight(mycan, new Rect(0, y, xLineHeading, y + rowGroup2), getLangName(R.string.notes) + ": " + notes, false);
                y = y + rowGroup2;
            }
            return y;
        }

        // اتجاه النص من اليسار
        int y1 = y;
        int rowGroup1 = pageRowHeight;
        int xLineHeading = mycan.getWidth();

        rectTextLeft(mycan, new Rect(0, y1, xLineHeading / 2, y1 + rowGroup1), getLangName(R.string.bill_number) + ": " + number, false);
        if (isPrintPrice) {
            rectTextLeft(mycan, new Rect(xLineHeading / 2, y1, xLineHeading, y1 + rowGroup1), getLangName(R.string.payment_method) + ": " + payType, false);
        }
        y1 = y1 + rowGroup1;

        rectTextLeft(mycan, new Rect(0, y1, xLineHeading / 2, y1 + rowGroup1), getLangName(R.string.acc_date) + ": " + ArbDbFormat.dateSa(date), false);
        rectTextLeft(mycan, new Rect(xLineHeading / 2, y1, xLineHeading, y1 + rowGroup1), getLangName(R.string.time) + ": " + ArbDbFormat.time(dateTime), false);
        y1 = y1 + rowGroup1;

        rectTextLeft(mycan, new Rect(0, y1, xLineHeading, y1 + rowGroup1), custName, false);
        y1 = y1 + rowGroup1;

        if (!nameCurrency.equals("")) {
            rectTextLeft(mycan, new Rect(0, y1, xLineHeading, y1 + rowGroup1), getLangName(R.string.currency) + ": " + nameCurrency, false);
            y1 = y1 + rowGroup1;
        }

        if (!regNumber.equals("")) {
            rectTextLeft(mycan, new Rect(0, y1, xLineHeading, y1 + rowGroup1), getLangName(R.string.reference_number) + ": " + regNumber, false);
            y1 = y1 + rowGroup1;
        }

        if (!notes.equals("")) {
            rectTextLeft(mycan, new Rect(0, y1, xLineHeading, y1 + rowGroup1), getLangName(R.string.notes) + ": " + notes, false);
            y1 = y1 + rowGroup1;
        }

        y = y1;
        return y;
    }

    /**
     * Draws labelled rows in the left half of the page, then places the QR code beside them. Each
     * row is pageRowHeight tall, and rows whose value is empty are skipped, except the customer
     * row.
     */
    public int drawBillStyle2(Canvas mycan, int y, String billGUID, String number, String custSup, String payType, String date, String dateTime,
                              String custName, String accName, String custTaxNumber, String notes,
                              String nameCurrency, double total, double totalVAT, String regNumber) {
        // billTitle, billNumber, billBarcode, billQR
        int yStart = y;
        // Every labelled row is confined to the left half, which leaves the right half for
        // encodeFullQR.
        int widthDiv2 = mycan.getWidth() / 2;

        rectTitleBill(mycan, new Rect(0, y, widthDiv2, y + pageRowHeight), getLangName(R.string.bill_number), number);// رقم الفاتورة
        y += pageRowHeight;
        if (isPrintPrice) {
            rectTitleBill(mycan, new Rect(0, y, widthDiv2, y + pageRowHeight), getLangName(R.string.payment_method), payType);
            y += pageRowHeight;
        }
        rectTitleBill(mycan, new Rect(0, y, widthDiv2, y + pageRowHeight), getLangName(R.string.acc_date), ArbDbFormat.dateSa(date));
        y += pageRowHeight;

        // The customer slot always advances y, even when neither a customer nor an account name
        // exists, so that case leaves a blank row.
        Rect rectCust = new Rect(0, y, widthDiv2, y + pageRowHeight);
        if (custName.equals("") && !accName.equals("")) {// اسم الزبون / اسم الحساب
            rectTitleBill(mycan, rectCust, getLangName(R.string.account), accName);
        } else if (!custName.equals("")) {// اسم الزبون / اسم الحساب
            rectTitleBill(mycan, rectCust, custSup, custName);
        }
        y += pageRowHeight;

        // The tax number gets its own row here, whereas drawBillStyle1 appends it to the customer
        // name.
        if (!custTaxNumber.equals("") && Setting.isPrintTaxCust) {
            rectTitleBill(mycan, new Rect(0, y, widthDiv2, y + pageRowHeight), getLangName(R.string.tax_number), custTaxNumber);// الرقم الضريبي
            y += pageRowHeight;
        }

        if (!nameCurrency.equals("")) {
            rectTitleBill(mycan, new Rect(0, y, widthDiv2, y + pageRowHeight), getLangName(R.string.currency), nameCurrency);
            y += pageRowHeight;
        }
        if (!regNumber.equals("")) {
            rectTitleBill(mycan, new Rect(0, y, widthDiv2, y + pageRowHeight), getLangName(R.string.reference_number), regNumber);
            y += pageRowHeight;
        }
        if (!notes.equals("")) {
            rectTitleBill(mycan, new Rect(0, y, widthDiv2, y + pageRowHeight), getLangName(R.string.notes), notes);
            y += pageRowHeight;
        }

        // encodeFullQR receives both the start and end of the row block, so it can place the QR
        // next to the rows rather than below them.
        encodeFullQR(mycan, y, yStart, widthDiv2, number, billGUID, fullQR);

        // Half the info text height is added as a gap below the header block.
        return y + getHeightTextInfo() / 2;
    }

    // رسم تفاصيل الاصناف
    public int drawDetails(ArbDbCursor billFullDt, Canvas mycan, int y, boolean isGroupByPart) {

        String materialName = "", materialLatinName = "";
        double price = 0, qty = 0, disc = 0, extra = 0, total = 0, net = 0;
        double taxPrice = 0;
        String taxName = "";
        double vat = 0, vatCelsius = 0, bonusQty = 0;

        // These flags start false and become true as soon as any row holds a non-empty or non-zero
        // value, so a column is printed only if at least one item uses it.
        boolean isNotes = false, isUnity = false, isBarcode = false, isVat = false, isExtra = false, isDisc = false;

        try {
            // ضريبة
            startTax();

            // Part subtotals are held in fixed arrays of 100, indexed by the order in which parts
            // appear. A 101st part run throws, which is logged as Acc412 and ends drawing at the y
            // reached.
            double[] sumQty = new double[100];
            double[] sumBonusQty = new double[100];
            double[] sumNet = new double[100];
            double[] sumVat = new double[100];
            double[] sumTotal = new double[100];
            // The "-" start value makes the first row register as a change of part, so indexing
            // begins at 0.
            String lastPartName = "-";
            int numIndex = -1;
            billFullDt.moveToFirst();
            while (!billFullDt.isAfterLast()) {

                // حساب حقول فارغة
                if (!billFullDt.getStr("Notes").equals("")) {
                    isNotes = true;
                }
                if (!billFullDt.getStr("UnityName").equals("")) {
                    isUnity = true;
                }
                if (!billFullDt.getStr("Barcode").equals("")) {
                    isBarcode = true;
                }
                if (billFullDt.getDouble("VAT") != 0) {
                    isVat = true;
                }
                if (billFullDt.getDouble("Extra") != 0) {
                    isExtra = true;
                }
                if (billFullDt.getDouble("Disc") != 0) {
                    isDisc = true;
                }

                if (isGroupByPart) {
                    double fact = billFullDt.getDouble("Fact");
                    // A unit factor of 0 is treated as 1, to avoid dividing the quantity by zero.
                    if (fact == 0) {
                        fact = 1;
                    }
                    // Money amounts are converted by currencyVal, and quantities by the unit
                    // factor, before any sums are taken.
                    extra = billFullDt.getDouble("Extra") / currencyVal;
                    disc = billFullDt.getDouble("Disc") / currencyVal;
                    qty = billFullDt.getDouble("Qty") / fact;
                    bonusQty = billFullDt.getDouble("BonusQty") / fact;
                    price = billFullDt.getDouble("Price") / currencyVal;
                    vat = billFullDt.getDouble("VAT") / currencyVal;
                    //مجموع البند الاجمالي=الكمية*السعر+الاضافي-الخصم
                    net = qty * price + extra - disc;

                    // A new index opens whenever the part name changes. This relies on the
                    // part-name ordering of the query, or a part that reappears later would get a
                    // second subtotal row.
                    if (!lastPartName.equals(billFullDt.getStr("PartName"))) {
                        lastPartName = billFullDt.getStr("PartName");
                        numIndex++;
                        sumQty[numIndex] = 0;
                        sumBonusQty[numIndex] = 0;
                        sumNet[numIndex] = 0;
                        sumVat[numIndex] = 0;
                        sumTotal[numIndex] = 0;

                    }


                    sumQty[numIndex] = sumQty[numIndex] + qty;
                    sumBonusQty[numIndex] = sumBonusQty[numIndex] + bonusQty;
                    sumNet[numIndex] = sumNet[numIndex] + net;
                    // VAT sign rule: net 100 with VAT -15 adds 15 to VAT and 100 to total; net 100
                    // with VAT 15 adds 15 and 115. In every other case VAT is added as stored and
                    // the total takes net only.
                    if (net > 0 && vat < 0) {
                        sumVat[numIndex] = sumVat[numIndex] + vat * -1;
                        sumTotal[numIndex] = sumTotal[numIndex] + net;
                    } else if (net > 0 && vat > 0) {
                        sumVat[numIndex] = sumVat[numIndex] + vat;
                        sumTotal[numIndex] = sumTotal[numIndex] + net + vat;

                    } else {
                        sumVat[numIndex] = sumVat[numIndex] + vat;
                        sumTotal[numIndex] = sumTotal[numIndex] + net;
                    }
                }

                billFullDt.moveToNext();
            }

            // تطبيق الاعدادات

            if (!Setting.isPrintBarocdeMat) {
                // The settings can only hide the barcode and VAT columns; they never force on a
                // column that no row uses.
                isBarcode = false;
            }

            if (!Setting.isPrintTaxDetails) {
                isVat = false;
            }

            String priceTotal = getLangName(R.string.total);
            String priceVAT = getLangName(R.string.vat);
            String priceTax = getLangName(R.string.tax_r);
            String priceTotalDeduct = getLangName(R.string.total_final);
            ArbDbClass.TitleStyle titleStyle = ArbDbClass.TitleStyle.None;
            // A4 with the Normal style gets a grey title row; every other combination uses no
            // title style.
            if (styleType == ArbDbClass.StyleType.Normal && isPrintBillA4) {
                titleStyle = ArbDbClass.TitleStyle.Grey;
            }

            // Style2 on small paper draws only a separator line in place of the column header row.
            if (styleType == ArbDbClass.StyleType.Style2 && !isPrintBillA4) {
                y = drawLineWidth(mycan, y, mycan.getWidth());
            } else {
                y += drawDetails(mycan, y, titleStyle, true, getLangName(R.string.material), "", "",
                        getLangName(R.string.qty), "",
                        getLangName(R.string.price), getLangName(R.string.extra), getLangName(R.string.discount),
                        priceTotal, priceVAT, priceTax, priceTotalDeduct,
                        getLangName(R.string.tax),
                        getLangName(R.string.unity), getLangName(R.string.barcode), getLangName(R.string.notes),
                        isUnity, isBarcode, isNotes, isVat, false, isPrintPrice, true, isExtra, isDisc, false
                );
            }

            // Grand totals built during the second pass and printed after the items.
            double sumQtyAll = 0;
            double sumExtraAll = 0;
            double sumDiscAll = 0;

            // The second pass repeats the same part-change detection, so resetPartNumberIndex
            // steps through the same indices that numIndex filled in the first pass.
            String startPartName = "-";
            int resetPartNumberIndex = -1;
            billFullDt.moveToFirst();
            while (!billFullDt.isAfterLast()) {

                String taxGUID = "";
                if (isGroupByPart) {
                    if (!startPartName.equals(billFullDt.getStr("PartName"))) {
                        startPartName = billFullDt.getStr("PartName");
                        resetPartNumberIndex++;


                        // When items are listed, a half-row gap separates each part summary row
                        // from the items above it.
                        if (isDetailsMaterials) {
                            y += pageRowHeight / 2;
                        }
                        // The part summary row shows the part name, summed quantity and bonus,
                        // net, VAT and total from the first pass, with the other cells left empty.
                        y += drawDetails(mycan, y, ArbDbClass.TitleStyle.None, !isDetailsMaterials, startPartName, "", "",
                                ArbDbFormat.qty(sumQty[resetPartNumberIndex]), ArbDbFormat.qty(sumBonusQty[resetPartNumberIndex]),
                                "", "", "",
                                ArbDbFormat.price(sumNet[resetPartNumberIndex]),
                                ArbDbFormat.price(sumVat[resetPartNumberIndex]),
                                "", ArbDbFormat.price(sumTotal[resetPartNumberIndex]),
                                "",
                                "", "", "",
                                isUnity, isBarcode, isNotes, isVat,
                                false, isPrintPrice, true, isExtra,
                                isDisc, false
                        );
                    }
                }

                materialName = billFullDt.getStr("MaterialName");
                materialLatinName = billFullDt.getStr("MaterialLatinName");
                String groupName = billFullDt.getStr("GroupName");


                // The same zero-guard on the unit factor as in the first pass, so both passes
                // compute identical quantities.
                double fact = billFullDt.getDouble("Fact");
                if (fact == 0) {
                    fact = 1;
                }

                // VAT is converted by currencyVal, while VATCelsius is a rate and is left
                // unconverted.
                vat = billFullDt.getDouble("VAT") / currencyVal;
                vatCelsius = billFullDt.getDouble("VATCelsius");

                qty = billFullDt.getDouble("Qty") / fact;
                bonusQty = billFullDt.getDouble("BonusQty") / fact;
                price = billFullDt.getDouble("Price") / currencyVal;

                String notes = billFullDt.getStr("Notes");
                String unityName = billFullDt.getStr("UnityName");
                String barcode = billFullDt.getStr("Barcode");

                extra = billFullDt.getDouble("Extra") / currencyVal;
                disc = billFullDt.getDouble("Disc") / currencyVal;
                sumExtraAll += extra;
                sumDiscAll += disc;
                //مجموع البند الاجمالي=الكمية*السعر+الاضافي-الخصم
                total = qty * price + extra - disc;


                // Example: qty 2 at price 50 with discount 10 gives total 90; VAT 13.5 gives
                // totalDeduct 103.5. Negative VAT on a positive total is shown as positive,
                // together with its rate, and is not added.
                double totalDeduct = total;
                double vatShow = vat;
                if (total > 0 && vat < 0) {
                    // عرض الضريبة بإشارة موجبة
                    vatShow = vat * -1;
                    vatCelsius = vatCelsius * -1;
                } else if (total > 0 && vat > 0) {
                    totalDeduct += vat;
                }

                taxName = billFullDt.getStr("TaxName");// الضريبة 1
                taxPrice = billFullDt.getDouble("TaxPrice");
                taxGUID = billFullDt.getGuid("TaxGUID");

                // TotalNetAll is the same on every row, so after the loop net holds the bill's net
                // in stored currency, and drawTax below converts it.
                net = billFullDt.getDouble("TotalNetAll");

                // Each item adds its total and VAT to the running tax summary that startTax reset
                // before the first pass.
                addTax(taxGUID, taxName, taxPrice, total, vat);


                if (!Setting.isPrintShowLatin) {
                    materialLatinName = "";
                }

                // The quantity total includes bonus quantities; for example, 2 plus 1 bonus counts
                // as 3.
                sumQtyAll += qty + bonusQty;
                // طباعة اسم المادة ، الكمية ، السعر
                if (isDetailsMaterials) {
                    // With item details off, the item rows are skipped, but every value above is
                    // still computed, so the tax summary and quantity total stay complete.
                    y += drawDetails(mycan, y, ArbDbClass.TitleStyle.None, true, materialName, materialLatinName, groupName,
                            qty, bonusQty, price,
                            extra, disc,
                            total, vatShow, vatCelsius, totalDeduct, taxName,
                            unityName, barcode, notes,
                            isUnity, isBarcode, isNotes, isVat,
                            false, isPrintPrice, true, isExtra,
                            isDisc, false
                    );
                }
                billFullDt.moveToNext();
            }


            // Style2 on small paper closes the item block with a line, matching the line drawn in
            // place of the header.
            if (styleType == ArbDbClass.StyleType.Style2 && !isPrintBillA4) {
                y = drawLineWidth(mycan, y, mycan.getWidth());
            }

            y = drawTotalQty(mycan, y, sumQtyAll);

            // قيمة مضافة وخصم
            y = drawTotalExtraDisc(mycan, y, sumExtraAll, sumDiscAll);

            // The tax summary is printed only when drawBill found a default tax account on the
            // pattern.
            if (isTax) {
                y = drawTax(mycan, y, net / currencyVal);
            }
        } catch (Exception ex) {
            // Errors are logged as Acc412, and the method returns the y reached so far, so the
            // remaining sections still draw below.
            Global.addError("Acc412", ex);
        }
        return y;
    }

    /**
     * Reads the bill-level totals from the first row, converts the money values to the bill
     * currency and draws the totals block. In margin mode it may add cash box, bank and bonds
     * balance rows.
     */
    public int drawTotal(ArbDbCursor billFullDt, Canvas mcan, int y, boolean isShowBalances) {

        double disc = 0;
        double discValue = 0;
        double tax = 0;
        double taxValue = 0;
        double extra = 0;
        double payCash = 0;
        double payBank = 0;
        double total = 0;
        double totalNet = 0;
        // totalCost is never filled here and is passed to the base drawTotal as 0.
        double totalCost = 0;
        try {
            billFullDt.moveToFirst();
            if (!billFullDt.isAfterLast()) {
                // Discount and tax rates are read unconverted; only the money amounts are divided
                // by currencyVal.
                disc = billFullDt.getDouble("DiscCelsiusAll");
                discValue = billFullDt.getDouble("DiscValueAll") / currencyVal;
                tax = billFullDt.getDouble("TaxCelsiusAll");
                taxValue = billFullDt.getDouble("TaxValueAll") / currencyVal;
                extra = billFullDt.getDouble("ExtraAll") / currencyVal;
                payCash = billFullDt.getDouble("PayCashAll") / currencyVal;
                payBank = billFullDt.getDouble("PayBankAll") / currencyVal;
                total = billFullDt.getDouble("TotalAll") / currencyVal;
                totalNet = billFullDt.getDouble("TotalNetAll") / currencyVal;
            }

            // The cursor values go to the base drawTotal, which returns the offset below the
            // totals block.
            y = drawTotal(mcan, y, disc, discValue, tax, taxValue, extra, payCash, payBank, total, totalCost, totalNet);

            // Balance rows need margin mode, which Excute passes in as isShowBalances, plus both
            // balance settings. The balances come from Global.act, not from this bill.
            if (isShowBalances && Setting.isShowBalancesQuick() && Setting.isPrintBalanceAcc) {
                double boxBalance = Global.act.getBalanceBox();
                double bankBalance = Global.act.getBalanceBank();
                double posBalance = Global.act.getBalanceBondsPOS();

                // Each balance row is drawn only when its balance is non-zero, and each one
                // advances y by one big row.
                if (boxBalance != 0) {
                    // The account name is looked up by the GUID stored in the settings, and
                    // defaults to an empty string when no account matches.
                    String boxName = Global.con().getValueStr("Accounts", Global.getFieldName(), "GUID = '" + Setting.accBox + "'", "");
                    rectTextCenter(mcan, new Rect(0, y, mcan.getWidth(), y + getPageRowHeightBig()),
                            boxName + ": " + ArbDbFormat.price(boxBalance), ArbDbClass.TitleStyle.None, false, 2, false, false);
                    y = y + getPageRowHeightBig();
                }
                if (bankBalance != 0) {
                    String bankName = Global.con().getValueStr("Accounts", Global.getFieldName(), "GUID = '" + Setting.accBank + "'", "");
                    rectTextCenter(mcan, new Rect(0, y, mcan.getWidth(), y + getPageRowHeightBig()),
                            bankName + ": " + ArbDbFormat.price(bankBalance), ArbDbClass.TitleStyle.None, false, 2, false, false);
                    y = y + getPageRowHeightBig();
                }
                if (posBalance != 0) {
                    // The bonds row uses a localized label rather than an account lookup.
                    String posName = getLangName(R.string.bonds);
                    rectTextCenter(mcan, new Rect(0, y, mcan.getWidth(), y + getPageRowHeightBig()),
                            posName + ": " + ArbDbFormat.price(posBalance), ArbDbClass.TitleStyle.None, false, 2, false, false);
                    y = y + getPageRowHeightBig();
                }
            }

        } catch (Exception ex) {
            // Errors are logged as Acc413, and the y reached so far is returned, so later sections
            // continue below it.
            Global.addError("Acc413", ex);
        }
        return y;
    }
}
