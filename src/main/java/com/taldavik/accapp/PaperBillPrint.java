/*
 * Draws the printed sections of bills and payment bonds onto an Android Canvas: item rows in table
 * or stacked layouts, tax summaries, totals, customer and user details, balances, and barcode or
 * QR images made with ZXing. Most draw methods take the current y as top and return the y below
 * what they drew, or the row height used, so callers chain them down the page. Taxes are gathered
 * before they are drawn: startTax creates the slots, addTax merges each line's amounts by GUID and
 * ratio, and drawTax, drawTaxTotal or drawTaxDetails read the slots. State carries between calls:
 * rectTotalHold is set by detail rows and used by drawTotalRow, groupNameHold by drawDetails2,
 * vatNameHold by addTax, and the currency fields by several methods. Right-to-left languages
 * mirror the column order through isUseRightLang.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;

import java.util.EnumMap;
import java.util.Map;

/**
 * rectTextCenter, rectTextLeft, rectTextRight, rectTitleBill, getLangName, pageRowHeight,
 * pageWidth, styleType, isPrintBillA4, isPos and the row height getters are used here without
 * being declared, so they are inherited from GeneralPrint or its ancestors.
 */
public class PaperBillPrint  extends GeneralPrint {
    //*****************************************************************************
    private final static int TAX_COUNT = 10;

    /**
     * Tax slots, null until startTax runs. addTax treats a slot whose ratio is -1 as free, and the
     * drawing methods skip such slots.
     */
    public ArbDbClass.TaxField[] taxField;

    //*****************************************************************************
    public boolean isInput = false;
    /**
     * Gates only the text lines in drawCustInfo1. The customer QR there has its own setting.
     */
    public boolean isPrintCustInfo = false;
    public boolean isTax = true;
    /**
     * When false, or when the customer's Address2 is empty, drawCustInfo1 prints Address instead.
     */
    public boolean isPrintAddress2 = false;
    /**
     * The all-zero GUID means no customer, and drawBalanceCustomer then prints nothing.
     */
    public String customerGUID = "00000000-0000-0000-0000-000000000000";
    /**
     * The all-zero GUID means no account, and drawBalanceAccount then prints nothing.
     */
    public String accountGUID = "00000000-0000-0000-0000-000000000000";

    /**
     * Divisor that converts balances and VAT read from the database into the bill currency. For
     * example, a balance of 375 with currencyVal 3.75 prints as 100.
     */
    public double currencyVal = 1;
    /**
     * Appended to printed amounts, or placed before the amount in the right-to-left item line.
     * drawTotal clears it when its trimmed value is "1", and that change lasts for later calls on
     * this object.
     */
    public String currencyCode = "";
    /**
     * Payload that drawBarcodeInvoice uses for QR types 3 and 4. When it is empty, those types
     * fall back to encoding the invoice number.
     */
    public String fullQR = "";
    /**
     * The last group heading drawn by drawDetails2. A heading is drawn only when a row's non-empty
     * group differs from it, so consecutive rows of one group share one heading.
     */
    public String groupNameHold = "";
    /**
     * The last non-empty tax name passed to addTax. drawTaxTotal uses it as the VAT label when the
     * tax card name setting is on.
     */
    private String vatNameHold = "";
    /**
     * Null until a row draws its line total column. drawTotalRow only aligns totals under it once
     * it is set.
     */
    private Rect rectTotalHold = null;

    /**
     * Counts the rows in the given table whose ParentGUID equals masterGUID and passes the count
     * to setPageHeight. If the query fails, the error is logged and setPageHeight is not called.
     */
    public void setPageHeightTable(String table, String masterGUID) {
        try {
            setPageHeight(Global.con().getCount(table, "ParentGUID = '" + masterGUID + "'"));
        } catch (Exception e) {
            Global.addError("Acc722", e);
        }
    }

    /**
     * Must run before addTax and the tax drawing methods, because taxField is null until then.
     * Calling it again replaces the slots and discards any taxes gathered so far.
     */
    public void startTax() {
        taxField = new ArbDbClass.TaxField[TAX_COUNT];
        for (int i = 0; i < taxField.length; i++) {
            taxField[i] = new ArbDbClass.TaxField();
        }
    }

    /**
     * Merges one line's tax into the slots. A VAT of zero is ignored, so a zero-rate line never
     * creates a slot. Calls with the same GUID and ratio accumulate: addTax(g, "VAT", 15, 100, 15)
     * made twice leaves one slot with price 200 and vat 30.
     */
    public void addTax(String guid, String name, double ratio, double total, double vat) {
        if(vat == 0) return;
        try {
            boolean isNew = true;
            // Only a non-empty name replaces vatNameHold, so a later call with an empty name keeps
            // the earlier label.
            if (!name.equals(""))
                vatNameHold = name;
            // The loop does not stop at the first match. Every slot with this GUID and ratio is
            // updated.
            for (int i = 0; i < taxField.length; i++) {
                if(taxField[i].ratio == ratio && taxField[i].guid.equals(guid)){
                    taxField[i].vat += vat;
                    taxField[i].price += total;
                    isNew = false;
                }
            }
            // The first free slot (ratio -1) takes the new pair and the method returns. When no
            // slot is free, the pair is not stored.
            if(isNew) {
                for (int i = 0; i < taxField.length; i++) {
                    if (taxField[i].ratio == -1) {
                        taxField[i].guid = guid;
                        taxField[i].ratio = ratio;
                        taxField[i].vat = vat;
                        taxField[i].price = total;
                        taxField[i].name = name;
                        return;
                    }
                }
            }
        } catch (Exception e) {
            Global.addError("Acc127", e);
        }
    }

    /**
     * Formats the numbers and forwards them. price and total use the two-argument price
     * format, and the other amounts use the one-argument format.
     */
    public int drawDetails(Canvas c, int top, ArbDbClass.TitleStyle titleStyle, boolean spaceName
            , String name, String nameForeign, String group, double qty, double bonus, double price
            , double extraAmount, double discAmount, double total, double vat, double vatRate
            , double totalWithVat , String extra1, String extra2, String extra3, String extra4
            , boolean isPrintExtraCol , boolean isPrintExtraCol2 , boolean isPrintExtraCol3
            , boolean isHaveVat, boolean autoFit, boolean isPrice, boolean isQty
            , boolean isHaveExtra, boolean isHaveDisc, boolean isGray){


        // qty and bonus go through the quantity formatter. The string overload below chooses the
        // layout and returns the height the row used.
        return   drawDetails(c, top, titleStyle, spaceName
                , name, nameForeign, group, ArbDbFormat.qty(qty), ArbDbFormat.qty(bonus), ArbDbFormat.price(price, true)
               , ArbDbFormat.price(extraAmount), ArbDbFormat.price(discAmount), ArbDbFormat.price(total, true), ArbDbFormat.price(vat), ArbDbFormat.price(vatRate)
               , ArbDbFormat.price(totalWithVat), extra1,  extra2, extra3, extra4
                , isPrintExtraCol ,  isPrintExtraCol2 ,  isPrintExtraCol3
                , isHaveVat, autoFit, isPrice,  isQty
                , isHaveExtra, isHaveDisc,  isGray);
    }

    /**
     * Chooses the layout. Style2 on non-A4 paper uses the stacked lines of drawDetails2;
     * everything else uses the table row of drawDetails1. The return value is the vertical space
     * the row took, which the caller adds to top.
     */
    public int drawDetails(Canvas c, int top, ArbDbClass.TitleStyle titleStyle, boolean spaceName
            , String name, String nameForeign, String group, String qty, String bonus, String price
            , String extraAmount, String discAmount, String total, String vat, String vatRate
            , String totalWithVat, String extra1, String extra2, String extra3, String extra4
            , boolean isPrintExtraCol , boolean isPrintExtraCol2 , boolean isPrintExtraCol3
            , boolean isHaveVat, boolean autoFit, boolean isPrice, boolean isQty
            , boolean isHaveExtra, boolean isHaveDisc, boolean isGray){

        if(styleType == ArbDbClass.StyleType.Style2 && !isPrintBillA4 )
            return drawDetails2(c, top, titleStyle, spaceName
                    , name, nameForeign, group, qty, bonus, price
                    , extraAmount, discAmount, total, vat, vatRate
                    , totalWithVat , extra1, extra2, extra3, extra4
                    , isPrintExtraCol , isPrintExtraCol2 , isPrintExtraCol3
                    , isHaveVat, autoFit, isPrice, isQty
                    , isHaveExtra, isHaveDisc, isGray);
        else
            return drawDetails1(c, top, titleStyle, spaceName
                    , name, nameForeign, group, qty, bonus, price
                    , extraAmount, discAmount, total, vat, vatRate
                    , totalWithVat , extra1, extra2, extra3, extra4
                    , isPrintExtraCol , isPrintExtraCol2 , isPrintExtraCol3
                    , isHaveVat, autoFit, isPrice, isQty
                    , isHaveExtra, isHaveDisc, isGray);
    }

    /**
     * Draws one item as a single table row of up to twelve cells, all of height pageRowHolder,
     * starting at x 0. Column widths come from either the auto-fit branch or the proportional
     * branch. The loop then places each visible cell in language order and advances colStart by
     * that cell's width. Errors are logged, and the row height is still returned.
     */
    public int drawDetails1(Canvas c, int top, ArbDbClass.TitleStyle titleStyle, boolean spaceName
    , String name, String nameForeign, String group, String qty, String bonus, String price
    , String extraAmount, String discAmount, String total, String vat, String vatRate
    , String totalWithVat , String extra1, String extra2, String extra3, String extra4
    , boolean isPrintExtraCol , boolean isPrintExtraCol2 , boolean isPrintExtraCol3
    , boolean isHaveVat, boolean autoFit, boolean isPrice, boolean isQty
    , boolean isHaveExtra, boolean isHaveDisc, boolean isGray){
        // count is the number of column slots the placement loop visits. pageRowHolder starts at
        // the normal row height and is the value the method returns.
        int count = 12 , i;
        int pageRowHolder = pageRowHeight;
        try {
            // w: name, w0: qty, w1: extra column 1, w2: price, w3: extra column 3, w4: discount,
            // w5: extra amount, w6: line total, w7..w9: VAT columns, w10: extra column 2
            int w , w0 , w1 , w2 , w3 , w4 , w5 , w6 , w7 , w8 , w9 , w10 ;
            // The running x position of the next cell, advanced after each drawn column.
            int colStart = 0;
            boolean name2 = false;
            // When the foreign name differs from the name, the cell is split: name on the top
            // half, foreign name on the bottom half.
            if (!nameForeign.equals("") && !nameForeign.equals(name)) {
                name2 = true;
                pageRowHolder = getPageRowHeightLatin();
            }

            // Extra amount and discount columns appear only on A4 or when the extra discount table
            // setting is on.
            if(!isPrintBillA4 && !Setting.isShowDiscExtraTable){
                isHaveExtra = false;
                isHaveDisc = false;
            }

            String bonusText = "";
            // The bonus is appended to the quantity text as " +n" only when it parses to a
            // non-zero number.
            if(ArbConvert.StrToDouble(bonus) != 0){
                bonusText = " +" + bonus;
            }
            // Auto fit splits the width into equal units. The name takes two units and extra
            // column 3 takes whatever is left, which absorbs rounding. Example: width 384 with
            // isPrice and both extras gives unit 54, name 108, qty 54, price 54, extra 54 and extra 3
            // 114.
            if (autoFit) {
                //*********************************
                int unitW;
                // Auto fit gives these columns zero width. The discount, extra amount and line
                // total cells check for a non-zero width, so they are skipped. The extra column 2
                // and VAT cells check their flags instead.
                w4 = 0 ; w5 = 0 ; w6 = 0 ; w7 = 0 ; w8 = 0 ; w9 = 0 ; w10 = 0 ;
                if(isPrice) {
                    // With price shown, the base is four units: name 2, quantity 1, price 1. Each
                    // extra column adds one unit to the divisor.
                    unitW = c.getWidth() / 4;
                    if(isPrintExtraCol3 && isPrintExtraCol)
                        unitW = c.getWidth() / 7;
                    else if(isPrintExtraCol3)
                        unitW = c.getWidth() / 6;
                    else if(isPrintExtraCol)
                        unitW = c.getWidth() / 5;
                    w = unitW * 2;
                    w0 = unitW;
                    w2 = unitW;
                    w1 = isPrintExtraCol ? unitW : 0;
                    // Example without extra column 1: width 384 gives unitW 384 / 6 = 64, name
                    // 128, quantity 64 and price 64, and extra column 3 gets 384 - 256 = 128.
                    w3 = isPrintExtraCol3 ? c.getWidth() - (w + w0 + w2 + w1) : 0;
                }
                else {
                    // Without price, the base is three units (name 2, quantity 1). w2 stays zero,
                    // so the price cell is skipped.
                    unitW = c.getWidth() / 3;
                    if (isPrintExtraCol3 && isPrintExtraCol)
                        unitW = c.getWidth() / 6;
                    else if (isPrintExtraCol3)
                        unitW = c.getWidth() / 5;
                    else if (isPrintExtraCol)
                        unitW = c.getWidth() / 4;
                    w = unitW * 2;
                    w0 = unitW;
                    w2 = 0;
                    w1 = isPrintExtraCol ? unitW : 0;
                    w3 = isPrintExtraCol3 ? c.getWidth() - (w + w0 + w1) : 0;
                }
            } else {
                //*********************************
                float div = 4;
                if (isPrice)
                    div = 6;
                if (isPrintExtraCol3)
                    div += 2;
                // A4 in Normal style shows three VAT cells (rate, amount, total with VAT) of one
                // unit each. Every other layout shows a single half-unit VAT cell.
                if (isHaveVat) {
                    if(isPrintBillA4 && styleType == ArbDbClass.StyleType.Normal)
                        div += 3;
                    else
                        div += 0.5;
                }
                if (isPrintExtraCol)
                    div += 1;
                if (isPrintExtraCol2)
                    div += 1.5;
                if (isHaveDisc)
                    div += 1;
                if (isHaveExtra)
                    div += 1;

                // Example: width 384 with price, quantity, receipt VAT and no extras gives div 6.5
                // and unitW 59. The name is 177, quantity, price and total are 59 each, and VAT is
                // 29, which the remainder step below widens to 30.
                int unitW = (int) (c.getWidth() / div);
                w = unitW * 3;
                if (isPrice){
                    w2 = unitW;
                    w6 = unitW;
                } else {
                    w2 = 0;
                    w6 = 0;
                }
                // Without the quantity column, shown price and line total widen to 1.5 units each.
                if (isQty) {
                    w0 = unitW;
                } else {
                    w2 = isPrice ? (int) (unitW * 1.5) : 0;
                    w6 = w2;
                    w0 = 0;
                }
                if (isHaveVat) {
                    if(isPrintBillA4 && styleType == ArbDbClass.StyleType.Normal) {
                        w7 = unitW;
                        w8 = unitW;
                        w9 = unitW;
                    } else {
                        w7 = unitW / 2;
                        w8 = 0;
                        w9 = 0;
                    }
                } else {
                    w7 = 0;
                    w8 = 0;
                    w9 = 0;
                }
                w1 = isPrintExtraCol ? unitW : 0;
                // Extra column 2 takes one and a half units, matching the 1.5 added to div above.
                w10 = isPrintExtraCol2 ? unitW + unitW / 2 : 0;
                w4 = isHaveDisc ? unitW : 0;
                w5 = isHaveExtra ? unitW : 0;

                // the last visible column takes the rest of the width
                if (isPrintExtraCol3 && isHaveVat) {
                    // The sum leaves out w3 itself, so extra column 3 ends exactly at the canvas
                    // edge and absorbs rounding.
                    w3 = c.getWidth() - (w + w0 + w2 + w4 + w5 + w6 + w7 + w8 + w9 + w1 + w10);
                }
                else if (isPrintExtraCol3) {
                    w3 = c.getWidth() - (w + w0 + w2 + w4 + w5 + w1 + w10 + w6);
                }
                else {
                    // With no extra column 3, the remainder goes to the first shown of: the VAT
                    // columns, extra column 2, extra column 1, line total, and finally quantity.
                    w3 = 0;
                    if (isHaveVat) {
                        if(isPrintBillA4 && styleType == ArbDbClass.StyleType.Normal)
                            w9 = c.getWidth() - (w + w0 + w2 + w4 + w5 + w1 + w10 + w6 + w7 + w8);
                        else
                            w7 = c.getWidth() - (w + w0 + w2 + w4 + w5 + w1 + w10 + w6);
                    }
                    else if (isPrintExtraCol2) {
                        w10 = c.getWidth() - (w + w0 + w2 + w4 + w5 + w6 + w1);
                    }
                    else if (isPrintExtraCol) {
                        w1 = c.getWidth() - (w + w0 + w2 + w4 + w5 + w6);
                    }
                    else if (isPrice) {
                        // Example without VAT or extras: width 384, div 6, unitW 64, so the line
                        // total is 384 - (192 + 64 + 64) = 64.
                        w6 = c.getWidth() - (w + w0 + w2 + w4 + w5);
                    }
                    else {
                        // Quantity takes all the width after the name.
                        w0 = c.getWidth() - w;
                    }
                }
            }
            //******************************************
            // column positions, mirrored for right-to-left languages
            int nName, nExtra1, nQty, nPrice, nDiscAmount, nExtraAmount, nTotal, nExtra2, nExtra3, nVatRate, nVat, nTotalWithVat;
            // Right-to-left reverses the slot numbers. The loop then draws the VAT side first at x
            // 0 and the name last, ending at the right edge.
            if (isUseRightLang()) {
                nName = 11; nExtra1 = 10; nQty = 9; nPrice = 8; nDiscAmount = 7; nExtraAmount = 6;
                nTotal = 5; nExtra2 = 4; nExtra3 = 3; nVatRate = 2; nVat = 1; nTotalWithVat = 0;
            } else {
                nName = 0; nExtra1 = 1; nQty = 2; nPrice = 3; nDiscAmount = 4; nExtraAmount = 5;
                nTotal = 6; nExtra2 = 7; nExtra3 = 8; nVatRate = 9; nVat = 10; nTotalWithVat = 11;
            }
            // Each slot number matches at most one of the checks below, so every visible column is
            // drawn once, in slot order.
            for (i = 0 ; i < count ; i++){
                if (i == nName) {
                    if (name2) {
                        // An empty full-height cell is drawn first as the frame. The name then
                        // goes in its top half and the foreign name in its bottom half.
                        rectTextCenter(c, new Rect(colStart, top, colStart + w , top + pageRowHolder), "", titleStyle, spaceName, true, isGray);
                        rectTextCenter(c, new Rect(colStart, top, colStart + w , top + pageRowHolder / 2), name, titleStyle, false, true, isGray);
                        rectTextCenter(c, new Rect(colStart, top + pageRowHolder / 2, colStart + w , top + pageRowHolder), nameForeign, titleStyle, false, true, isGray);
                    } else {
                        rectTextCenter(c, new Rect(colStart, top, colStart + w , top + pageRowHolder), name, titleStyle, spaceName, true, isGray);
                    }
                    colStart += w;
                }
                if (i == nExtra1 && isPrintExtraCol) {
                    // The column slots are filled as follows: extra column 1 prints extra2, extra
                    // column 2 prints extra3 and extra column 3 prints extra4. extra1 appears only
                    // in the narrow VAT column.
                    rectTextCenter(c, new Rect(colStart, top, colStart + w1 , top + pageRowHolder), extra2, titleStyle, spaceName, true, isGray);
                    colStart += w1;
                }
                if (i == nQty && isQty) {
                    Rect rectQty = new Rect(colStart, top, colStart + w0 , top + pageRowHolder);
                    // A negative quantity uses the overload that takes a 1.5F factor.
                    if(ArbConvert.StrToDouble(qty) < 0)
                        rectTextCenter(c, rectQty, qty + bonusText, titleStyle, spaceName, 1.5F, true, isGray);
                    else
                        rectTextCenter(c, rectQty, qty + bonusText, titleStyle, spaceName, true, isGray);
                    colStart += w0;
                }
                // This cell checks its width rather than isPrice, so any layout that leaves w2 at
                // zero skips it.
                if (i == nPrice && w2 != 0) {
                    String priceText = price;
                    // When the gift setting is on, price text that is empty or exactly "0" is
                    // replaced by the gift label.
                    if((price.equals("") || price.equals("0")) && Setting.isGiftTaxtPrint)
                        priceText = Global.getNameGift();
                    rectTextCenter(c, new Rect(colStart, top, colStart + w2 , top + pageRowHolder), priceText, titleStyle, spaceName, true, isGray);
                    colStart += w2;
                }
                if (i == nDiscAmount && w4 != 0) {
                    rectTextCenter(c, new Rect(colStart, top, colStart + w4 , top + pageRowHolder), discAmount, titleStyle, spaceName, true, isGray);
                    colStart += w4;
                }
                if (i == nExtraAmount && w5 != 0) {
                    rectTextCenter(c, new Rect(colStart, top, colStart + w5 , top + pageRowHolder), extraAmount, titleStyle, spaceName, true, isGray);
                    colStart += w5;
                }
                if (i == nTotal && w6 != 0) {
                    String totalText = total;
                    if((total.equals("") || total.equals("0")) && Setting.isGiftTaxtPrint)
                        totalText = Global.getNameGift();
                    // The line total cell is kept so drawTotalRow can align totals under this
                    // column. It stays set from the last row that drew it.
                    rectTextCenter(c, rectTotalHold = new Rect(colStart, top, colStart + w6 , top + pageRowHolder), totalText, titleStyle, spaceName, true, isGray);
                    colStart += w6;
                }
                if (i == nExtra2 && isPrintExtraCol2) {
                    rectTextCenter(c, new Rect(colStart, top, colStart + w10 , top + pageRowHolder), extra3, titleStyle, spaceName, true, isGray);
                    colStart += w10;
                }
                if (i == nExtra3 && isPrintExtraCol3) {
                    rectTextCenter(c, new Rect(colStart, top, colStart + w3 , top + pageRowHolder), extra4, titleStyle, spaceName, true, isGray);
                    colStart += w3;
                }
                //******************************************************
                if (isHaveVat) {
                    if(isPrintBillA4 && styleType == ArbDbClass.StyleType.Normal) {
                        if(i == nVatRate){
                            rectTextCenter(c, new Rect(colStart, top, colStart + w8 , top + pageRowHolder), vatRate, titleStyle, spaceName, true, isGray);
                            colStart += w8;
                        }
                        if(i == nVat){
                            rectTextCenter(c, new Rect(colStart, top, colStart + w7 , top + pageRowHolder), vat, titleStyle, spaceName, true, isGray);
                            colStart += w7;
                        }
                        if(i == nTotalWithVat){
                            Rect r = new Rect(colStart, top, colStart + w9 , top + pageRowHolder);
                            colStart += w9;
                            rectTextCenter(c, r, totalWithVat, titleStyle, spaceName, true, isGray);
                        }
                    }
                    else if(i == nVat){
                        Rect r = new Rect(colStart, top, colStart + w7 , top + pageRowHolder);
                        colStart += w7;
                        rectTextCenter(c, r, extra1, titleStyle, spaceName, true, isGray);
                    }
                }
            }
        } catch (Exception e) {
            Global.addError("Acc094", e);
        }
        // Returns the row height. This is the Latin height when a foreign name was split in, and
        // it is returned even if an exception stopped drawing partway.
        return pageRowHolder;
    }

    /**
     * Draws one item as stacked text lines instead of a table. It draws an optional group heading,
     * then a main line with quantity, name and line total. After that it adds one line each for a
     * non-empty extra2, foreign name, extra4 and extra3 when their flags allow. The returned
     * height grows with each added line, so the caller must advance top by the result, not by
     * pageRowHeight.
     */
    public int drawDetails2(Canvas c, int top, ArbDbClass.TitleStyle titleStyle, boolean spaceName
            , String name, String nameForeign, String group, String qty, String bonus, String price
            , String extraAmount, String discAmount, String total, String vat, String vatRate
            , String totalWithVat, String extra1, String extra2, String extra3, String extra4
            , boolean isPrintExtraCol , boolean isPrintExtraCol2 , boolean isPrintExtraCol3
            , boolean isHaveVat, boolean autoFit, boolean isPrice, boolean isQty
            , boolean isHaveExtra, boolean isHaveDisc, boolean isGray){
        boolean name2 = false;
        // rowHeight collects the space used. It starts at one normal row for the main line, and
        // each added line adds pageRowHolder.
        int rowHeight = pageRowHeight;
        int pageRowHolder = pageRowHeight;
        try {
            if (!nameForeign.equals("") && !nameForeign.equals(name)) {
                name2 = true;
                pageRowHolder = getPageRowHeightLatin();
            }

            int w0 , w1 , w10 , w11 ;
            String bonusText = "";
            if(ArbConvert.StrToDouble(bonus) != 0){
                bonusText = " +" + bonus;
            }
            // w10: qty, w11: name, w1: line total
            w0 = c.getWidth() / 5;
            if (autoFit && !isPrice) {
                w11 = w0 * 4;
                w10 = w0;
                w1 = 0;
            }
            else{
                w11 = w0 * 3;
                w10 = w0;
                w1 = w0;
            }
            if(isUseRightLang()) {
                // In right-to-left layouts the line total sits at the left edge, followed by the
                // name and then "x" and the quantity.
                String extra = isHaveVat ? extra1 + "  " : "";
                // A heading is drawn only when the group changes. It takes a line of its own, so
                // both top and rowHeight advance.
                if(!groupNameHold.equals(group) && !group.equals("")){
                    rectTextRight(c, new Rect(0, top, c.getWidth(), top + pageRowHolder), group, false, true, true, 1.2f);
                    groupNameHold = group;
                    top += pageRowHolder;
                    rowHeight += pageRowHolder;
                }
                int nCol = 0;
                if(isPrice){
                    // The line total text is the VAT text, the currency code and then the
                    // formatted total, left-aligned from x 0 with two trailing spaces.
                    rectTextLeft(c, new Rect(0, top, 0  + w1, top + pageRowHolder), extra + currencyCode + ArbDbFormat.price(total) + "  ", false, true);
                    nCol += w1;
                }

                rectTextRight(c, new Rect(0  + nCol, top, 0 + nCol + w11, top + pageRowHolder), name, false, true);
                // Quantity follows the name as "  x" plus quantity and bonus text, in the cell at
                // the right edge.
                rectTextLeft(c, new Rect(0 + nCol + w11, top, 0 + nCol + w11 + w10, top + pageRowHolder), "  x" + qty  + bonusText, false, true);
                top += pageRowHolder;

                // Sub-lines start at x w1 and use the name width, even when no total column is
                // drawn.
                if(isPrintExtraCol && !extra2.equals("")) {
                    rectTextRight(c, new Rect(w1, top, w11 + w1, top + pageRowHolder), extra2, false, true);
                    rowHeight += pageRowHolder;
                    top += pageRowHolder;
                }
                if (name2 && !nameForeign.equals("")) {
                    rectTextRight(c, new Rect(w1, top, w11 + w1, top + pageRowHolder), nameForeign, false, true);
                    rowHeight += pageRowHolder;
                    top += pageRowHolder;
                }
                if(isPrintExtraCol3 && !extra4.equals("")) {
                    rectTextRight(c, new Rect(w1, top, w11 + w1, top + pageRowHolder), extra4, false, true);
                    rowHeight += pageRowHolder;
                    top += pageRowHolder;
                }
                if(isPrintExtraCol2 && !extra3.equals("")) {
                    rectTextRight(c, new Rect(w1, top, w11 + w1, top + pageRowHolder), extra3, false, true);
                    rowHeight += pageRowHolder;
                    top += pageRowHolder;
                }

            } else {
                // Left-to-right order is quantity, name, then total, mirroring the branch above.
                // The VAT text follows the amount here.
                String extra = isHaveVat ? "  " + extra1 : "";
                if(!groupNameHold.equals(group) && !group.equals("")){
                    rectTextLeft(c, new Rect(0, top, c.getWidth(), top + pageRowHolder), group, false, true, true, 1.2f);
                    groupNameHold = group;
                    top += pageRowHolder;
                    rowHeight += pageRowHolder;
                }
                int nCol = 0;
                rectTextRight(c, new Rect(0 + nCol, top, 0 + nCol + w10, top + pageRowHolder), qty + bonusText + "x  ", false, true);
                nCol += w10;

                rectTextLeft(c, new Rect(0 + nCol, top, 0 + nCol + w11, top + pageRowHolder), name, false, true);
                nCol += w11;

                if(isPrice){
                    rectTextRight(c, new Rect(0 + nCol, top, 0 + nCol + w1, top + pageRowHolder), "  " + ArbDbFormat.price(total) + currencyCode + extra, false, true);
                }
                top += pageRowHolder;

                // Sub-lines are indented by the quantity width so they sit under the name.
                if(isPrintExtraCol && !extra2.equals("")) {
                    rectTextLeft(c, new Rect(w10, top, w11 + w10, top + pageRowHolder), extra2, false, true);
                    top += pageRowHolder;
                    rowHeight += pageRowHolder;
                }
                if (name2 && !nameForeign.equals("")) {
                    rectTextLeft(c, new Rect(w10, top, w11 + w10, top + pageRowHolder), nameForeign, false, true);
                    top += pageRowHolder;
                    rowHeight += pageRowHolder;
                }
                if(isPrintExtraCol3 && !extra4.equals("")) {
                    rectTextLeft(c, new Rect(w10, top, w11 + w10, top + pageRowHolder), extra4, false, true);
                    top += pageRowHolder;
                    rowHeight += pageRowHolder;
                }
                if(isPrintExtraCol2 && !extra3.equals("")) {
                    rectTextLeft(c, new Rect(w10, top, w11 + w10, top + pageRowHolder), extra3, false, true);
                    top += pageRowHolder;
                    rowHeight += pageRowHolder;
                }
            }

        } catch (Exception e) {
            Global.addError("Acc094", e);
        }

       // Returns the accumulated height, including after a logged exception.
       return rowHeight;
    }

  /**
   * Formats quantity and price with the price formatter and forwards them. total is passed on as
   * given.
   */
  public void drawDetails(Canvas c, int top, ArbDbClass.TitleStyle titleStyle, boolean spaceName
            , String name, double qty, double price, String total, boolean isDisc){

         drawDetails(c, top, titleStyle,spaceName
                , name, ArbDbFormat.price(qty), ArbDbFormat.price(price), total, isDisc);
    }

    /**
     * Draws a simple row of name, quantity and price, plus a fourth column that prints total only
     * when isDisc is set. Every cell is one pageRowHeight tall.
     */
    public void drawDetails(Canvas c, int top, ArbDbClass.TitleStyle titleStyle, boolean spaceName
            , String name, String qty, String price, String total, boolean isDisc){

        try {

            int w0 = c.getWidth() / 6;
            // w1 is the width of the quantity and price cells: a fifth of the canvas, or a seventh
            // when isDisc is set.
            int w1 = c.getWidth() / 5;
            int w = 0;
            if (isDisc)
                w1 = c.getWidth() / 7;
            // The name takes three w1 units. Example width 350 with isDisc: w1 50, name 150, last
            // column 350 - 250 = 100. Without isDisc the name widens to fill the rest: w1 70, name
            // 350 - 140 = 210.
            w0 = w1 * 3;
            if (isDisc){
                w = c.getWidth() - (w0 + w1 + w1);
            }
            else{
                w0 = c.getWidth() - (w1 + w1);
            }
            int nCol = 0;

            // In right-to-left the last column starts at x 0. When isDisc is false, w is 0, so
            // price starts at x 0.
            if (isUseRightLang()) {
                if (isDisc)
                    rectTextCenter(c, new Rect(0, top, w + nCol, pageRowHeight + top), total, titleStyle, spaceName, true);
                nCol += w;
                rectTextCenter(c, new Rect(nCol, top, w1 + nCol, pageRowHeight + top), price, titleStyle, spaceName, true);
                nCol += w1;
                rectTextCenter(c, new Rect(nCol, top, w1 + nCol, pageRowHeight + top), qty, titleStyle,  spaceName, true);
                nCol += w1;
                rectTextCenter(c, new Rect(nCol, top, w0 + nCol, pageRowHeight + top), name, titleStyle,  spaceName, true);
            } else {
                rectTextCenter(c, new Rect(0, top, w0 + nCol, pageRowHeight + top), name, titleStyle, spaceName, true);
                nCol += w0;
                rectTextCenter(c, new Rect(nCol, top, w1 + nCol, pageRowHeight + top), qty, titleStyle,  spaceName, true);
                nCol += w1;
                rectTextCenter(c, new Rect(nCol, top, w1 + nCol, pageRowHeight + top), price, titleStyle,  spaceName, true);
                nCol += w1;
                if (isDisc)
                    rectTextCenter(c, new Rect(nCol, top, w + nCol, pageRowHeight + top), total, titleStyle, spaceName, true);
            }
        } catch (Exception e) {
            Global.addError("Acc097", e);
        }
    }

    /**
     * Draws a three-column row of name, price and total with no title style. Example width 350:
     * price 50, name 150, and total takes the remaining 150.
     */
    public void drawDetails(Canvas c, int top, boolean spaceName, String name, String price, String total){
        try {

            int w1 = c.getWidth() / 7;
            int w0 = w1 * 3;
            int w = c.getWidth() - (w0 + w1);
            int nCol = 0;

            if (isUseRightLang()) {
                rectTextCenter(c, new Rect(0, top, w + nCol, pageRowHeight + top), total, ArbDbClass.TitleStyle.None, spaceName, true);
                nCol += w;
                rectTextCenter(c, new Rect(nCol, top, w1 + nCol, pageRowHeight + top), price, ArbDbClass.TitleStyle.None,  spaceName, true);
                nCol += w1;
                rectTextCenter(c, new Rect(nCol, top, w0 + nCol, pageRowHeight + top), name, ArbDbClass.TitleStyle.None,  spaceName, true);
            } else {
                rectTextCenter(c, new Rect(0, top, w0 + nCol, pageRowHeight + top), name, ArbDbClass.TitleStyle.None, spaceName, true);
                nCol += w0;
                rectTextCenter(c, new Rect(nCol, top, w1 + nCol, pageRowHeight + top), price, ArbDbClass.TitleStyle.None,  spaceName, true);
                nCol += w1;
                rectTextCenter(c, new Rect(nCol, top, w + nCol, pageRowHeight + top), total, ArbDbClass.TitleStyle.None, spaceName, true);
            }
        } catch (Exception e) {
            Global.addError("Acc098", e);
        }
    }

    /**
     * Prints the footer information text as centred lines, each getHeightTextInfo tall, and
     * returns the y below the last line.
     */
    public int drawInformationBottom(Canvas c, int top) {
        try {
            int w = c.getWidth();

            int h = getHeightTextInfo();
            String s = Setting.printerInformation;
            // The branch's PrintInfo, when non-empty, replaces the setting's text entirely.
            if (!branchInfo.PrintInfo.equals("")) {
                s = branchInfo.PrintInfo ;
            }
            s = s.trim();
            // Text that is empty or only whitespace prints nothing, and top is returned unchanged.
            if (s.equals("")) {
                return top ;
            }
            // Splits the text on newline characters and drops blank lines, so "A\n\nB" prints A
            // and then B. Only "\n" separates lines, so a carriage return stays part of its line.
            while (s.indexOf("\n") >= 0) {
                int ind = s.indexOf("\n");
                String line = s.substring(0, ind);
                s = s.substring(ind + 1, s.length());
                if (!line.equals("")) {
                    rectTextCenter(c, new Rect(0, top, w, top + h), line,  ArbDbClass.TitleStyle.None, false, false);
                    top += h;
                }
            }
            // Draws the text after the last newline, or the whole text when it had no newline.
            if (!s.equals("")) {
                rectTextCenter(c, new Rect(0, top, w, top + h), s,  ArbDbClass.TitleStyle.None, false, false);
                top += h;
            }

        } catch (Exception e) {
            Global.addError("Acc028", e);
        }
        return top;
    }

    /**
     * When the user setting is on, looks up the current user (Global.userGuid) and prints an
     * editor line with the name. It then prints the address and notes when they are non-empty. If
     * no user row is found, nothing is printed and top is unchanged.
     */
    public int drawUser(Canvas c, int top) {
        try {
            if (!Setting.isPrintUser) return top;
            int w = c.getWidth();
            int h = getHeightTextInfo();
            String s = "";
            ArbDbCursor cursor = null;
            try {
                // getFieldName chooses which column is aliased as Name.
                String sql = "select " + getFieldName() + " as Name, Address, Notes from Users where GUID = '" + Global.userGuid + "'";
                cursor = Global.conSync().rawQuery(sql);
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {

                    String name = cursor.getStr("Name");
                    String address = cursor.getStr("Address");
                    String notes = cursor.getStr("Notes");

                    s = getLangName(R.string.editor) + ": " + name;
                    rectTextCenter(c, new Rect(0, top, w, top + h), s, ArbDbClass.TitleStyle.None, false, false);
                    top += h;

                    if (!address.equals("")) {
                        rectTextCenter(c, new Rect(0, top, w, top + h), address, ArbDbClass.TitleStyle.None, false, false);
                        top += h;
                    }
                    if (!notes.equals("")) {
                        rectTextCenter(c, new Rect(0, top, w, top + h), notes, ArbDbClass.TitleStyle.None, false, false);
                        top += h;
                    }
                }
            } finally {
                // The cursor is closed even when reading or drawing throws.
                if (cursor != null) cursor.close();
            }
        } catch (Exception e) {
            Global.addError("Acc028", e);
        }
        return top;
    }

    /**
     * Only the details table uses discVal2; the summary form ignores it.
     */
    public int drawTax(Canvas c, int top, double discVal2) {
        if(Setting.isPrintTaxDetails)
            top = drawTaxDetails(c, top, discVal2);
        else
            top = drawTaxTotal(c, top);
        return top;
    }

    /**
     * Prints two summary lines, total before tax and total VAT, over all used tax slots. It prints
     * nothing when the VAT sum is zero.
     */
    public int drawTaxTotal(Canvas c, int top) {
        try {
            String langName = getLangName(R.string.total_vat);
            String vatName = "";
            // The tax card name replaces the translated label only when the setting is on and
            // addTax has received a non-empty name.
            if(Setting.isUseTaxCardName && !vatNameHold.equals(""))
                vatName = vatNameHold;
            if(!vatName.equals("")){
                langName = vatName;
            }
            double total = 0;
            double vat = 0;
            for (int i = 0; i < taxField.length; i++) {
                if (taxField[i].ratio != -1) {
                    // Each used slot that has a non-zero ratio and a name appends its formatted
                    // ratio, in brackets with a percent sign, to the label.
                    if(taxField[i].ratio != 0 && !taxField[i].name.equals(""))
                        langName += " (" + ArbDbFormat.price(taxField[i].ratio) + "%) ";
                    vat += taxField[i].vat;
                    total += taxField[i].price;
                    // When price and VAT have opposite signs, the VAT is added into the before-tax
                    // total. Example: price 115 with vat -15 gives total 100, and after the flip
                    // below, VAT prints as 15.
                    if (taxField[i].price > 0 && taxField[i].vat < 0)
                        total += taxField[i].vat;
                    else if (taxField[i].price < 0 && taxField[i].vat > 0)
                        total += taxField[i].vat;
                }
            }
            // A positive total with a negative VAT sum prints the VAT as positive.
            if(total > 0 && vat < 0)
                vat = vat * -1 ;
            if(vat != 0) {
                if (isUseRightLang()) {
                    drawTotalRow(c, new Rect(0, top, c.getWidth(), top + pageRowHeight),
                            getLangName(R.string.total_before_tax), ArbDbFormat.price(total), false);
                    top += pageRowHeight;
                   drawTotalRow(c, new Rect(0, top, c.getWidth(), top + pageRowHeight), langName,
                            ArbDbFormat.price(vat), false);
                    top += pageRowHeight;
                } else {
                    drawTotalRow(c, new Rect(0, top, c.getWidth(), top + pageRowHeight),
                            getLangName(R.string.total_before_tax), ArbDbFormat.price(total), false);
                    top += pageRowHeight;
                    drawTotalRow(c, new Rect(0, top, c.getWidth(), top + pageRowHeight), langName,
                            ArbDbFormat.price(vat), false);
                    top += pageRowHeight;
                }
            }
        } catch (Exception e) {
            Global.addError("Acc409", e);
        }

        return top;
    }

    /**
     * Prints a table with one header row and then one row per used tax slot: label with ratio,
     * net, VAT, and a total column when the gathered amount differs from discVal. Three columns
     * take a third of the width each; four take a quarter each.
     */
    public int drawTaxDetails(Canvas c, int top, double discVal) {
        try {
            double taxVal = 0;
            // Each used slot overwrites taxVal, so the comparison below uses the last used slot's
            // value rather than a sum.
            for (int i = 0; i < taxField.length; i++) {
                if(taxField[i].ratio != -1){
                    // When price and VAT have opposite signs, the slot's price is taken as it is;
                    // otherwise the VAT is added to it.
                    if (taxField[i].price > 0 && taxField[i].vat < 0)
                        taxVal = taxField[i].price;
                    else if (taxField[i].price < 0 && taxField[i].vat > 0)
                        taxVal = taxField[i].price;
                    else
                        taxVal = taxField[i].price + taxField[i].vat;

                }

            }

            boolean printVatNet = false  , isFirst = true ;
            int w = c.getWidth() / 3;
            // The comparison is exact, so any difference from discVal adds the total column.
            if(taxVal != discVal) {
                printVatNet = true;
                w = c.getWidth() / 4;
            }
            String ratio;
            String vat, strNetPrice, strTotal ;

            for (int i = 0; i < taxField.length; i++) {
                if (taxField[i].ratio != -1) {
                    // The header is drawn once, just before the first used slot. With no used
                    // slots, nothing is drawn.
                    if(isFirst) {
                        String name1 = getLangName(R.string.vat_ratio);
                        String name2 = getLangName(R.string.vat_amount);
                        String name3 = getLangName(R.string.net);
                        String name4 = getLangName(R.string.total);
                        if (isUseRightLang()) {
                            int nCol = 0;
                            if(printVatNet) {
                                rectTextCenter(c, new Rect(nCol, top, nCol + w, pageRowHeight + top), name4,  ArbDbClass.TitleStyle.None, false);
                                nCol += w;
                            }
                            rectTextCenter(c, new Rect(nCol, top, nCol + w, pageRowHeight + top), name2,  ArbDbClass.TitleStyle.None, false);
                            nCol += w;
                            rectTextCenter(c, new Rect(nCol, top, nCol + w, pageRowHeight + top), name3,  ArbDbClass.TitleStyle.None, false);
                            nCol += w;
                            rectTextCenter(c, new Rect(nCol, top, nCol + w, pageRowHeight + top), name1,  ArbDbClass.TitleStyle.None, false);
                            top += pageRowHeight;
                        } else {
                            int nCol = 0;
                            rectTextCenter(c, new Rect(nCol, top, nCol + w, pageRowHeight + top), name1,  ArbDbClass.TitleStyle.None, false);
                            nCol += w;
                            rectTextCenter(c, new Rect(nCol, top, nCol + w, pageRowHeight + top), name3,  ArbDbClass.TitleStyle.None, false);
                            nCol += w;
                            rectTextCenter(c, new Rect(nCol, top, nCol + w, pageRowHeight + top), name2,  ArbDbClass.TitleStyle.None, false);
                            nCol += w;
                            if(printVatNet) {
                                rectTextCenter(c, new Rect(nCol, top, nCol + w, pageRowHeight + top), name4,  ArbDbClass.TitleStyle.None, false);
                            }
                            top += pageRowHeight;
                        }
                        isFirst = false;
                    }

                    ratio = taxField[i].name + "  " + ArbDbFormat.price(taxField[i].ratio) + " %";

                    // Only a negative VAT on a positive price is flipped. A positive VAT on a
                    // negative price keeps its sign.
                    if (taxField[i].price > 0 && taxField[i].vat < 0) {
                        vat = ArbDbFormat.price(taxField[i].vat * -1);
                    } else {
                        vat = ArbDbFormat.price(taxField[i].vat);
                    }

                    // Example: price 100 with vat 15 gives net 100 and total 115. Price 115 with
                    // vat -15 gives net 100, total 115 and VAT 15.
                    if ( taxField[i].price > 0 && taxField[i].vat < 0) {
                        strNetPrice = ArbDbFormat.price(taxField[i].price + taxField[i].vat);
                        strTotal = ArbDbFormat.price(taxField[i].price);
                    } else if (taxField[i].price < 0 && taxField[i].vat > 0) {
                        strNetPrice = ArbDbFormat.price(taxField[i].price + taxField[i].vat);
                        strTotal = ArbDbFormat.price(taxField[i].price);
                    } else {
                        strNetPrice = ArbDbFormat.price(taxField[i].price);
                        strTotal = ArbDbFormat.price(taxField[i].price + taxField[i].vat);
                    }

                    // The width is recomputed for each row with the same rule as the header, which
                    // keeps the columns aligned.
                    w = c.getWidth() / 3;
                    if(printVatNet)
                        w = c.getWidth() / 4;

                    // Right-to-left reverses the column order, so the label cell ends at the right
                    // edge.
                    if (isUseRightLang()) {
                        int nCol = 0;
                        if(printVatNet) {
                            rectTextCenter(c, new Rect(nCol, top, nCol + w, pageRowHeight + top), strTotal,  ArbDbClass.TitleStyle.None, false);
                            nCol += w;
                        }
                        rectTextCenter(c, new Rect(nCol, top, nCol + w, pageRowHeight + top), vat,  ArbDbClass.TitleStyle.None, false);
                        nCol += w;
                        rectTextCenter(c, new Rect(nCol, top, nCol + w, pageRowHeight + top), strNetPrice,  ArbDbClass.TitleStyle.None, false);
                        nCol += w;
                        rectTextCenter(c, new Rect(nCol, top, nCol + w, pageRowHeight + top), ratio,  ArbDbClass.TitleStyle.None, false);
                        top += pageRowHeight;
                    } else {
                        int nCol = 0;
                        rectTextCenter(c, new Rect(nCol, top, nCol + w, pageRowHeight + top), ratio,  ArbDbClass.TitleStyle.None, false);
                        nCol += w;
                        rectTextCenter(c, new Rect(nCol, top, nCol + w, pageRowHeight + top), strNetPrice,  ArbDbClass.TitleStyle.None, false);
                        nCol += w;
                        rectTextCenter(c, new Rect(nCol, top, nCol + w, pageRowHeight + top), vat,  ArbDbClass.TitleStyle.None, false);
                        nCol += w;
                        if(printVatNet) {
                            rectTextCenter(c, new Rect(nCol, top, nCol + w, pageRowHeight + top), strTotal,  ArbDbClass.TitleStyle.None, false);
                        }
                        top += pageRowHeight;
                    }
                }
            }
        } catch (Exception e) {
            Global.addError("Acc409", e);
        }
        return top;
    }

    /**
     * Prints the discount total and the addition total as separate lines, skipping any that is
     * zero. A4 output prints nothing here.
     */
    public int drawTotalExtraDisc(Canvas c, int top, double extra2, double discVal2) {
        if(isPrintBillA4) return top;
        try {
            if (discVal2 != 0) {
                drawTotalRow(c, new Rect(0, top, c.getWidth(), top + pageRowHeight),
                        getLangName(R.string.total_discounts), ArbDbFormat.price(discVal2), false);
                top += pageRowHeight;
            }
            if (extra2 != 0) {
                drawTotalRow(c, new Rect(0, top, c.getWidth(), top + pageRowHeight),
                        getLangName(R.string.total_additions), ArbDbFormat.price(extra2), false);
                top += pageRowHeight;
            }
        } catch (Exception e) {
            Global.addError("Acc409", e);
        }
        return top;
    }

    /**
     * When enabled, prints the total quantity centred in a band one and a half rows tall and
     * advances top by that band, truncated to int. For example, a row height of 25 advances 37.
     */
    public int drawTotalQty(Canvas c, int top, double totalQty) {
        if(!Setting.isPrintTotalQty)
            return top;
        try {
            rectTextCenter(c, new Rect(0, top, c.getWidth(), top + (int) (pageRowHeight * 1.5)),
                    getLangName(R.string.total_mats) + ": " + ArbDbFormat.qty(totalQty), ArbDbClass.TitleStyle.None, true, 1.2F, false, false);
            top += (int) (pageRowHeight * 1.5);
        } catch (Exception e) {
            Global.addError("Acc409", e);
        }
        return top;
    }

    /**
     * Returns the translated label for the extra amount. If that fails, the error is logged and an
     * empty label is returned.
     */
    public String getNameExtra() {
        String name = "";
        try {
            name = getLangName(R.string.acc_extra);
        } catch (Exception e) {
            Global.addError("Acc079", e);
        }
        return name;
    }

    /**
     * Prints the totals block and returns the y below it. It draws an optional gross total, then
     * rows for non-zero discount, extra3, extra2, cash and card, then paid with residual, and
     * finally a double-height net line. On A4 Normal the rows are large half-and-half cells;
     * otherwise each is a single label line.
     */
    public int drawTotal(Canvas c, int top, double discRatio, double discVal2, double extraRatio, double extra2, double extra3, double paidCash, double paidCard, double total, double paid, double netTotal) {
        String name;
        int ph = pageRowHeight;
        boolean isBig = false ;
        if(isPrintBillA4 && styleType == ArbDbClass.StyleType.Normal)
            isBig = true ;
        String discount = "";
        String extra = "";
        try {
            // A currency code of "1" is cleared on the field itself, so it stays empty for later
            // draws on this object.
            if(currencyCode.trim().equals("1"))
                currencyCode = "";
            // With a ratio, the discount shows both values: the formatted ratio, a percent sign,
            // two spaces, then the amount.
            if(discRatio != 0)
                discount = ArbDbFormat.price(discRatio) + "%  " + ArbDbFormat.price(discVal2);
            else
                discount = ArbDbFormat.price(discVal2);
            if(extraRatio != 0)
                extra = ArbDbFormat.price(extraRatio) + "%  " + ArbDbFormat.price(extra2);
            else
                extra = ArbDbFormat.price(extra2);
            // The gross total row appears only when some adjustment or payment row follows, so a
            // plain bill shows only the net line.
            if (discVal2 != 0 || extra2 != 0 || extra3 != 0 || paidCash != 0 || paidCard != 0) {
                drawTotalRow(c, new Rect(0, top, c.getWidth(), top + ph), getLangName(R.string.total)
                        , ArbDbFormat.price(total), isBig);
                top += ph;
            }
            if (discVal2 != 0) {
                drawTotalRow(c, new Rect(0, top, c.getWidth(), top + ph), getLangName(R.string.discount1)
                        , discount, isBig);
                top += ph;
            }
            // extra3 uses the extra-amount label, while extra2 with its ratio text is printed
            // under the tax label.
            if (extra3 != 0) {
                drawTotalRow(c, new Rect(0, top, c.getWidth(), top + ph), getNameExtra()
                        , ArbDbFormat.price(extra3), isBig);
                top += ph;
            }
            if (extra2 != 0) {
                drawTotalRow(c, new Rect(0, top, c.getWidth(), top + ph), getLangName(R.string.tax)
                        , extra, isBig);
                top += ph;
            }
            if (paidCash != 0) {
                drawTotalRow(c, new Rect(0, top, c.getWidth(), top + ph), getLangName(R.string.cash_payment)
                        , ArbDbFormat.price(paidCash), isBig);
                top += ph;
            }
            if (paidCard != 0) {
                drawTotalRow(c, new Rect(0, top, c.getWidth(), top + ph), getLangName(R.string.bank_payment)
                        , ArbDbFormat.price(paidCard), isBig);
                top += ph;
            }
            // Residual is paid minus net. Example: paid 100 with net 85 prints 15; underpaying
            // gives a negative residual.
            if (paid != 0) {
                drawTotalRow(c, new Rect(0, top, c.getWidth(), top + ph), getLangName(R.string.paid)
                        , ArbDbFormat.price(paid, true), isBig);
                top += ph;
                drawTotalRow(c, new Rect(0, top, c.getWidth(), top + ph), getLangName(R.string.residual)
                        , ArbDbFormat.price(paid - netTotal, true), isBig);
                top += ph;
            }

            name = getLangName(R.string.net);
            Global.addMes("************indexLangUser: " + Setting.indexLangUser);
            // When the user language index is 5, the gross label replaces the net label.
            if(Setting.indexLangUser == 5)
                name = getLangName(R.string.gross);

            // The net line is drawn at 1.5 scale in a two-row band, with the currency code
            // appended.
            rectTextCenter(c, new Rect(0, top, c.getWidth(), top + pageRowHeight * 2)
                        , name + ": " + ArbDbFormat.pricePrint(netTotal) + currencyCode, ArbDbClass.TitleStyle.None, true, 1.5F, false, false);
            top += pageRowHeight * 2;

        } catch (Exception e) {
            Global.addError("Acc044", e);
        }
        return top;
    }

    /**
     * Draws one label and amount pair inside rect. A big row splits rect into two halves with the
     * label and amount centred, mirrored for right-to-left. A normal row draws label and amount as
     * one edge-aligned string. With total-down on and a detail row already drawn, the amount is
     * instead centred under the line total column.
     */
    public void drawTotalRow(Canvas c, Rect rect, String name, String total, boolean isBig) {
        if (isBig) {
            if (isUseRightLang()) {
                Rect r1 = new Rect(rect);
                r1.right -= rect.width() / 2;
                rectTextCenter(c, r1, " " + total + " ", ArbDbClass.TitleStyle.None, isBig);
                Rect r2 = new Rect(rect);
                // r2.left becomes rect.left plus r1.right, which is the midpoint only when
                // rect.left is 0, as in every call made in this class. Example width 600: r1 spans
                // 0 to 300 and r2 spans 300 to 600.
                r2.left += r1.right;
                rectTextCenter(c, r2, " " + name + " ", ArbDbClass.TitleStyle.None, isBig);
            } else {
                Rect r1 = new Rect(rect);
                r1.right -= rect.width() / 2;
                rectTextCenter(c, r1, " " + name + " ", ArbDbClass.TitleStyle.None, isBig);
                Rect r2 = new Rect(rect);
                r2.left += r1.right;
                rectTextCenter(c, r2, " " + total + " ", ArbDbClass.TitleStyle.None, isBig);
            }
        } else {
            // With "total down" on, the label stays at the edge and the amount is centred under
            // the line total column of the detail rows.
            if(rectTotalHold != null && Setting.isPrintTotalDown) {
                if (isUseRightLang()) {
                    rectTextRight(c, rect, name + ": " , isBig);
                } else {
                    rectTextLeft(c, rect, name + ": ", isBig);
                }
                // Only the horizontal extent comes from rectTotalHold; the vertical extent comes
                // from rect.
                Rect r1 = new Rect(rect);
                r1.left = rectTotalHold.left;
                r1.right = rectTotalHold.right;
                rectTextCenter(c, r1, total , ArbDbClass.TitleStyle.None, isBig , false, false);
            }
            else{
                if (isUseRightLang()) {
                    rectTextRight(c, rect, name + ": " + total, isBig);
                } else {
                    rectTextLeft(c, rect, name + ": " + total, isBig);
                }
            }
        }
    }

    /**
     * Loads the customer's phone, mobile, addresses, notes and coordinates. When isPrintCustInfo
     * is set, it prints the non-empty ones as labelled lines. Then, if the customer QR setting is
     * on, it draws a centred QR holding the same details. The all-zero GUID prints nothing.
     */
    public int drawCustInfo1(Canvas c, String custID, int top) {
        String phone, address, notes, address2 , mobile;
        if(custID.equals("00000000-0000-0000-0000-000000000000"))
            return top;
        notes = "";
        phone = "";
        address = "";
        mobile = "";
        address2 = "";
        String latitude = "";
        String longitude = "";
        try {
            String sql = " select Phone, Mobile, Address,  Address2, Notes, Latitude, Longitude from Customers where GUID = '" + custID + "'";
            ArbDbCursor cursor = null;
            try {
                cursor = Global.conSync().rawQuery(sql);
                cursor.moveToFirst();
                // An unknown customer leaves every field empty, so no lines are printed and the QR
                // text stays empty.
                if (!cursor.isAfterLast()){
                    phone = cursor.getStr("Phone");
                    mobile = cursor.getStr("Mobile");
                    address = cursor.getStr("Address");
                    address2 = cursor.getStr("Address2");
                    notes = cursor.getStr("Notes");
                    latitude = cursor.getStr("Latitude");
                    longitude = cursor.getStr("Longitude");
                }
            }
            finally {
                if (cursor != null) cursor.close();
            }
            // address2 ends up as the address to print: Address2 only when that option is on and
            // the value is non-empty, otherwise Address.
            if(!isPrintAddress2 || address2.equals("")) {
                address2 = address;
            }

            if(isPrintCustInfo){
                boolean printLine = false;
                if (isUseRightLang()) {
                    if(!phone.equals("")) {

                        // top advances before each line is drawn, so the first line sits one row
                        // below the incoming top.
                        top += pageRowHeight;
                        rectTextRight(c, new Rect(0, top, c.getWidth(), top + pageRowHeight), getLangName(R.string.phone) + ": " + phone, false, true);
                        printLine = true;
                    }
                    if(!mobile.equals("")) {
                        top += pageRowHeight;
                        rectTextRight(c, new Rect(0, top, c.getWidth(), top + pageRowHeight), getLangName(R.string.mobile) + ": " + mobile, false, true);
                        printLine = true;
                    }
                    if(!address2.equals("")){
                        top += pageRowHeight;
                        rectTextRight(c, new Rect(0, top, c.getWidth(), top + pageRowHeight), getLangName(R.string.address) + ": " + address2, false, true);
                        printLine = true;
                    }
                    if(!notes.equals("")){
                        top += pageRowHeight;
                        rectTextRight(c, new Rect(0, top, c.getWidth(), top + pageRowHeight), getLangName(R.string.notes) + ": " + notes, false, true);
                            printLine = true ;
                    }
                }
                else{
                    if(!phone.equals("")) {
                        top += pageRowHeight;
                        rectTextLeft(c, new Rect(0, top, c.getWidth(), top + pageRowHeight), getLangName(R.string.phone) + ": " + phone, false, true);
                        printLine = true;
                    }
                    if(!mobile.equals("")) {
                        top += pageRowHeight;
                        rectTextLeft(c, new Rect(0, top, c.getWidth(), top + pageRowHeight), getLangName(R.string.mobile) + ": " + mobile, false, true);
                        printLine = true ;
                    }
                    if(!address2.equals("")){
                        top += pageRowHeight;
                        rectTextLeft(c, new Rect(0, top, c.getWidth(), top + pageRowHeight), getLangName(R.string.address) + ": " + address2, false, true);
                        printLine = true ;
                    }
                    if(!notes.equals("")) {
                        top += pageRowHeight;
                        rectTextLeft(c, new Rect(0, top, c.getWidth(), top + pageRowHeight), getLangName(R.string.notes) + ": " + notes, false, true);
                        printLine = true ;
                    }
                }

                // One blank row follows the block only when at least one line was printed.
                if(printLine)
                    top += pageRowHeight;
            }
            if(Setting.isPrintCustInfoQr){
                String text = "";
                // The QR text joins the non-empty fields with newlines, then adds a maps link when
                // both coordinates are present. Empty text makes encodeQR return null, and nothing
                // is drawn.
                if(!phone.equals("")){
                    text = phone + "\n";
                }
                if(!mobile.equals("")){
                    text += mobile + "\n";
                }
                if(!address2.equals("")){
                    text += address2 + "\n";
                }
                if(!notes.equals("")){
                    text += notes + "\n";
                }
                if(!latitude.equals("") && !longitude.equals("")){
                    text += "http://maps.google.com/maps?q=loc:" + latitude + "," + longitude;
                }
                // The QR is five rows square and centred on pageWidth rather than the canvas
                // width. Example pageWidth 384 with row height 30: size 150, left (384 - 150) / 2
                // = 117.
                int h = pageRowHeight * 5 ;
                Bitmap bmp = encodeQR(h , text);
                if(bmp != null) {
                    // Half a row of space is left above the image, and top then moves past the
                    // image.
                    top += pageRowHeight / 2;
                    int left = pageWidth - h;
                    left /= 2;
                    c.drawBitmap(bmp, null,
                            new Rect(0 + left, top,  left + h, top + h) , null);
                    top += h;
                }
            }

        } catch (Exception e) {
            Global.addError("Acc092", e);
        }
        return top;
    }

    /**
     * Draws an optional Code 128 barcode of the padded invoice reference and then an optional QR.
     * Demo mode draws nothing. Returns the y below the last image drawn.
     */
    public int drawBarcodeInvoice(Canvas c, String invoiceNo, String invoiceRef, int top) {
        if(ArbDbSecurity.isDemo())
            return top;
        try {
            if (Setting.isPrintBarcodeInvoice) {

                    // The barcode is two rows tall and five times as wide as it is tall. For
                    // example, row height 30 gives 300 by 60, centred on pageWidth.
                    int h = pageRowHeight * 2 ;
                    int w = h * 5 ;
                    Bitmap bmp = encodeBarcode(w, h , invoiceRef);
                    if(bmp != null) {
                        top += pageRowHeight / 2;
                        int left = pageWidth - w;
                        left /= 2;
                        c.drawBitmap(bmp, null,
                                new Rect(0 + left, top,  left + w, top + h) , null);
                        top += h;
                    }
            }

            // QR images are skipped for A4 in Normal style.
            if(!isPrintBillA4 || styleType != ArbDbClass.StyleType.Normal) {
                // A QR is drawn when a QR type is chosen. It is also drawn when offline with the
                // offline QR setting on, even if the type is 0.
                if (Setting.indexPrintQrType > 0 || (Setting.isOffline && Setting.isPrintQrInvoiceOffline)) {
                    Bitmap bmp;
                    int h = pageRowHeight * 5;
                    // Types 3 and 4 with a payload draw the full QR at two thirds of pageWidth.
                    // For example, pageWidth 384 gives size 256, placed at left 64.
                    if((Setting.indexPrintQrType == 3|| Setting.indexPrintQrType == 4) && !fullQR.equals("")){
                        h =  (pageWidth / 3) * 2 ;
                        bmp = encodeQR(h, fullQR);
                    }
                    else{
                        // Type 1 encodes the zero-padded reference. Every other case, including
                        // types 3 and 4 with an empty payload, encodes the invoice number.
                        if (Setting.indexPrintQrType == 1)
                            bmp = encodeQR(h, getNumberBarcode(invoiceRef));
                        else
                            bmp = encodeQR(h, invoiceNo);
                    }

                    if (bmp != null) {
                        top += pageRowHeight / 2;
                        int left = pageWidth - h;
                        left /= 2;
                        c.drawBitmap(bmp, null,
                                new Rect(0 + left, top, left + h, top + h), null);
                        top += h;
                    }
                }
            }
        } catch (Exception e) {
            Global.addError("Acc093", e);
        }

        return top ;
    }

    /**
     * Returns a square h by h QR bitmap of the text encoded as UTF-8. It returns null for empty
     * text or when encoding fails, and the failure is logged.
     */
    public Bitmap encodeQR(int h, String text) {
        try {
            if(text.equals(""))
                return null;
            Map<EncodeHintType, String> hintMap = new EnumMap<EncodeHintType, String>(EncodeHintType.class);
            hintMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");

            BitMatrix matrix = new MultiFormatWriter().encode(text,
                    BarcodeFormat.QR_CODE, h, h, hintMap);
            return matrixToBitmap(matrix, h);

        } catch (Exception e) {
            Global.addError("Acc506", e);
        }
        return null;
    }

    /**
     * Left-pads with zeros to at least nine characters, so "123" becomes "000000123". Longer
     * strings are returned unchanged.
     */
    public String getNumberBarcode(String name) {
        while (name.length() < 9)
            name = "0" + name;
        return name;
    }

        /**
         * Returns a Code 128 bitmap of the reference padded to nine characters, requested at w by
         * h. An empty reference or a failed encode gives null.
         */
        private Bitmap encodeBarcode(int w, int h,String invoiceRef) {
            try {
                if(invoiceRef.equals(""))
                    return null;

                invoiceRef = getNumberBarcode(invoiceRef);

                BitMatrix matrix = new MultiFormatWriter().encode(invoiceRef , BarcodeFormat.CODE_128, w, h, null);
                if (matrix == null)
                    return null;
                return matrixToBitmap(matrix, w);
            } catch (Exception e) {
                Global.addError("Acc684", e);
            }
            return null;
        }


    /**
     * Converts the matrix to an ARGB bitmap, black for set modules and white otherwise. The pixel
     * array is filled row by row with width entries per row, and stride is passed to setPixels as
     * the distance between rows.
     */
    private Bitmap matrixToBitmap(BitMatrix bitMatrix, int stride) {
        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, stride, 0, 0, width, height);

        return bitmap;
    }

    /**
     * When the setting is on, prints the customer's current account balance in the bill currency.
     * Both the all-zero GUID and one further fixed GUID print nothing.
     */
    public int drawBalanceCustomer(Canvas c, int top) {
        try {
            if (!Setting.isPrintBalanceCust) return top;
            if(customerGUID.equals("00000000-0000-0000-0000-000000000000"))
                return top;
            if(customerGUID.equals("E7F21F09-86BA-4784-BE31-7E13BB6A9492"))
                return top;
            // The customer's AccountGUID is read first, and the balance is computed for that
            // account together with the customer.
            String accountID = Global.conSync().getValueGuid("Customers", "AccountGUID", "GUID = '" + customerGUID + "'");
            double balance = Global.getBalanceAccount(accountID, customerGUID);
            balance /= currencyVal;

            // Balances that Global.isBalanceZero treats as zero are not printed.
            if(Global.isBalanceZero(balance)) return top;
            rectTextCenter(c, new Rect(0, top, c.getWidth(), top + getPageRowHeightBig()),
                    getLangName(R.string.current_balance) + ": " + ArbDbFormat.price(balance), ArbDbClass.TitleStyle.None, false, 1F);
            top += getPageRowHeightBig();

        } catch (Exception e) {
            Global.addError("Acc048", e);
        }
        return top;
    }

    /**
     * Works like drawBalanceCustomer but starts from accountGUID: the customer is looked up by
     * account, and only an exact zero balance is skipped. The line passes 2F where
     * drawBalanceCustomer passes 1F.
     */
    public int drawBalanceAccount(Canvas c, int top) {
        try {
            if (!Setting.isPrintBalanceAcc) return top;
            if(accountGUID.equals("00000000-0000-0000-0000-000000000000"))
                return top;
            // custID is found by looking up the Customers row whose AccountGUID matches.
            String custID = Global.conSync().getValueGuid("Customers", "GUID", "AccountGUID = '" + accountGUID + "'");

            double balance = Global.getBalanceAccount(accountGUID , custID);
            balance /= currencyVal;
            if(balance == 0) return top;
            rectTextCenter(c, new Rect(0, top, c.getWidth(), top + getPageRowHeightBig()),
                    getLangName(R.string.current_balance) + ": " + ArbDbFormat.price(balance), ArbDbClass.TitleStyle.None, false, 2F);
            top += getPageRowHeightBig();

        } catch (Exception e) {
            Global.addError("Acc048", e);
        }
        return top;
    }

    /**
     * Prints a payment bond as labelled lines at scale 1.2, then a large centred total. The amount
     * line and the total differ by the sign of the VAT: a negative VAT lowers the amount, and a
     * positive VAT raises the total.
     */
    public int drawBondSmartStyle1(String name, Canvas c, int top, String branch, String user
            , String cardNo, String date, String custName, String comment, double recCash, double payCash
            , double vatTotal, String currencyName) {
        // Example: received 115, paid 0, VAT -15 gives amount 100, total 115 and VAT shown as 15.
        // With VAT 15 instead, the amount is 115 and the total 130.
        double realTotal = (recCash > payCash) ? recCash : payCash;
        double total = (recCash > payCash) ? recCash : payCash;
        if(vatTotal < 0)
            realTotal = realTotal + vatTotal;

        if(vatTotal > 0)
            total = total + vatTotal;

        try {
            if(vatTotal < 0)
                vatTotal = vatTotal * -1;
            String bondNo = cardNo;
            // Offline bonds get an F prefix, and the branch prefix is added after that. For
            // example, branch 2 and card 15 offline give 2-F15.
            if(Setting.isOffline)
                bondNo = "F" + bondNo;

            if(Setting.isUseBranchNumber && !branch.equals(""))
                bondNo = branch + "-" + bondNo;

            if (isUseRightLang()) {
                rectTextRight(c, new Rect(0, top, c.getWidth(), top + pageRowHeight), getLangName(R.string.bond_number) + ": " + bondNo, false, 1.2F);
                // The compound assignment narrows the float result to int. For example, row height
                // 30 advances top by 36.
                top += pageRowHeight * 1.2F;
                Rect r = new Rect(0, top, c.getWidth(), top + pageRowHeight);
                // The received-from label is used when recCash is less than payCash; otherwise the
                // paid-to label is used.
                if (recCash < payCash)
                    rectTextRight(c, r, getNameReceivedFrom() + ": " + custName, false, 1.2F);
                else
                    rectTextRight(c, r, getNamePaidTo() + ": " + custName, false, 1.2F);
                top += pageRowHeight * 1.2F;
                rectTextRight(c, new Rect(0, top, c.getWidth(), top + pageRowHeight), getLangName(R.string.acc_date) + ": " + date, false, 1.2F);
                top += pageRowHeight * 1.2F;
                if (!currencyName.equals("")) {
                    rectTextRight(c, new Rect(0, top, c.getWidth(), top + pageRowHeight), getLangName(R.string.currency) + ": " + currencyName, false, 1.2F);
                    top += pageRowHeight * 1.2F;
                }
                if (!comment.equals("")) {
                    rectTextRight(c, new Rect(0, top, c.getWidth(), top + pageRowHeight), getLangName(R.string.notes) + ": " + comment, false, 1.2F);
                    top += pageRowHeight * 1.2F;
                }
                rectTextRight(c, new Rect(0, top, c.getWidth(), top + pageRowHeight), getLangName(R.string.amount) + ": " + ArbDbFormat.price(realTotal), false, 1.2F);
                top += pageRowHeight * 1.2F;
                if (vatTotal != 0) {
                    rectTextRight(c, new Rect(0, top, c.getWidth(), top + pageRowHeight), getLangName(R.string.vat) + ": " + ArbDbFormat.price(vatTotal), false, 1.2F);
                    top += pageRowHeight * 1.2F;
                }

            } else {
                // Left-to-right puts the date before the party line, while right-to-left puts the
                // party first.
                Rect r = new Rect(0, top, c.getWidth(), top + pageRowHeight);
                String bond = getLangName(R.string.bond_number) + ": " + bondNo;
                rectTextLeft(c, r, bond, false, 1.2F);
                top += pageRowHeight * 1.2F;
                rectTextLeft(c, new Rect(0, top, c.getWidth(), top + pageRowHeight), getLangName(R.string.acc_date) + ": " + date, false, 1.2F);
                top += pageRowHeight * 1.2F;
                r = new Rect(0, top, c.getWidth(), top + pageRowHeight);
                if (recCash < payCash)
                    rectTextLeft(c, r, getNameReceivedFrom() + ": " + custName, false, 1.2F);
                else
                    rectTextLeft(c, r, getNamePaidTo() + ": " + custName, false, 1.2F);
                top += pageRowHeight * 1.2F;

                if (!currencyName.equals("")) {
                    rectTextLeft(c, new Rect(0, top, c.getWidth(), top + pageRowHeight), getLangName(R.string.currency) + ": " + currencyName, false, 1.2F);
                    top += pageRowHeight * 1.2F;
                }
                if (!comment.equals("")) {
                    rectTextLeft(c, new Rect(0, top, c.getWidth(), top + pageRowHeight), getLangName(R.string.notes) + ": " + comment, false, 1.2F);
                    top += pageRowHeight * 1.2F;
                }
                rectTextLeft(c, new Rect(0, top, c.getWidth(), top + pageRowHeight), getLangName(R.string.amount) + ": " + ArbDbFormat.price(realTotal), false, 1.2F);
                top += pageRowHeight * 1.2F;
                if (vatTotal != 0) {
                    rectTextLeft(c, new Rect(0, top, c.getWidth(), top + pageRowHeight), getLangName(R.string.vat) + ": " + ArbDbFormat.price(vatTotal), false, 1.2F);
                    top += pageRowHeight * 1.2F;
                }
            }
            // The total band is getPageRowHeightBig tall, while top advances by two normal rows.
            Rect r = new Rect(0, top, c.getWidth(), top + getPageRowHeightBig());
            if (recCash >= payCash) {
                rectTextCenter(c, r, getLangName(R.string.total) + ": " + ArbDbFormat.price(total, true) + currencyCode, ArbDbClass.TitleStyle.None, true, 1.5F, false, false);
            } else {
                rectTextCenter(c, r, getLangName(R.string.total) + ": " + ArbDbFormat.price(total, true) + currencyCode, ArbDbClass.TitleStyle.None, true, 1.5F, false, false);
            }
            top += pageRowHeight * 2;

        } catch (Exception e) {
            Global.addError("Acc049", e);
        }
        return top;
    }

    /**
     * Uses the same values and amount rules as style 1. Each line is drawn by rectTitleBill as a
     * title and value pair that advances one plain row, and the date always comes after the party.
     */
    public int drawBondSmartStyle2(String name, Canvas c, int top, String branch, String user
            , String cardNo, String date, String custName, String comment, double recCash, double payCash
            , double vatTotal, String currencyName) {
        double realTotal = (recCash > payCash) ? recCash : payCash;
        double total = (recCash > payCash) ? recCash : payCash;
        if(vatTotal < 0)
            realTotal = realTotal + vatTotal;

        if(vatTotal > 0)
            total = total + vatTotal;

        try {
            if(vatTotal < 0)
                vatTotal = vatTotal * -1;
            String bondNo = cardNo;
            if(Setting.isOffline)
                bondNo = "F" + bondNo;

            if(Setting.isUseBranchNumber && !branch.equals(""))
                bondNo = branch + "-" + bondNo;

            int nRow = pageRowHeight ;
            rectTitleBill(c, new Rect(0, top, c.getWidth(), top + pageRowHeight), getLangName(R.string.bond_number), bondNo);
            top += nRow;

            Rect r = new Rect(0, top, c.getWidth(), top + pageRowHeight);
            if(recCash < payCash)
                rectTitleBill(c, r, getNameReceivedFrom(), custName);
            else
                rectTitleBill(c, r, getNamePaidTo(), custName);
            top += nRow;

            rectTitleBill(c, new Rect(0, top, c.getWidth(), top + pageRowHeight), getLangName(R.string.acc_date), date);
            top += nRow;

            if (!currencyName.equals("")) {
                rectTitleBill(c, new Rect(0, top, c.getWidth(), top + pageRowHeight), getLangName(R.string.currency), currencyName);
                top += nRow;
            }
            if (!comment.equals("")) {
                rectTitleBill(c, new Rect(0, top, c.getWidth(), top + pageRowHeight), getLangName(R.string.notes), comment);
                top += nRow;
            }

            rectTitleBill(c, new Rect(0, top, c.getWidth(), top + pageRowHeight), getLangName(R.string.amount), ArbDbFormat.price(realTotal));
            top += nRow;

            if (vatTotal != 0) {
                rectTitleBill(c, new Rect(0, top, c.getWidth(), top + pageRowHeight), getLangName(R.string.vat), ArbDbFormat.price(vatTotal));
                top += nRow;
            }
            r = new Rect(0, top, c.getWidth(), top + getPageRowHeightBig());
            if (recCash >= payCash) {
                rectTextCenter(c, r, getLangName(R.string.total) + ": " + ArbDbFormat.price(total, true) + currencyCode, ArbDbClass.TitleStyle.None, true, 1.5F, false, false);
            } else {
                rectTextCenter(c, r, getLangName(R.string.total) + ": " + ArbDbFormat.price(total, true) + currencyCode, ArbDbClass.TitleStyle.None, true, 1.5F, false, false);
            }
            top += pageRowHeight * 2;

        } catch (Exception e) {
            Global.addError("Acc049", e);
        }
        return top;
    }

    public String getNameReceivedFrom() {
        String name = "";
        try {
            name = getLangName(R.string.received_from);
        } catch (Exception e) {
            Global.addError("Acc088", e);
        }
        return name;
    }

    public String getNamePaidTo() {
        String name = "";
        try {
            name = getLangName(R.string.paid_to);
        } catch (Exception e) {
            Global.addError("Acc164", e);
        }
        return name;
    }

    /**
     * Reads the bill's VAT, converted by currencyVal. For POS bills with the tax QR setting, it
     * returns the first row's TaxValueAll with its sign kept. Otherwise it sums VAT over all rows
     * and returns the absolute value; rows of -10 and -5 with currencyVal 1 give 15.
     */
    public double getTotalVAT(ArbDbCursor cursor) {
        double vat = 0;
        try {
            // This early return skips the sign flip at the end, and an empty cursor gives 0.
            if(Setting.isTaxPrintQr && isPos){
                cursor.moveToFirst();
                if (!cursor.isAfterLast())
                    return cursor.getDouble("TaxValueAll") / currencyVal;
                return 0;
            }
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                vat += cursor.getDouble("VAT") / currencyVal;
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Global.addError("Acc412", e);
        }
        // After a logged exception, the sum so far is returned and made positive like any other.
        if(vat < 0)
            vat = vat * -1;
        return vat;
    }

    /**
     * Builds six lines, each ending in a newline: company name, tax number, the date in dateSa
     * format, the formatted total, the formatted VAT and the card number.
     */
    public String getFullQR(String cardNo, String date, double total, double vat) {
        String text = "";
        String name = getCompanyName();
        text = name + "\n";
        text += Setting.taxNumber + "\n";
        text += ArbDbFormat.dateSa(date) + "\n";
        text += ArbDbFormat.price(total) + "\n";
        text += ArbDbFormat.price(vat) + "\n";
        text += cardNo + "\n";
        return text;
    }

    /**
     * The QR is drawn square, w = bottom - top but at most h, at the right edge of the canvas. Type
     * 1 encodes the padded invoice number, type 2 the bill's GUID and anything else the full
     * payload.
     */
    public void encodeFullQR(Canvas c,int bottom, int top, int h, String invoiceNo, String billGUID, String fullQR) {
        // The bitmap is encoded at size h, and drawBitmap scales it into the w square. Example:
        // top 100, bottom 220, h 150 give w 120, drawn from x width - 120 to width and y 100 to
        // 220.
        int w = bottom - top;
        if(h < w)
            w = h;
        Bitmap bmp;
        if (Setting.indexPrintQrType == 1)
            bmp = encodeQR(h , getNumberBarcode(invoiceNo));
        else  if (Setting.indexPrintQrType == 2)
            bmp = encodeQR(h , billGUID);
        else
            bmp = encodeQR(h , fullQR);

        // A null bitmap, from empty text or a failed encode, draws nothing.
        if(bmp != null) {
            c.drawBitmap(bmp, null
                    , new Rect(c.getWidth() - w, top, (c.getWidth() - w) + w, w + top), null);
        }
    }
}
