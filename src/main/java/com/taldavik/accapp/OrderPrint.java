/*
 * Renders an order ticket for one POS transaction as a bitmap and, once it is printed, flags the
 * ticket's items as sent. Excute runs one query over the transaction's unsent items and sizes a
 * page from the row count. It then draws the header (drawBill), the item rows and optional total
 * (drawDetails), the user line and spacing, and crops the page to the height actually used. While
 * drawing rows, drawDetails appends each item GUID to printedGuids[0], which print() later splits
 * to set Printer = 1 on those items. The constructor must run before print(), since it fills both
 * bitmap and printedGuids.
 */
package com.taldavik.accapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;

import printing.PrinterSettings;
import printing.ReceiptPrinter;

public class OrderPrint extends PaperBillPrint {
    /**
     * Passed as PartGUID, this value makes Excute keep only items of master parts and turns off
     * the per-part gray marking in drawDetails.
     */
    private static final String ZERO_GUID = "00000000-0000-0000-0000-000000000000";

    public Activity order;
    public PrinterSettings printSettings;
    /** The ticket of the items not yet sent to the order printer; null when there are none. */
    public Bitmap bitmap;
    /** The items on the ticket, as Excute lists them: " 'g1' , 'g2' ". */
    public String[] printedGuids = {""};

    public OrderPrint() {

    }

    /**
     * Draws the order ticket of the transaction's unsent items of master parts (ActionThread case 17,
     * off the UI thread); print() sends it.
     */
    public OrderPrint(Activity order, String transac, PrinterSettings printSettings) {
        this.order = order;
        this.printSettings = printSettings;
        isLatinName = Setting.isUseLatinPrintAll;
        // BigSize 3, no footer, style 0 and the short page are fixed for order tickets; the result
        // is null when there are no unsent master-part items or the query fails.
        bitmap = Excute(transac, ZERO_GUID, getLangName(R.string.order_ticket), 0, Setting.isPrintBoldFont,
                isLatinName, 3, 0, printedGuids, 0, false);
    }

    /**
     * Sends the ticket to the order printer and marks its items sent. False when there is nothing to
     * print or the printer is still busy with the previous ticket.
     */
    public boolean print() {
        if (bitmap == null) return false;
        // Items are marked only after the printer accepts the bitmap; on a false return they keep
        // Printer = 0, so the next ticket built for the transaction includes them again.
        if (!new ReceiptPrinter(order, printSettings).print(bitmap)) return false;
        try {
            ArbDbStatement st = Global.con().compileStatement(" update PosItems set Printer = 1 where GUID = ? ");
            // For example " 'a' , 'b' " splits into " 'a' " and " 'b' ", which become a and b; an
            // empty list gives one empty piece, skipped below.
            for (String guid : printedGuids[0].split(",")) {
                guid = guid.replace("'", "").trim();
                if (guid.equals("")) continue;
                st.bindGuid(1, guid);
                st.executeUpdate();
            }
        } catch (Exception e) {
            // A failed update is only logged; the method still returns true because the ticket
            // itself was printed.
            Global.addError("Acc1901", e);
        }
        return true;
    }

    /**
     * Stores the layout flags in fields read by the drawing helpers, then builds and crops the
     * ticket; returns null when the query finds no rows or anything throws.
     */
    public Bitmap Excute(String GUID, String PartGUID, String HeaderPrint,int TypeHeader,boolean isBold,boolean isLatinName,int BigSize, int footerPrint,String[] arr_Guid,int style,boolean isLongSize){
        Bitmap bitmap=null;
        try{
            this.isBold=isBold;
            this.previewSize=TypeHeader;
            this.isLatinName=isLatinName;
            this.footerPrint=footerPrint;

            setBigSize(BigSize,style,isLongSize);
            ArbDbCursor c=null;
            try {
                // Transaction-level columns repeat on every item row; drawBill reads them from the
                // first row only.
                String sql = " select PosPatterns.Code as PatternsCode, Pos.NumberDay, Pos.DateTime, Pos.PayType, " +
                        " coalesce(Customers." + getFieldName() + ", '') as CustomerName, " +
                        " coalesce(Tables." + getFieldName() + ", '') as TableName, " +
                        " coalesce(Hosts." + getFieldName() + ", '') as HostName, " +
                        " Pos.TypeBill, Pos.Notes as NotesMain ";

                sql += " , PosItems.GUID as GUID, Groups." + getFieldName() + " as GroupName, " +
                        " Materials." + getFieldName() + " as MaterialName, " +
                        " Materials." + getFieldLatinName() + " as MaterialLatinName, " +
                        " PosItems.Qty, PosItems.BonusQty, PosItems.Price, PosItems.Qty * PosItems.Price as Total, " +
                        " PosItems.Notes  ";

                // Unity 1 to 4 picks the name and factor of Unit2 to Unit5; any other value gives
                // the base unit name (or '' when isPrintUnityBill is off) and factor 1.
                sql += " , PosItems.Unity as UnityID  ,case PosItems.Unity   " +
                        " When 1 then Materials.Unit2   " +
                        " When 2 then Materials.Unit3   " +
                        " When 3 then Materials.Unit4   " +
                        " When 4 then Materials.Unit5   " +
                        " else ";

                sql += isPrintUnityBill ? " Materials.Unity " : " '' ";

                sql += " end as UnityName  ,case PosItems.Unity   " +
                        " When 1 then Materials.Unit2Fact   " +
                        " When 2 then Materials.Unit3Fact   " +
                        " When 3 then Materials.Unit4Fact   " +
                        " When 4 then Materials.Unit5Fact   " +
                        " else 1  end as Fact  " +
                        " , Materials.PartGUID as PartGUID  " +
                        " , Parts.IsMaster  ";


                sql += " from Pos ";
                sql += " inner join PosItems on PosItems.ParentGUID = Pos.GUID ";
                sql += " inner join Materials on Materials.GUID = PosItems.MaterialGUID ";
                sql += " inner join Groups on Groups.GUID = Materials.GroupGUID ";
                sql += " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID ";
                sql += " inner join Parts on Parts.GUID = Materials.PartGUID ";


                sql += " left join Customers on Customers.GUID = Pos.CustomerGUID ";
                sql += " left join Tables on Tables.GUID = Pos.TableGUID ";
                sql += " left join Hosts on Hosts.GUID = Pos.HostGUID ";

                sql += " where PosItems.ParentGUID = '" + GUID + "'";

                // With a specific part outside department mode, only that part's items are kept;
                // in department mode every part stays and drawDetails grays the others.
                if (!PartGUID.equals("00000000-0000-0000-0000-000000000000") && !Setting.isPrintOrdersDepartments)
                    sql += " and Materials.PartGUID = '" + PartGUID + "' ";

                if (PartGUID.equals("00000000-0000-0000-0000-000000000000"))
                    sql += " and Parts.IsMaster = 1 ";
                // Only items not yet sent are selected, so building again after a successful
                // print() returns null.
                sql+= " and PosItems.Printer = 0 ";
                // In department mode the case gives 2 to the given part and 1 to the rest, and the
                // descending sort puts that part's items first, then by item number.
                if (Setting.isPrintOrdersDepartments)
                    sql += " order by case Materials.PartGUID" +
                            " when '" + PartGUID + "' then 2" +
                            " else 1 end desc, PosItems.Number";
                else if(styleType == ArbDbClass.StyleType.Style2&&!isPrintBillA4)
                    sql += " order by Groups."+getFieldName()+", Materials."+getFieldName();
                else
                    sql += " order by PosItems.Number ";


                c = Global.con().rawQuery(sql);
                c.moveToFirst();

                // No matching rows means nothing to print; the finally block still closes the
                // cursor.
                if (c.isAfterLast()) return null;

                setPageHeight(c.getCountRow());

                Bitmap page = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(page);
                canvas.drawColor(Color.WHITE);

                int rowNo = drawBill(canvas, c, HeaderPrint);
                rowNo = drawDetails(canvas, c, PartGUID, rowNo,arr_Guid);
                rowNo = drawUser(canvas, rowNo);
                rowNo = drawSpace(canvas, rowNo, BigSize);
                bitmap = Bitmap.createBitmap(page, 0, 0, page.getWidth(), rowNo);
                // The full page is freed once the cropped copy exists.
                Global.freeBitmap(page);
            }
            finally {
                if(c!=null)
                    c.close();
            }
        } catch (Exception e) {
            Global.addError("Acc603", e);
            return null;
        }
        return bitmap;
    }
    public int drawBill(Canvas canvas, ArbDbCursor c, String headerPrint){
        String date = "";
        String time = "";

        String waiter = "";
        String table = "";
        String customer = "";
        String pos_no = "";
        String pay_type="", billType="";
        String notes="";
        String pre="";
        try {

            // Rewinds the cursor and reads the header values from the first row; when there are no
            // rows, every field stays empty.
            c.moveToFirst();
            if (!c.isAfterLast()) {
                pre=c.getStr("PatternsCode");
                pos_no = Global.converNumberDay(c.getInt("NumberDay"));
                // Date and time come from the device clock at print time, not from the
                // transaction's DateTime column.
                date = ArbDbFormat.date(Global.getDateNow());
                time = ArbDbFormat.time(Global.getDateTimeNow());
                customer = c.getStr("CustomerName");
                table = c.getStr("TableName");
                waiter=c.getStr("HostName");
                billType=getLangName(Const.itemsTypeBill[c.getInt("TypeBill")]);
                notes=c.getStr("NotesMain");
                int pay=c.getInt("PayType");
                pay_type=getLangName(Const.itemsPayment[pay]);
            }

            // For example, a number shown as 12 becomes F12 offline, and with branch numbers and
            // pattern code B1 it becomes B1-F12.
            if(Setting.isOffline)
                pos_no="F"+pos_no;
            String num=pos_no;
            if(Setting.isUseBranchNumber)
                num=pre+"-"+pos_no;

            // Both branches draw the same lines in the same order; for right-to-left languages the
            // text is right-aligned and the two half-width columns swap sides. Optional lines
            // advance rowNo only when drawn.
            if(isUseRightLang()) {
                int rowNo = 0;
                rectTextCenter(canvas, new Rect(0, rowNo, canvas.getWidth(), getPageRowHeightBig() + rowNo), headerPrint + ": "+billType, ArbDbClass.TitleStyle.None, false,2);
                rowNo += getPageRowHeightBig();
                // table or customer, pos no
                if (!table.equals(""))
                    rectTextRight(canvas, new Rect(0, rowNo, canvas.getWidth() / 2, rowNo + pageRowHeight), getLangName(R.string.table) + ": " + table, false, true);
                else if (!customer.equals("") && Setting.isShowCustomerOrdersPrint)
                    rectTextRight(canvas, new Rect(0, rowNo, canvas.getWidth() / 2, rowNo + pageRowHeight), getLangName(R.string.customer) + ": " + customer, false, true);
                // The number takes the right half; the left half holds the table, else the
                // customer when isShowCustomerOrdersPrint is on, else stays blank.
                rectTextRight(canvas, new Rect(canvas.getWidth() / 2, rowNo, canvas.getWidth(), rowNo + pageRowHeight), this.getLangName(R.string.no_daily) + ": " + num, false, true,false,1.5);
                rowNo += pageRowHeight;
                //date time
                rectTextRight(canvas, new Rect(0, rowNo, canvas.getWidth(), rowNo + pageRowHeight), getLangName(R.string.acc_date) + ": " + date + "   " + time, false);
                rowNo += pageRowHeight;
                //waiter
                if (!waiter.equals("")) {
                    rectTextRight(canvas, new Rect(0, rowNo, canvas.getWidth(), rowNo + pageRowHeight), getLangName(R.string.waiter) + ": " + waiter, false);
                    rowNo += pageRowHeight;
                }
                //payment
                if (!pay_type.equals("")&&Setting.isPrintPayTypePos) {
                    rectTextRight(canvas, new Rect(0, rowNo, canvas.getWidth(), rowNo + pageRowHeight), getLangName(R.string.payment) + ": " + pay_type, false);
                    rowNo += pageRowHeight;
                }
                //notes
                if(!notes.equals("")){
                    // Notes get the taller big row height.
                    rectTextRight(canvas, new Rect(0, rowNo, canvas.getWidth(), rowNo+ getPageRowHeightBig()), notes, true, true);
                    rowNo += getPageRowHeightBig();
                }
                return rowNo;
            }
            else {
                int rowNo = 0;
                rectTextCenter(canvas, new Rect(0, rowNo, canvas.getWidth(), getPageRowHeightBig() + rowNo), headerPrint + ": "+billType, ArbDbClass.TitleStyle.None, false,2);
                rowNo += getPageRowHeightBig();
                // pos no, table or customer
                rectTextLeft(canvas, new Rect(0, rowNo, canvas.getWidth() / 2, rowNo + pageRowHeight), this.getLangName(R.string.no_daily) + ": " + num, false, true,false,1.5);
                if (!table.equals(""))
                    rectTextLeft(canvas, new Rect(canvas.getWidth() / 2, rowNo, canvas.getWidth(), rowNo + pageRowHeight), getLangName(R.string.table) + ": " + table, false, true);
                else if (!customer.equals("") && Setting.isShowCustomerOrdersPrint)
                    rectTextLeft(canvas, new Rect(canvas.getWidth() / 2, rowNo, canvas.getWidth(), rowNo + pageRowHeight), getLangName(R.string.customer) + ": " + customer, false, true);
                rowNo += pageRowHeight;
                //date time
                rectTextLeft(canvas, new Rect(0, rowNo, canvas.getWidth(), rowNo + pageRowHeight), getLangName(R.string.acc_date) + ": " + date + "   " + time, false);
                rowNo += pageRowHeight;
                //waiter
                if (!waiter.equals("")){
                    rectTextLeft(canvas, new Rect(0, rowNo, canvas.getWidth(), rowNo + pageRowHeight), getLangName(R.string.waiter) + ": " + waiter, false);
                    rowNo += pageRowHeight;
                }
                //payment
                if (!pay_type.equals("")&&Setting.isPrintPayTypePos){
                    rectTextLeft(canvas, new Rect(0, rowNo, canvas.getWidth(), rowNo + pageRowHeight), getLangName(R.string.payment) + ": " + pay_type, false);
                    rowNo += pageRowHeight;
                }
                //notes
                if(!notes.equals("")){
                    rectTextLeft(canvas, new Rect(0, rowNo, canvas.getWidth(), rowNo+ getPageRowHeightBig()), notes, true, true);
                    rowNo += getPageRowHeightBig();
                }
                return rowNo;
            }
        } catch (Exception e) {
            Global.addError("Acc060", e);
        }
        return 0;
    }

    public int drawDetails(Canvas canvas, ArbDbCursor c, String partGUID,int rowNo, String[] arr_Guid){
        boolean isEnableUnity=false;
        boolean isEnableNotes=false;
        double total = 0;
        try {
            // First pass over all rows: a unit or notes column is enabled when any row has a
            // non-empty value, so every row shares one column layout.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                if(!c.getStr("Notes").equals(""))
                    isEnableNotes=true;
                if(!c.getStr("UnityName").equals(""))
                    isEnableUnity=true;
                c.moveToNext();
            }

            if(isEnableUnity)
                Global.addMes("isEnableUnity:TRUE");
            else
                Global.addMes("isEnableUnity:FALSE");

            // Style2 on a narrow page draws a rule instead of the column-title row.
            if(styleType == ArbDbClass.StyleType.Style2&&!isPrintBillA4)
                rowNo=this.drawLineWidth(canvas,rowNo,canvas.getWidth());
            else
                rowNo+=this.drawDetails(canvas,rowNo, ArbDbClass.TitleStyle.None, true,getLangName(R.string.material),"","",getLangName(R.string.qty),"" ,
                        getLangName(R.string.price),"","",getLangName(R.string.total),
                        getLangName(R.string.vat),getLangName(R.string.vat_rate),
                        getLangName(R.string.total_final),getLangName(R.string.tax),
                        getLangName(R.string.unity),getLangName(R.string.barcode),
                        getLangName(R.string.notes),isEnableUnity,false,isEnableNotes,false,true,
                        Setting.isPriceOrder,true,false,false,false);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                // Second pass draws one row per item.
                String partGuid=c.getGuid("PartGUID");
                String guid = c.getGuid("GUID");
                String materialName = c.getStr("MaterialName");
                String materialLatinName = c.getStr("MaterialLatinName");
                String groupName = c.getStr("GroupName");
                double fact = c.getDouble("Fact");
                boolean isGray=false;

                // items of other departments are drawn gray
                if(!partGUID.equals("00000000-0000-0000-0000-000000000000")&&Setting.isPrintOrdersDepartments)
                    isGray=!partGuid.equals(partGUID);
                // A factor of 0 becomes 1 so the division below cannot yield infinity; for example
                // Qty 12 in a unit with factor 6 prints as 2.
                if(fact==0)
                    fact=1;
                double qty = c.getDouble("Qty")/fact;
                double bonusQty = c.getDouble("BonusQty")/fact;
                double price = c.getDouble("Price");
                String notes = c.getStr("Notes");
                String unityName = c.getStr("UnityName");
                boolean isMaster=c.getBool("IsMaster");
                // For example price 2.5 and qty 2 give 5; every row adds to the total, including
                // rows that are not drawn.
                double subTotal = price * qty;

                total += subTotal;

                if (!Setting.isPrintShowLatinOrder   )
                    materialLatinName = "";
                // Gray items of non-master parts are left off; gray items of master parts are
                // still drawn, grayed.
                boolean isDrawn = true;
                if(isGray&&!isMaster)
                    isDrawn=false;
                if (isDrawn)
                    rowNo += this.drawDetails(canvas,rowNo, ArbDbClass.TitleStyle.None, true,materialName,materialLatinName ,groupName,qty,bonusQty,
                            price,0.0,subTotal,0,0,0,0,"",unityName,"",notes,
                            isEnableUnity,false,isEnableNotes,false,true,
                            Setting.isPriceOrder,true,false,false,isGray);

                c.moveToNext();
                // The GUID is appended for every row, drawn or not; after two rows the list reads
                // " 'a' , 'b' ".
                if(arr_Guid[0].equals(""))
                    arr_Guid[0]=arr_Guid[0]+" '"+guid+"' ";
                else
                    arr_Guid[0]=arr_Guid[0]+", '"+guid+"' ";
            }
            if(styleType == ArbDbClass.StyleType.Style2&&!isPrintBillA4)
                rowNo=this.drawLineWidth(canvas,rowNo,canvas.getWidth());
            // The total, when enabled, sits a quarter row below the items.
            if(Setting.isTotalOrder) {
                rowNo+=pageRowHeight/4;
                rowNo=drawTotal(canvas,rowNo,0,0,0,0,0,0,0,0,0,total);
            }
            return rowNo;
        } catch (Exception e) {
            Global.addError("Acc061", e);
        }
        // After an error, rowNo moves down one row so later sections do not overlap what was
        // drawn.
        return rowNo + pageRowHeight;
    }

}
