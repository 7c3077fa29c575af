/*
 * Builds an account ledger report. Setup code lays out the grid columns and wires the account,
 * cost and currency inputs and the checkboxes. runReport turns those inputs into SQL and hands it
 * to LedgerPreview through an Intent. When useServer is set, the SQL is one call to the
 * proLedgerReport stored procedure with positional arguments. Otherwise it is a local select over
 * posted items that are not in the recycle bin, plus a second query for the opening balance.
 * getTitleId stores the "type" extra in reportType, which runReport later reuses to pick the
 * preview title.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.CostEdit;
import acc.db.acclib.CurrencySpinner;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class LedgerReport extends BaseReport
{
   /**
    * Sentinel that every GUID input is compared against to mean nothing was selected; the local
    * SQL also uses it as the fallback for a missing contra account and for the pattern checks.
    */
   private static final String EMPTY_GUID = "00000000-0000-0000-0000-000000000000";

   /**
    * Set only by getTitleId from the "type" extra; 1 selects the alternate title in both
    * getTitleId and runReport, and any other value selects the default one.
    */
   public int reportType = 0;
   public AccountsEdit accountsEdit;
   public CostEdit costEdit;
   public CheckBox chkPreviousBalance;
   public CheckBox chkIncludeDate;
   public CurrencySpinner currencySpinner;

   @Override
   public final int getLayoutId()
   {
      // Assigned as a side effect of the layout lookup, so the base report's preference prefix is
      // in place as soon as the layout is requested.
      super.prefKeyPrefix = "report_ledger";

      return R.layout.report_ledger;
   }

   @Override
   public final int getTitleId()
   {
      // Only this title lookup reads reportType from the extras, so runReport depends on it having
      // run first.
      reportType = getExtrasInt("type");

      if (reportType == 1)
      {
         return 2131886712;
      }
      else
      {
         return 2131888310;
      }
   }

   @Override
   public final void setupColumns()
   {
   // Each column key matches an alias produced by the local select in runReport (Date, DateTime,
   // Notes and so on), so renaming a key here means renaming that alias too.
   addDateColumn(1.0);

   addColumn(1.0, 8, R.string.BillDate, "DateTime").visible = false;
   addColumn(2.0, 2, 2131887957, "Notes");

   addAmountColumn(2131887029, "Debit");

   addAmountColumn(2131886989, "Credit");

   // The local query fills this alias with a constant 0 instead of a stored value.
   addAmountColumn(2131886712, "Balance");

   addColumn(1.0, 2, R.string.BondNumber, "NumBonds");
   addColumn(1.0, 2, R.string.IdentifierReg, "NumRegester").visible = false;

   addColumn(1.0, 2, R.string.Type, "TypeName");

   addColumn(1.0, 2, R.string.AccCode, "AccCode");
   addColumn(1.5, 2, R.string.AccName, "AccName");

   // With cost tracking on, the cost column exists but starts hidden; runReport sends its
   // visibility to the server procedure, so showing it changes what the server is asked for.
   if (Settings.isCostEnabled())
   {
      addColumn(1.0, 2, R.string.Cost, "CostName").visible = false;
   }
   else
   {
      addHiddenColumn("CostName");
   }

   addHiddenColumn("BillNumber");
   addHiddenColumn("BillName");
   addHiddenColumn("BondNumber");
   addHiddenColumn("BondName");
   addHiddenColumn("EntryBondsGUID");
   addHiddenColumn("ContraAccGUID");
   // In local mode, runReport passes this column's visibility to the preview as isShowTaxNumber.
   addColumn(1.0, 2, R.string.Tax_Number_Buyer, "TaxNumberCust").visible = false;
   addHiddenColumn("CurrencyGUID");
   addHiddenColumn("CurrencyVal");
   }

   @Override
   public void startReport(View root)
   {
      super.startReport(root);

      accountsEdit = (AccountsEdit) root.findViewById(R.id.accountsEdit);
      accountsEdit.init(this);
      // Preselects the account kept in AppFlags.accountBox; setEndHistory may later replace it
      // with a saved account.
      accountsEdit.setGUID(AppFlags.accountBox);

      costEdit = (CostEdit) root.findViewById(R.id.costEdit);
      costEdit.init(this);

      chkPreviousBalance = (CheckBox) root.findViewById(R.id.chkPreviousBalance);
      chkIncludeDate = (CheckBox) root.findViewById(R.id.chkAccountsSecond);

      currencySpinner = (CurrencySpinner) root.findViewById(R.id.currencySpinner);
      currencySpinner.init(this, false, false);

      // The currency and cost input rows are made visible only when the matching feature is
      // enabled in Settings.
      if (Settings.isCurrencyEnabled())
      {
         root.findViewById(R.id.lay_currency).setVisibility(View.VISIBLE);
      }

      if (Settings.isCostEnabled())
      {
         root.findViewById(R.id.lay_cost).setVisibility(View.VISIBLE);
      }

      initReport("", true, true, false, false, true);
   }

   public void clickCancel(View v)
   {
      finish();
   }

   @Override
   public final void setEndHistory()
   {
      super.setEndHistory();

      // The first saved GUID wins, and the second is used only when the first is empty; when both
      // are empty, the account chosen in startReport stays.
      if (!firstHistoryGUID.equals(EMPTY_GUID))
      {
         accountsEdit.setGUID(firstHistoryGUID);
      }
      else
      {
         if (!secondHistoryGUID.equals(EMPTY_GUID))
         {
            accountsEdit.setGUID(secondHistoryGUID);
         }
      }
   }

   @Override
   public final void runReport(boolean customReport)
   {
      String accountsGUID = accountsEdit.getGUID();
      {
         // An account is mandatory: without one the run stops with a message before the base
         // runReport or saveHistory is called.
         if (accountsGUID.equals(EMPTY_GUID))
         {
            showMes(R.string.MustSelectAccount);
            return;
         }
      }
      super.runReport(customReport);

      try
      {
         String currencyGuid = currencySpinner.getGUID();

         // An invalid currency ends the run here, before the dates are read or history is saved.
         if (isCurrencyInvalid(currencyGuid))
         {
            return;
         }

         dateFrom = dateFromEdit.getDate();
         // The upper bound comes from getDateEnd rather than getDate, and the local query compares
         // it with <=.
         dateTo = dateToEdit.getDateEnd();

         String costGUID = costEdit.getReportGUID();

         String userGUID = userEdit.getGUID();

         String sql2 = "";
         String sql = "";
         boolean taxNumberCust = false;

         // History is saved before any SQL is built, so the selections are stored even if building
         // or previewing fails later.
         saveHistory(null, accountsEdit, currencySpinner, costEdit);

         if (useServer)
         {
            // Arguments are positional, so their order must match the procedure's parameter list;
            // the literal 0, 1 and -1 values hold fixed slots.
            sql = "EXECUTE proLedgerReport '" + dateFrom + "', '" + dateTo + "' ";

            sql = sql + ", " + SqlLiteral.guid(accountsGUID);
            sql = sql + ", " + SqlLiteral.guid(userGUID);
            sql = sql + ", 0";
            sql = sql + ", " + SqlLiteral.bool(chkPreviousBalance.isChecked());
            sql = sql + ", " + SqlLiteral.text(getLang(R.string.PreviousBalance));
            sql = sql + ", " + SqlLiteral.guid(costGUID);
            sql = sql + ", " + SqlLiteral.guid(currencyGuid);
            sql = sql + ", " + SqlLiteral.guid(EMPTY_GUID);
            sql = sql + ", " + "1";
            sql = sql + ", " + "1";
            sql = sql + ", " + "1";
            sql = sql + ", " + SqlLiteral.bool(customReport);
            sql = sql + ", " + "1";
            sql = sql + ", " + SqlLiteral.bool(chkIncludeDate.isChecked());

            // Sends whether the grid's cost column is visible, so the server call follows the
            // user's column setting.
            sql = sql + " ," + SqlLiteral.bool(getColumn("CostName").visible);

            sql = sql + ", " + SqlLiteral.text(getLogo());
            sql = sql + ", " + "0";
            sql = sql + " ," + "0";
            sql = sql + ", " + String.valueOf(-1);
            sql = sql + ", " + String.valueOf(-1);

            // Localized captions fill the procedure's caption slots in a fixed order.
            sql = sql + ", " + SqlLiteral.text(getLang(R.string.Date));
            sql = sql + ", " + SqlLiteral.text(getLang(2131887954));
            sql = sql + ", " + SqlLiteral.text(getLang(2131887491));
            sql = sql + ", " + SqlLiteral.text(getLang(2131887280));
            sql = sql + ", " + SqlLiteral.text(getLang(2131887401));
            sql = sql + ", " + "0";
            sql = sql + ", " + SqlLiteral.text(getLang(R.string.CustomerSupplierAccountLedger));
         }
         else
         {
            // Quoted, comma-separated pattern GUIDs placed inside SQL in (...) lists; when it is
            // empty, the pattern filter below is skipped.
            String billsPatternsGUIDs = buildQuotedGuidList();

            taxNumberCust = getColumn("TaxNumberCust").visible;

            // One name column is used for the contra account, cost and pattern names; customReport
            // switches it to the alternate name column.
            String account = AppGlobals.getNameField();
            if (customReport)
            {
               account = AppGlobals.getAltNameColumn();
            }

            // With this box checked, the start date moves to the account's reconciliation date.
            // sql2 below uses the same adjusted dateFrom, so the opening balance covers everything
            // before that start.
            if (chkIncludeDate.isChecked())
            {
               dateFrom = dateFromEdit.getDate();
               dateFrom = AccUtils.getReconciliationDate(dateFrom, accountsGUID);
            }

            // Contra account, cost, bill and bond data come from left joins. An item with no
            // contra account or document still appears, with blanks, zeros or the sentinel GUID in
            // those fields.
            sql = " select EntryBonds.Date as Date, EntryBonds.DateTime as DateTime, EntryBondsItems.Notes as Notes, EntryBondsItems.Debit as Debit, EntryBondsItems.Credit as Credit, 0 as Balance, EntryBonds.Number as NumBonds, Coalesce(Bills.NumberRegester, Coalesce(Bonds.NumberRegester, '')) as NumRegester, '' as TypeName,  Coalesce(ContraAcc.Code, '') as AccCode, Coalesce(ContraAcc." + account + ", '') as AccName,  Coalesce(Cost." + account + ", '') as CostName,  Coalesce(Bills.Number, 0) as BillNumber,  Coalesce(BillsPatterns." + account + ", '') as BillName,  Coalesce(Bonds.Number, 0) as BondNumber,  Coalesce(BondsPatterns." + account + ", '') as BondName,  EntryBonds.GUID as EntryBondsGUID, Coalesce(ContraAcc.GUID, '" + EMPTY_GUID + "') as ContraAccGUID, '' as TaxNumberCust, EntryBondsItems.CurrencyGUID, EntryBondsItems.CurrencyVal  from EntryBonds  inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID  inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID  left join Accounts as ContraAcc on ContraAcc.GUID = EntryBondsItems.ContraAccGUID  left join Cost on Cost.GUID = EntryBondsItems.CostGUID  left join Bills on EntryBonds.GUID = Bills.EntryGUID  left join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID  left join Bonds on EntryBonds.GUID = Bonds.EntryGUID  left join BondsPatterns on BondsPatterns.GUID = Bonds.BondsPatternsGUID ";

            sql += " where EntryBonds.Date >= '" + dateFrom + "' ";
            sql += " and EntryBonds.Date <= '" + dateTo + "' ";

            // Only posted entries outside the recycle bin count, and items whose Debit and Credit
            // are both zero are dropped; sql2 repeats these rules.
            sql += " and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) ";
            sql += " and ((EntryBondsItems.Debit <> 0) or (EntryBondsItems.Credit <> 0)) ";

            if (!accountsGUID.equals(EMPTY_GUID))
            {
               sql += " and EntryBondsItems.AccountGUID = '" + accountsGUID + "' ";
            }

            if (!userGUID.equals(EMPTY_GUID))
            {
               sql += " and EntryBonds.UserGUID = '" + userGUID + "' ";
            }

            if (!costGUID.equals(EMPTY_GUID))
            {
               // The chosen cost is expanded by AccUtils.getCostGUIDs, and its result is placed
               // directly inside the in (...) list.
               sql += " and (EntryBondsItems.CostGUID in (" + AccUtils.getCostGUIDs(costGUID, true) + "))";
            }

            boolean isBillsPatternsAll = false;
            // Selecting the sentinel pattern also admits entries tied to neither a bill nor a
            // bond.
            if (billsPatternsGUIDs.contains(EMPTY_GUID))
            {
               isBillsPatternsAll = true;
            }

            if (!billsPatternsGUIDs.equals(""))
            {
               // Because and binds tighter than or, an item passes if the all flag is set and it
               // has no bill or bond, or if its bill or bond pattern is in the list. For example,
               // with list 'A','B' and no sentinel, only items whose bill or bond pattern is A or
               // B remain.
               sql = sql + " and (" + ArbConvert.BoolToSql(isBillsPatternsAll) + " = 1 and (Coalesce(Bonds.EntryGUID, '" + EMPTY_GUID + "') = '" + EMPTY_GUID + "' and Coalesce(Bills.EntryGUID, '" + EMPTY_GUID + "') = '" + EMPTY_GUID + "') or BillsPatternsGUID in (" + billsPatternsGUIDs + ") or BondsPatternsGUID in (" + billsPatternsGUIDs + ") )";
            }

            // Items are ordered by date, time, entry number and item number so they come out in
            // posting order.
            sql = sql + " order by EntryBondsItems.Date, EntryBondsItems.DateTime, EntryBonds.Number, EntryBondsItems.Number  ";

            // sql2 is built only in local mode, as a single Debit minus Credit sum for the account
            // before dateFrom; Coalesce turns an empty set into 0. On the server path it stays
            // empty.
            if (!accountsGUID.equals(EMPTY_GUID))
            {
               sql2 = "select Coalesce(sum(EntryBondsItems.Debit - EntryBondsItems.Credit), 0) as Balance from EntryBonds  inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID  where EntryBonds.Date < '" + dateFrom + "' and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) and ((EntryBondsItems.Debit <> 0) or (EntryBondsItems.Credit <> 0))  ";

               sql2 += " and EntryBondsItems.AccountGUID = '" + accountsGUID + "' ";

               if (!userGUID.equals(EMPTY_GUID))
               {
                  sql2 += " and EntryBonds.UserGUID = '" + userGUID + "' ";
               }

               if (!costGUID.equals(EMPTY_GUID))
               {
                  // This matches the chosen cost and its direct child costs only.
                  sql2 += " and (EntryBondsItems.CostGUID = '" + costGUID + "' or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" + costGUID + "'))";
               }
            }
         }

         // Same reportType test as in getTitleId, but with a different resource for the non-type-1
         // title.
         if (reportType == 1)
         {
            reportTitle = getLang(2131886712);
         }
         else
         {
            reportTitle = getLang(2131887378);
         }

         Intent intent = new Intent(this, LedgerPreview.class);

         intent.putExtra("sql", sql);
         intent.putExtra("sql2", sql2);

         // The selected account is passed to the preview as ReconciliationGUID.
         intent.putExtra("ReconciliationGUID", accountsGUID);
         intent.putExtra("CurrencyGUID", currencyGuid);
         intent.putExtra("isPreviousBalance", chkPreviousBalance.isChecked());
         intent.putExtra("isShowTaxNumber", taxNumberCust);

         showPreview(intent, customReport);
      }
      catch (Exception ex)
      {
         // Any failure while building the SQL or launching the preview is logged under Acc239
         // instead of reaching the caller.
         ArbGlobal.addError("Acc239", ex);
      }
   }

}
