/*
 * Runs the movements summary report. It first checks the account, currency, price and price-policy
 * selections, then collects the checked list items and reads the date range. On a server it builds
 * a call to the proMovementsSummaryReport procedure; otherwise it builds a local query of blank
 * rows. It then opens MovementsSummaryPreview with these values as extras. startReport binds and
 * initializes the selector views, and getLayoutId also sets the preference prefix that keys the
 * saved check states.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.CostEdit;
import acc.db.acclib.CurrencySpinner;
import acc.db.acclib.PricePolicySpinner;
import acc.db.acclib.PriceSpinner;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

public class MovementsSummaryReport extends BaseReport {
    public static final int ZERO_INDEX = 0;

    //Masters
    public AccountsEdit accountsEdit;
    public CostEdit costEdit;
    public CurrencySpinner currencySpinner;

    public PriceSpinner priceSpinner;
    public PricePolicySpinner pricePolicySpinner;
    public TextView previewLabel;

    @Override
    public final void runReport(boolean p_bPrview) {
        // Test if master is selected
        String m_AccountGUID = accountsEdit.getGUID();
        // A zero GUID from the account edit stops the report after a message. In that case the
        // base runReport is never called.
        if (m_AccountGUID.equals("00000000-0000-0000-0000-000000000000")) {
            showMes(2131887497);
            return;
        }
        super.runReport(p_bPrview);
        try {
            String m_CurrencyGUID = currencySpinner.getGUID();
            if (isCurrencyInvalid(m_CurrencyGUID))
                return;
            if (!priceSpinner.checkSelection())
                return;
            // The price policy is validated only when the first price entry, index 0, is selected.
            if (priceSpinner.getIndex() == ZERO_INDEX)
                if (!pricePolicySpinner.checkPolicySelection())
                    return;

            String m_MainWhere = buildQuotedGuidList();

            String fieldPrice = priceSpinner.getGUID();
            int indexCost = pricePolicySpinner.getIndex();
            boolean isCost = false;
            // "PriceNull" switches the preview to cost mode and is passed on unchanged. Any other
            // value is qualified with the table name, so "Retail" becomes "Materials.Retail".
            if (fieldPrice.equals("PriceNull")) {
                isCost = true;
            } else
                fieldPrice = "Materials." + fieldPrice;
            dateFrom = dateFromEdit.getDate();
            dateTo = dateToEdit.getDateEnd();

            String costGUID = costEdit.getReportGUID();
            saveHistory(null, accountsEdit, currencySpinner, costEdit);
            String m_SQL;
            if (useServer) {
                int priceSort = priceSpinner.getIndex();
                // The policies are numbered after the price entries. With 5 price entries and
                // policy index 2, priceSort is 5 + 2 = 7, while a nonzero price index passes
                // through unchanged.
                if (priceSort == ZERO_INDEX)
                    priceSort += priceSpinner.getCount() + pricePolicySpinner.getIndex();
                // The procedure takes its arguments by position. These are the dates, the preview
                // flag, the cost, currency and account GUIDs, the price sort, two zeros, the
                // last-price flag, ten language texts and finally the unquoted checked-GUID list,
                // so their order must match the procedure.
                m_SQL = "EXECUTE proMovementsSummaryReport '" +
                        dateFrom + "', '" +
                        dateTo + "' ";
                m_SQL += ", " + SqlLiteral.bool(p_bPrview);
                m_SQL += ", " + SqlLiteral.guid(costGUID);
                m_SQL += ", " + SqlLiteral.guid(m_CurrencyGUID);
                m_SQL += ", " + SqlLiteral.guid(m_AccountGUID);
                m_SQL += ", " + Integer.toString(priceSort);
                m_SQL += ", 0";
                m_SQL += ", 0";
                m_SQL += ", " + SqlLiteral.bool(AppFlags.isUsePriceLastCardReport);
                m_SQL += ", " + SqlLiteral.text(getLang(2131888240));
                m_SQL += ", " + SqlLiteral.text(getLang(2131888342));
                m_SQL += ", " + SqlLiteral.text(getLang(2131888242));
                m_SQL += ", " + SqlLiteral.text(getLang(2131888349));
                m_SQL += ", " + SqlLiteral.text(getLang(2131887932));
                m_SQL += ", " + SqlLiteral.text(getLang(2131887933));
                m_SQL += ", " + SqlLiteral.text(getLang(2131888065));
                m_SQL += ", " + SqlLiteral.text(getLang(2131888273));
                m_SQL += ", " + SqlLiteral.text(getLang(2131887930));
                m_SQL += ", " + SqlLiteral.text(getLang(2131888809));
                m_SQL += ", " + SqlLiteral.ofList(buildGuidList());

            } else {
                // The local query yields at most seven rows of blank names and zero amounts from
                // Options, using TOP on MSSQL and LIMIT otherwise. Its aliases match the columns
                // set up in setupColumns.
                final String m_SQL0 = (AppGlobals.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL) ? " select  Top 7 " : " select ";
                m_SQL = m_SQL0 + " '' as Name1, 0 as Amount1, '' as Name2, 0 as Amount2 from Options ";
                if (AppGlobals.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                    m_SQL += " LIMIT 7 ";
                }
            }
            reportTitle = getLang(2131887863);
            Intent ViewActivity = new Intent(this, MovementsSummaryPreview.class);
            ViewActivity.putExtra("isCost", isCost);
            ViewActivity.putExtra("indexCost", indexCost);
            ViewActivity.putExtra("fieldPrice", fieldPrice);
            ViewActivity.putExtra("costGUID", costGUID);
            ViewActivity.putExtra("accountGUID", m_AccountGUID);
            // The preview receives the quoted GUID list, while the server call receives the
            // unquoted one.
            ViewActivity.putExtra("patternsWhere", m_MainWhere);
            ViewActivity.putExtra("sql", m_SQL);
            showPreview(ViewActivity, p_bPrview);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc307", ex);
        }
    }

    @Override
    public final int getTitleId() {
        return 2131887863;
    }

    @Override
    public final int getLayoutId() {
        // Setting prefKeyPrefix here as a side effect gives the saved check states their key
        // prefix, so it must run before the check states are saved or restored.
        prefKeyPrefix = "movements_summary_report";
        return 2131558769;
    }

    @Override
    public final void setupColumns() {
        // These field names must match the Name1, Amount1, Name2 and Amount2 aliases produced by
        // the report query.
        addColumn(1.0, 2, 2131888007, "Name1");
        addAmountColumn(2131886267, "Amount1");
        addColumn(1.0, 2, 2131888007, "Name2");
        addAmountColumn(2131886267, "Amount2");
    }

    @Override
    public void startReport(View p_View) {
        super.startReport(p_View);
        accountsEdit = p_View.findViewById(R.id.AccountsEdit);
        accountsEdit.init(this);
        costEdit = p_View.findViewById(R.id.CostEdit);
        costEdit.init(this);
        currencySpinner = p_View.findViewById(R.id.CurrencySpinner);
        currencySpinner.init(this, false, false);

        // The currency text is shown only when currencies are enabled, and the cash-flow layout
        // only when cash flow is enabled and the server is used.
        if (Settings.isCurrencyEnabled()) {
            p_View.findViewById(R.id.FromCurrencyTxt).setVisibility(View.VISIBLE);
        }
        if ((Settings.showCashFlow) && (useServer)) {
            p_View.findViewById(R.id.CashFlowViewerLayout).setVisibility(View.VISIBLE);
        }
        previewLabel = p_View.findViewById(R.id.LabelTitle);

        // The price spinner starts on index 0 and the policy spinner on index 2, so the policy
        // check in runReport applies by default.
        priceSpinner = p_View.findViewById(R.id.PriceSpinner);
        priceSpinner.initPrice(this, true);
        priceSpinner.setSelection(ZERO_INDEX);
        priceSpinner.setOnItemSelectedListener(new SpinnerListener(this, 15));
        pricePolicySpinner = p_View.findViewById(R.id.PricePolicySpinner);
        pricePolicySpinner.initPricePolicy(this);
        pricePolicySpinner.setSelection(2);
        findViewById(R.id.MaterialsLayout).setVisibility(View.GONE);
        initReport("", true, true, false, false, true);
    }

}
