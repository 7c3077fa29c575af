/*
 * Fills a list of tables through the parent adapter and, when colorEnabled is set, tints each
 * table by its open bill. load gathers the loaded items' GUIDs into a quoted list and passes it to
 * colorBills. On SQLite2 it calls colorBills directly; otherwise it starts an ActionThread.
 * colorBills reads the tables' Pos bills that are not in the recycle bin, sets each matching
 * item's color, and posts a kind-0 TaskRunner to the UI thread to redraw.
 */
package app.tasks;

import acc.db.accapp.AccActivity;
import acc.db.accapp.SqlText;
import acc.db.accapp.RecordListAdapter;
import acc.db.accapp.AppFlags;
import acc.db.accapp.AppGlobals;
import acc.db.accapp.GuidUtils;

import android.app.Dialog;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

public final class BillColorizer extends RecordListAdapter {
   public boolean colorEnabled;

   @Override
   public final void load(AccActivity activity, Dialog dialog, ArbDbSQL sql, String table, boolean flag, String filter, String order, int position, boolean reload) {
      // The parent always gets a null activity, an empty filter and position -1, whatever the
      // caller passed.
      super.load(null, dialog, sql, table, flag, "", order, -1, reload);
      this.iconRes = 2131231383;
      if (this.colorEnabled) {
         try {
            String guids = "";

            // Items with GUIDs A and B give 'A', 'B' for the in clause; with no items, nothing is
            // queried.
            for (int index = 0; index < this.count; ++index) {
               if (guids.equals("")) {
                  guids = "'" + this.items[index].guid + "'";
               } else {
                  guids = guids + ", '" + this.items[index].guid + "'";
               }
            }

            if (guids.equals("")) {
               return;
            }

            if (AppGlobals.getDb().typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
               this.colorBills(guids);
            } else {
               (new ActionThread(this, guids, 0)).start();
            }
         } catch (Exception e) {
            ArbGlobal.addError("Acc237", e);
         }
      }
   }

   @Override
   public final void chooseListType() {
      this.listType = AppFlags.posTables;
   }

   // Colors each table by the state and type of its open bill.
   public final void colorBills(String guids) throws Exception {
      String query = SqlText.appendInt(2,
            SqlText.concat("select StateBill, TypeBill, TableGUID, Printer from Pos where TableGUID in (", guids,
                  ") and IsRecycleBin = 0 and StateBill < "));
      ArbDbCursor cursor = null;

      try {
         cursor = AppGlobals.getDb().rawQuery(query);
         cursor.moveToFirst();
         while (!cursor.isAfterLast()) {
            int state = cursor.getInt("StateBill");
            String guid = cursor.getGuid("TableGUID");
            int type = cursor.getInt("TypeBill");
            int printer = cursor.getInt("Printer");

            // Each item with the matching GUID is colored; when a table has several bill rows, the
            // last one read wins.
            for (int index = 0; index < this.count; ++index) {
               if (guid.equals(this.items[index].guid)) {
                  // State 0 picks a color by bill type 3 first, then by Printer above zero; state
                  // 1 has its own color; other states clear it.
                  if (state == 0) {
                     if (type == 3) {
                        this.items[index].color = -3430795;
                     } else if (printer > 0) {
                        this.items[index].color = -814592;
                     } else {
                        this.items[index].color = -1218694;
                     }
                  } else if (state == 1) {
                     this.items[index].color = -4730521;
                  } else {
                     this.items[index].color = COLOR_NONE;
                  }
               }
            }

            cursor.moveToNext();
         }
      } finally {
         if (cursor != null) {
            cursor.close();
         }
      }

      // Colors may be set off the UI thread, so the redraw is posted to it; if the query throws,
      // the redraw is skipped.
      GuidUtils.activity.runOnUiThread(new TaskRunner(this, 0));
   }
}
