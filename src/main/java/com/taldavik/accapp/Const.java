package com.taldavik.accapp;

/**
 * Labels of the coded columns, as string ids indexed by the stored code.
 */
public class Const {
    /** Pos.TypeBill: 0 internal, 1 external, 2 other, 3 delivery. */
    public static final int[] itemsTypeBill = {R.string.type_bill_internal, R.string.type_bill_external,
            R.string.type_bill_other, R.string.type_bill_delivery};
    /** Pos.PayType: 0 cash, 1 futures (credit), 2 bank, 3 card. */
    public static final int[] itemsPayment = {R.string.pay_cash, R.string.pay_futures, R.string.pay_bank,
            R.string.pay_card};
}
