/*
 * Lists materials filtered by group, store and date, and offers barcode search and manual
 * inventory adjustments. onCreate wires the inputs, starts a LoadMaterialsThread through
 * reloadData, and then builds storeRows with loadStores. Each StoreRow holds one in-bill GUID and
 * one out-bill GUID, each with its own item list. addBalanceLine appends an adjustment item to the
 * store's in or out list and saves that bill through AppMode.saveBill. Later adjustments for the
 * same store and direction are therefore saved under the same bill GUID with the grown list. Save
 * and delete confirmations depend on the current AppMode and its manual permission flag.
 */
package acc.db.accapp;

import acc.db.acclib.CalendarEdit;
import acc.db.acclib.GroupsEdit;
import acc.db.acclib.StoresEdit;
import acc.db.acclib.UnitySpinner;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

public class ListMaterials extends AccActivity
{
   /**
    * Sentinel meaning no selection; it is also the default cash account and the contra account
    * that addBalanceLine passes to saveBill.
    */
   private static final String EMPTY_GUID = "00000000-0000-0000-0000-000000000000";

   public ArbDbBarcodeEdit barcodeEdit;
   public String currentGuid;
   public GroupsEdit groupsEdit;
   public StoresEdit storesEdit;
   public CalendarEdit calendarEdit;
   public ListView listView;
   public UnitySpinner unitySpinner;
   /**
    * Supplies the selected row and barcode search; getSelectedMaterial treats a null handler as no
    * selection.
    */
   public ScanHandler scanHandler;
   /**
    * One entry per row of the Stores table, built by loadStores; null until that has run.
    */
   public StoreRow storeRows[];
   /**
    * While this is true, reloadData returns at once, so a second load does not start on top of one
    * already running.
    */
   public boolean isLoading = false;

   public static void confirmSave(ListMaterials materials)
   {
      // Nothing happens when manual inventory is off. Otherwise only modes 1, 11 and 12 with
      // manual permission get the dialog, and the rest get a permission message.
      if (AppFlags.isShowManualInventory)
      {
         int appModeType = AppMode.currentMode;
         boolean isManualPermission = AppMode.hasManualPermission;

         if ((appModeType == 1 || appModeType == 12 || appModeType == 11) && isManualPermission)
         {
            String caption = materials.getLang(R.string.MsgSaveMaterial);
            AlertDialog.Builder adb = new AlertDialog.Builder(materials);
            adb.setMessage(caption);
            adb.setCancelable(false);
            // Action code 0 marks the save confirmation; confirmDelete passes 1 to the same
            // listener class.
            adb.setPositiveButton(materials.getLang(R.string.Yes), new ListMaterialsDialogListener(materials, 0));

            adb.setNeutralButton(materials.getLang(R.string.Close), new DialogButtonListener(25));
            AlertDialog ad = adb.create();
            ad.show();
         }
         else
         {
            materials.showMes(R.string.LimitedUserPermission);
         }
      }
   }

   public static void confirmDelete(ListMaterials materials)
   {
      // Unlike confirmSave, this check does not depend on AppFlags.isShowManualInventory.
      int appModeType = AppMode.currentMode;
      boolean isManualPermission = AppMode.hasManualPermission;

      if ((appModeType == 1 || appModeType == 12 || appModeType == 11) && isManualPermission)
      {
         String caption = materials.getLang(R.string.MsgDeleteMaterials);
         AlertDialog.Builder adb = new AlertDialog.Builder(materials);
         adb.setMessage(caption);
         adb.setCancelable(false);
         adb.setPositiveButton(materials.getLang(R.string.Yes), new ListMaterialsDialogListener(materials, 1));

         adb.setNeutralButton(materials.getLang(R.string.Close), new DialogButtonListener(26));
         AlertDialog ad = adb.create();
         ad.show();
      }
      else
      {
         materials.showMes(R.string.LimitedUserPermission);
      }
   }

   @Override
   public final void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.list_materials);

      try
      {
         setLayoutColorAndLang();

         ImageView imgSettings = (ImageView) findViewById(R.id.imgSettings);
         imgSettings.setImageResource(R.drawable.button_settings);
         imgSettings.setOnClickListener(new ListMaterialsClickListener(this, 0));

         ImageView imgScan = (ImageView) findViewById(R.id.imgScan);
         imgScan.setOnClickListener(new ListMaterialsClickListener(this, 2));

         LinearLayout lay_calender = (LinearLayout) findViewById(R.id.lay_calender);
         lay_calender.setOnClickListener(new ListMaterialsClickListener(this, 1));

         lay_calender.setVisibility(View.VISIBLE);

         ImageView imgRecord = (ImageView) findViewById(R.id.imgRecord);
         imgRecord.setOnClickListener(new AccClickListener(this, 1));
         imgRecord.setOnLongClickListener(new AccLongClickListener(this, 0));

         // This extra view is shown only in modes 1 and 12.
         if ((AppMode.currentMode == 1) || (AppMode.currentMode == 12))
         {
            findViewById(2131363412).setVisibility(View.VISIBLE);
         }

         calendarEdit = (CalendarEdit) findViewById(R.id.calendarEdit);
         calendarEdit.init(this);

         barcodeEdit = (ArbDbBarcodeEdit) findViewById(R.id.barcodeEdit);
         barcodeEdit.activity = this;
         // Request code 10 is the code onActivityResult checks when the scan result comes back.
         barcodeEdit.requestCode = 10;

         groupsEdit = (GroupsEdit) findViewById(R.id.groupsEdit);
         groupsEdit.setup(this, false);

         storesEdit = (StoresEdit) findViewById(R.id.storesEdit);
         storesEdit.setup(this);

         groupsEdit.setHint(getLang(R.string.Group));
         storesEdit.setHint(getLang(R.string.Stores));
         barcodeEdit.setHint(getLang(R.string.MaterialName));

         listView = (ListView) findViewById(R.id.listView);

         TextView nextMaterial = (TextView) findViewById(R.id.txtNextMaterial);

         // Mode 7 gives the next-material label a different caption and, further down, hides the
         // store picker; mode 13 hides the unit spinner.
         if (AppMode.currentMode == 7)
         {
            nextMaterial.setText(getLang(R.string.NextMaterial));
         }
         else
         {
            nextMaterial.setText(getLang(2131887332));
         }

         nextMaterial.setOnClickListener(new TextClickListener(5));
         nextMaterial.setOnLongClickListener(new AccLongClickListener(this, 1));

         unitySpinner = (UnitySpinner) findViewById(R.id.unitySpinner);
         unitySpinner.init(this);

         if (AppMode.currentMode == 13)
         {
            unitySpinner.setVisibility(View.GONE);
         }

         if (AppMode.currentMode == 7)
         {
            storesEdit.setVisibility(View.GONE);
         }

         barcodeEdit.setOnEditorActionListener(new AccEditorActionListener(this, 4));
         unitySpinner.setOnItemSelectedListener(new UnitySelectedListener());
         calendarEdit.addTextChangedListener(new TextChangedWatcher(0));

         groupsEdit.setOnSetGuid(new SetGuidListener(4));
         storesEdit.setOnSetGuid(new SetGuidListener(5));

         reloadData(-1);

         // Store rows are built after the loading thread has only been started; until this
         // finishes, findStoreRow sees a null array and returns null.
         loadStores();
      }
      catch (Exception ex)
      {
         ArbGlobal.addError("Acc800", ex);
      }
   }

   public final StoreRow findStoreRow(String storeGUID)
   {
      try
      {
         // A null storeRows array throws inside the loop and the catch logs it, so null comes back
         // both then and when no store matches.
         for (int i = 0; i < storeRows.length; i++)
         {
            if (storeRows[i].storeGUID.equals(storeGUID))
            {
               return storeRows[i];
            }
         }
      }
      catch (Exception ex)
      {
         ArbGlobal.addError("Acc768", ex);
      }

      return null;
   }

   public final SettingsBarParam createSettings()
   {
      // Any exception is logged and null is returned, so callers must handle a null result.
      SettingsBarParam settingsBarParam = null;

      try
      {
         GridSettings gridSettings = AccUtils.gridSettingsStore.get(Settings.materialsGridName);

         int sortColumn = gridSettings.sortColumn;
         int sortDirect = gridSettings.sortDirect;

         // Unit and calendar options are always off in the settings bar built here; only the sort
         // column and direction come from the saved grid settings.
         boolean showUnity = false;
         boolean showCalendar = false;

         settingsBarParam = new SettingsBarParam();
         settingsBarParam.showUnity = showUnity;
         settingsBarParam.sortColumn = sortColumn;
         settingsBarParam.sortDirect = sortDirect;
         settingsBarParam.showCalendar = showCalendar;

         // Building the settings also publishes currentGuid to AppMode as a side effect.
         AppMode.setCurrentGuid(this.currentGuid);

         settingsBarParam.scanHandler = scanHandler;
      }
      catch (Exception ex)
      {
         ArbGlobal.addError("Acc453", ex);
         return null;
      }

      return settingsBarParam;
   }

   public final void reloadData(int newMaterialPosition)
   {
      if (isLoading)
      {
         return;
      }

      // The manual inventory row is shown or hidden on every reload, so it follows the current
      // flag.
      if (AppFlags.isShowManualInventory)
      {
         findViewById(R.id.lay_manual).setVisibility(View.VISIBLE);
      }
      else
      {
         findViewById(R.id.lay_manual).setVisibility(View.GONE);
      }

      String groupGUID = groupsEdit.getReportGUID();
      String date = calendarEdit.getDate();
      String storeGUID = storesEdit.getReportGUID();

      // The indeterminate dialog is handed to the thread along with the filters;
      // newMaterialPosition is passed through unchanged, and onCreate passes -1.
      ProgressDialog progressDialog = ProgressDialog.show(this, "", getLang(
            R.string.Loading), true);

      LoadMaterialsThread model = new LoadMaterialsThread(this, groupGUID, storeGUID, date, newMaterialPosition, progressDialog);

      model.start();
   }

   /**
    * sign picks the direction: a negative sign adds to the store's in-bill using
    * AppFlags.patternsStoreIn, zero or positive adds to the out-bill using patternsStoreOut. The
    * quantity is the size of sign times newQty: sign -1 with newQty 5 gives 5 on the in-bill, and
    * sign 1 with newQty 3 gives 3 on the out-bill.
    */
   public final void addBalanceLine(double sign, ProgressListener materialInventory, int materialPosition, double newQty) throws Exception
   {
      String storeGUID = materialInventory.storeGUID;

      StoreRow storeRow = findStoreRow(storeGUID);
      // A store missing from storeRows, or an array not built yet, ends the call without saving
      // anything.
      if (storeRow == null)
         return;

      String currencyGUID = AppGlobals.currency.guid;

      ArbGlobal.addMes("setBalance:01");

      String billDate = calendarEdit.getDate();
      String billDateTime = calendarEdit.getDateTime();
      String notes = getLang(2131887332);

      ArbGlobal.addMes("setBalance:02");

      String sql = "";
      String patternsStoreGUID = "";

      if (sign < 0)
      {
         patternsStoreGUID = AppFlags.patternsStoreIn;
      }
      else
      {
         patternsStoreGUID = AppFlags.patternsStoreOut;
      }

      // Defaults used when no pattern row is found: no cash account, no price lookup (so the price
      // stays 0), no automatic entry, and stock control on.
      String cashAccountGUID = EMPTY_GUID;
      String dbRecordType = "PriceNull";
      boolean isAutoEntry = false;
      boolean isStockControl = true;

      ArbGlobal.addMes("setBalance:03");

      {
         sql = "";
         sql = sql + " select DefStoreGUID, DefCashAccGUID, DefBankAccGUID, IsAutoEntry, IsAutoWarehouses, IsNotPostWarehouses, DefPrice from " +
               "BillsPatterns  " + "where GUID = '" + patternsStoreGUID + "'";
      }
      ArbDbCursor cursor = null;
      try
      {
         cursor = AppGlobals.getDb().rawQuery(sql);
         cursor.moveToFirst();
         if (!cursor.isAfterLast())
         {
            cashAccountGUID = cursor.getGuid("DefCashAccGUID");
            isAutoEntry = cursor.getBool("IsAutoEntry");
            // Stock control needs warehouse automation on and warehouse posting not disabled.
            isStockControl = cursor.getBool("IsAutoWarehouses") && !cursor.getBool("IsNotPostWarehouses");

            int typePrice = cursor.getInt("DefPrice");
            // DefPrice indexes PriceTypes.columns; the column name it yields is spliced into the
            // price query below, and PriceNull skips that query.
            dbRecordType = PriceTypes.columns[typePrice];
         }

         // On success the cursor is closed here; the catch closes it only on failure, then
         // rethrows so the caller sees the original error.
         cursor.close();
      }
      catch (Throwable th)
      {
         if (cursor != null)
         {
            cursor.close();
         }
         throw th;
      }

      double salePrice = 0;

      if (!dbRecordType.equals("PriceNull"))
      {
         sql = "";
         sql = sql + " select ";
         sql = sql + dbRecordType;
         sql = sql + " as Price , " + "Materials.CurrencyGUID, Materials.CurrencyVal";
         sql = sql + " from Materials  where ";
         sql = sql + "Materials.GUID = '" + materialInventory.materialGUID + "' ";

         cursor = null;
         try
         {
            cursor = AppGlobals.getDb().rawQuery(sql);
            cursor.moveToFirst();
            if (!cursor.isAfterLast())
            {
               salePrice = cursor.getDouble("Price");
            }
         }
         finally
         {
            if (cursor != null)
            {
               cursor.close();
            }
         }
      }

      boolean isAdd = true;
      ArrayList<BillItem> items = null;
      if (sign < 0)
      {
         isAdd = false;
         BillItem material = new BillItem();
         material.materialGUID = materialInventory.materialGUID;
         material.price = salePrice;
         material.quantity = -1 * sign * newQty;
         material.position = materialPosition;
         material.unitQuantity = newQty;

         // Items accumulate on the StoreRow, so each call adds to the list left by earlier calls
         // for the same store and direction.
         storeRow.inItems.add(material);
      }
      else
      {
         isAdd = true;
         BillItem material = new BillItem();
         material.materialGUID = materialInventory.materialGUID;
         material.price = salePrice;
         material.quantity = sign * newQty;
         material.position = materialPosition;
         material.unitQuantity = newQty;

         storeRow.outItems.add(material);
      }

      ArbGlobal.addMes("setBalance:04");

      String billGUID;
      String userGUID;
      if (isAdd)
      {
         // The bill GUID and the item list come from the same StoreRow, so repeated adjustments
         // for one store and direction reuse that GUID and pass every item so far.
         billGUID = storeRow.outBillGUID;
         userGUID = AppGlobals.userGuid;
         items = storeRow.outItems;
      }
      else
      {
         billGUID = storeRow.inBillGUID;
         userGUID = AppGlobals.userGuid;
         items = storeRow.inItems;
      }

      double discVal = 0, discRatio = 0;
      double addVal = 0;
      double costsVal = 0;
      boolean isPrice = false;

      // Discount, addition and cost values are all zero, and the currency rate is 1.0 with the
      // app's current currency.
      AppMode.saveBill(this, billGUID, isAutoEntry, patternsStoreGUID, billDate,
            billDateTime, notes, 0, EMPTY_GUID, cashAccountGUID, storeGUID, discVal, discRatio, addVal,
            costsVal, costsVal, isPrice, userGUID, currencyGUID, 1.0,
            items, isStockControl);
   }

   /**
    * The selected material with its quantity at the date in currentGuid, in the store the list
    * counts; null when no material is selected. Reads the database, so it runs off the UI thread.
    */
   public final SelectedMaterial getSelectedMaterial()
   {
      ScanHandler handler = scanHandler;
      if (handler == null)
         return null;
      SelectedMaterial row = handler.getSelected();
      if (row == null)
         return null;

      SelectedMaterial material = new SelectedMaterial();
      material.guid = row.guid;
      material.code = row.code;
      material.name = row.name;
      material.position = row.position;

      ArrayList<String> args = new ArrayList<String>();
      args.add(row.guid);
      // The material GUID is bound as a parameter for the "?" placeholder instead of being spliced
      // into the text; qtySql gets the same list, and the list as it stands afterwards is what
      // rawQuery binds.
      ArbDbCursor cursor = AppGlobals.getDb().rawQuery("select " + LoadMaterialsThread.qtySql("?",
            handler.filterStoreGUID, currentGuid, args) + " as Qty", args.toArray(new String[0]));
      try
      {
         // If the query returns no row, qty keeps the value the new SelectedMaterial started with.
         if (cursor.moveToFirst())
         {
            material.qty = cursor.getDouble("Qty");
         }
      }
      finally
      {
         cursor.close();
      }
      return material;
   }

   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent intent)
   {
      super.onActivityResult(requestCode, resultCode, intent);

      // 10 matches barcodeEdit.requestCode set in onCreate; any other request code reaches only
      // the base handler.
      if (requestCode == 10)
      {
         try
         {
            if (resultCode == RESULT_OK)
            {
               String barcode = intent.getStringExtra("SCAN_RESULT");
               // The barcode is trimmed before it is shown and parsed. A parse that yields an
               // empty code starts no search, and errors such as a null scanHandler are logged
               // under Acc347.
               barcode = barcode.trim();

               barcodeEdit.setText(barcode);

               BarcodeResult resultBarcode = BarcodeParser.parse(barcode);

               if (!resultBarcode.code.equals(""))
               {
                  scanHandler.searchMaterial(resultBarcode.code);
               }
            }
            else if (resultCode == RESULT_CANCELED)
            {
               showMes(R.string.RearchMaterialCanceled);
            }
         }
         catch (Exception ex)
         {
            ArbGlobal.addError("Acc347", ex);
         }
      }
   }

   public final void loadStores()
   {
      ArbDbCursor cursor = null;

      String sql = "";
      sql += " select GUID from Stores ";

      try
      {
         cursor = AppGlobals.getDb().rawQuery(sql);

         int countRow = cursor.getCountRow();
         // The array is sized from the row count before iterating. Each row gets fresh GUIDs for
         // its in-bill and out-bill plus empty item lists, so every call to loadStores starts new
         // adjustment bills.
         storeRows = new StoreRow[countRow];

         int index = -1;
         cursor.moveToFirst();

         while (!cursor.isAfterLast())
         {
            index++;

            storeRows[index] = new StoreRow();
            storeRows[index].storeGUID = EMPTY_GUID;
            storeRows[index].storeGUID = cursor.getGuid("GUID");

            storeRows[index].inBillGUID = ArbSQLGlobal.newGuid();
            storeRows[index].inItems = new ArrayList<BillItem>();
            storeRows[index].inItems.clear();

            storeRows[index].outBillGUID = ArbSQLGlobal.newGuid();
            storeRows[index].outItems = new ArrayList<BillItem>();
            storeRows[index].outItems.clear();

            cursor.moveToNext();
         }
      }
      catch (Exception ex)
      {
         ArbGlobal.addError("Acc767", ex);
      }
      finally
      {
         // The cursor is closed whether or not building the rows failed; a failure is logged and
         // can leave storeRows partly filled.
         if (cursor != null)
         {
            cursor.close();
         }
      }
   }

}
