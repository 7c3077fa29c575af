package com.taldavik.accapp;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.dalvevex.arbdatabase.ArbDbClass;

import java.util.Locale;

/**
 * The page of a paper print and the text drawing on it. A page is a receipt roll (80 mm, or 58 mm
 * when previewSize is 1) or an A4 sheet; every size comes from the text size that setBigSize picks.
 * Cells are centred and shrink their text to fit; left and right text starts a quarter of the text
 * size from the edge.
 */
public class GeneralPrint {
    // Printable dots across: 80 mm and 58 mm rolls at 203 dpi, A4 at 150 dpi.
    private static final int WIDTH_ROLL_80 = 576;
    private static final int WIDTH_ROLL_58 = 384;
    private static final int WIDTH_A4 = 1240;

    public boolean isBold;
    /** 0: 80 mm roll, 1: 58 mm roll. */
    public int previewSize;
    public boolean isLatinName;
    public int footerPrint;
    public boolean isPos;
    public boolean isPrintUnityBill;
    public ArbDbClass.StyleType styleType = ArbDbClass.StyleType.Normal;
    public boolean isPrintBillA4;
    public int pageWidth;
    public int pageHeight;
    public int pageRowHeight;
    /** Blank rows left under the print, set by setBigSize. */
    public int space;
    public BranchInfo branchInfo = new BranchInfo();

    private float textSize;

    /** The printer text of the branch; when not empty it replaces Setting.printerInformation. */
    public static class BranchInfo {
        public String PrintInfo = "";
    }

    public GeneralPrint() {
        Setting.reloadPrintSettings();
        setBigSize(0, 0, false);
    }

    /**
     * space: blank rows under the print; sizeBig: each step makes the text a quarter bigger;
     * isHeightBig: wider spacing between rows. The page width follows previewSize and
     * isPrintBillA4, so set those first.
     */
    public void setBigSize(int space, int sizeBig, boolean isHeightBig) {
        this.space = Math.max(space, 0);
        if (isPrintBillA4) {
            pageWidth = WIDTH_A4;
            textSize = pageWidth / 48f;
        } else {
            pageWidth = previewSize == 1 ? WIDTH_ROLL_58 : WIDTH_ROLL_80;
            textSize = pageWidth / 24f;
        }
        textSize *= 1 + 0.25f * Math.max(sizeBig, 0);
        pageRowHeight = Math.round(textSize * (isHeightBig ? 1.8f : 1.4f));
    }

    /**
     * Room for a heading, `rows` detail rows of up to five lines each, the totals and footer, and
     * the blank space. The print is cropped to what was drawn afterwards.
     */
    public void setPageHeight(int rows) {
        pageHeight = pageRowHeight * (Math.max(rows, 1) * 5 + 40 + space);
    }

    public String getFieldName() {
        return isLatinName ? "LatinName" : "Name";
    }

    public String getFieldLatinName() {
        return isLatinName ? "Name" : "LatinName";
    }

    /** The label in the print language: English for a Latin print, else the user's language. */
    public String getLangName(int resId) {
        Context context = Global.activity;
        if (!isLatinName || context == null) return Global.getLangText(resId);
        Configuration conf = new Configuration(context.getResources().getConfiguration());
        conf.setLocale(Locale.ENGLISH);
        return context.createConfigurationContext(conf).getResources().getString(resId);
    }

    /** A Latin print is always left to right. */
    public boolean isUseRightLang() {
        return !isLatinName && Setting.isUseRightLang;
    }

    public int getPageRowHeightBig() {
        return pageRowHeight * 2;
    }

    public int getPageRowHeightLatin() {
        return pageRowHeight * 2;
    }

    public int getHeightTextInfo() {
        return pageRowHeight;
    }

    public String getCompanyName() {
        return Setting.companyName;
    }

    public int drawLineWidth(Canvas c, int top, int width) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(2);
        int y = top + pageRowHeight / 4;
        c.drawLine(0, y, width, y, paint);
        return top + pageRowHeight / 2;
    }

    /** Leaves `space` blank rows; never past the bottom of the page. */
    public int drawSpace(Canvas c, int top, int space) {
        return Math.min(top + Math.max(space, 0) * pageRowHeight, c.getHeight());
    }

    /** "title: value", the title in bold on the reading side. */
    public void rectTitleBill(Canvas c, Rect rect, String title, String value) {
        int w = rect.width() * 2 / 5;
        if (isUseRightLang()) {
            drawText(c, new Rect(rect.right - w, rect.top, rect.right, rect.bottom), title + ":", Paint.Align.RIGHT, true, 1, true, false);
            drawText(c, new Rect(rect.left, rect.top, rect.right - w, rect.bottom), value, Paint.Align.RIGHT, false, 1, true, false);
        } else {
            drawText(c, new Rect(rect.left, rect.top, rect.left + w, rect.bottom), title + ":", Paint.Align.LEFT, true, 1, true, false);
            drawText(c, new Rect(rect.left + w, rect.top, rect.right, rect.bottom), value, Paint.Align.LEFT, false, 1, true, false);
        }
    }

    public void rectTextCenter(Canvas c, Rect rect, String text, ArbDbClass.TitleStyle titleStyle, boolean bold) {
        rectTextCenter(c, rect, text, titleStyle, bold, 1, false, false);
    }

    public void rectTextCenter(Canvas c, Rect rect, String text, ArbDbClass.TitleStyle titleStyle, boolean bold, boolean border) {
        rectTextCenter(c, rect, text, titleStyle, bold, 1, border, false);
    }

    public void rectTextCenter(Canvas c, Rect rect, String text, ArbDbClass.TitleStyle titleStyle, boolean bold, float scale) {
        rectTextCenter(c, rect, text, titleStyle, bold, scale, false, false);
    }

    public void rectTextCenter(Canvas c, Rect rect, String text, ArbDbClass.TitleStyle titleStyle, boolean bold, boolean border, boolean grey) {
        rectTextCenter(c, rect, text, titleStyle, bold, 1, border, grey);
    }

    /** A Grey title style shades the cell; grey draws the text in grey; border frames the cell. */
    public void rectTextCenter(Canvas c, Rect rect, String text, ArbDbClass.TitleStyle titleStyle, boolean bold, float scale, boolean border, boolean grey) {
        if (titleStyle == ArbDbClass.TitleStyle.Grey) {
            Paint fill = new Paint();
            fill.setColor(0xFFDDDDDD);
            c.drawRect(rect, fill);
        }
        drawText(c, rect, text, Paint.Align.CENTER, bold, scale, true, grey);
        if (border) {
            Paint frame = new Paint();
            frame.setColor(Color.BLACK);
            frame.setStyle(Paint.Style.STROKE);
            frame.setStrokeWidth(1);
            c.drawRect(rect, frame);
        }
    }

    public void rectTextLeft(Canvas c, Rect rect, String text, boolean bold) {
        drawText(c, rect, text, Paint.Align.LEFT, bold, 1, true, false);
    }

    /** fit: shrink the text to the width of the rect rather than cut it off. */
    public void rectTextLeft(Canvas c, Rect rect, String text, boolean bold, boolean fit) {
        drawText(c, rect, text, Paint.Align.LEFT, bold, 1, fit, false);
    }

    public void rectTextLeft(Canvas c, Rect rect, String text, boolean bold, float scale) {
        drawText(c, rect, text, Paint.Align.LEFT, bold, scale, true, false);
    }

    public void rectTextLeft(Canvas c, Rect rect, String text, boolean bold, boolean fit, boolean grey, double scale) {
        drawText(c, rect, text, Paint.Align.LEFT, bold, (float) scale, fit, grey);
    }

    public void rectTextRight(Canvas c, Rect rect, String text, boolean bold) {
        drawText(c, rect, text, Paint.Align.RIGHT, bold, 1, true, false);
    }

    public void rectTextRight(Canvas c, Rect rect, String text, boolean bold, boolean fit) {
        drawText(c, rect, text, Paint.Align.RIGHT, bold, 1, fit, false);
    }

    public void rectTextRight(Canvas c, Rect rect, String text, boolean bold, float scale) {
        drawText(c, rect, text, Paint.Align.RIGHT, bold, scale, true, false);
    }

    public void rectTextRight(Canvas c, Rect rect, String text, boolean bold, boolean fit, boolean grey, double scale) {
        drawText(c, rect, text, Paint.Align.RIGHT, bold, (float) scale, fit, grey);
    }

    private void drawText(Canvas c, Rect rect, String text, Paint.Align align, boolean bold, float scale, boolean fit, boolean grey) {
        if (text == null || text.equals("") || rect.width() <= 0 || rect.height() <= 0) return;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(grey ? Color.GRAY : Color.BLACK);
        paint.setTypeface((bold || isBold) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        paint.setTextSize(textSize * scale);
        float pad = align == Paint.Align.CENTER ? textSize / 8 : textSize / 4;
        float room = rect.width() - 2 * pad;
        float width = paint.measureText(text);
        if (fit && room > 0 && width > room) {
            paint.setTextSize(paint.getTextSize() * room / width);
            width = paint.measureText(text);
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        float y = rect.exactCenterY() - (fm.ascent + fm.descent) / 2;
        float x;
        if (align == Paint.Align.LEFT)
            x = rect.left + pad;
        else if (align == Paint.Align.RIGHT)
            x = rect.right - pad - width;
        else
            x = rect.exactCenterX() - width / 2;
        c.save();
        c.clipRect(rect);
        c.drawText(text, x, y, paint);
        c.restore();
    }
}
