// Stand-in for the maker's framework class com.dalvevex.arbdatabase.ArbDbFormat (no arb.mhm twin):
// number and date text for printing. Decimal places, grouping and rounding follow the program's
// Settings, so a print shows what the screens show.
package com.dalvevex.arbdatabase;

import acc.db.accapp.Settings;

import arb.mhm.arbstandard.ArbConvert;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ArbDbFormat {

    /** Quantity without trailing zeros: 2.50 prints "2.5", 3.00 prints "3". */
    public static String qty(double value) {
        return number(value, Settings.decimalNumberQty, false);
    }

    /** Amount without trailing zeros, e.g. a tax ratio of 15 prints "15". */
    public static String price(double value) {
        return number(value, Settings.decimalNumberPrice, false);
    }

    /** With isFull every decimal place is shown: 10 prints "10.00". */
    public static String price(double value, boolean isFull) {
        return number(value, Settings.decimalNumberPrice, isFull);
    }

    /** Re-formats an amount that is already text; unreadable text is 0. */
    public static String price(String value) {
        return price(ArbConvert.StrToDouble(value));
    }

    /** The amount due, rounded to Settings.roundPrint (e.g. 0.05) when that is set. */
    public static String pricePrint(double value) {
        if (Settings.roundPrint > 0)
            value = Math.round(value / Settings.roundPrint) * Settings.roundPrint;
        return number(value, Settings.decimalNumberPrice, true);
    }

    /** The date part of a stored date or date-time ("yyyy-MM-dd HH:mm:ss" gives "yyyy-MM-dd"). */
    public static String date(String value) {
        if (value == null) return "";
        String s = value.trim().replace('T', ' ');
        int i = s.indexOf(' ');
        return i < 0 ? s : s.substring(0, i);
    }

    /** Hours and minutes of a stored date-time ("yyyy-MM-dd HH:mm:ss" gives "HH:mm"). */
    public static String time(String value) {
        if (value == null) return "";
        String s = value.trim().replace('T', ' ');
        int i = s.indexOf(' ');
        if (i >= 0) s = s.substring(i + 1);
        else if (s.indexOf(':') < 0) return "";
        return s.length() > 5 ? s.substring(0, 5) : s;
    }

    /** ISO 8601 as the e-invoice QR wants it: "yyyy-MM-ddTHH:mm:ss". */
    public static String dateSa(String value) {
        String d = date(value);
        String t = "00:00:00";
        if (value != null) {
            String s = value.trim().replace('T', ' ');
            int i = s.indexOf(' ');
            if (i >= 0) t = s.substring(i + 1).trim();
            if (t.length() == 5) t += ":00";
            if (t.length() > 8) t = t.substring(0, 8);
        }
        return d + "T" + t;
    }

    private static String number(double value, int decimals, boolean isFull) {
        if (decimals < 0) decimals = 0;
        BigDecimal v = new BigDecimal(Double.toString(value)).setScale(decimals, RoundingMode.HALF_UP);
        StringBuilder pattern = new StringBuilder(Settings.isThousandsCommas ? "#,##0" : "0");
        if (decimals > 0) {
            pattern.append('.');
            for (int i = 0; i < decimals; i++) pattern.append(isFull ? '0' : '#');
        }
        String s = new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(Locale.US)).format(v);
        return s.equals("-0") ? "0" : s;
    }

}
