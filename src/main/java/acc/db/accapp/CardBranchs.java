/*
 * Builds a branch card in code and fills it from a worker. onCreate lays out a name text and four
 * image views, then starts BackgroundThread 21, which runs loadBranch. loadBranch reads the branch
 * row, decodes each picture through readImage into the bitmap fields, and posts the name and then
 * TaskRunner 25 to the UI thread. The four apply methods each pass one bitmap to show.
 */
package acc.db.accapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tasks.TaskRunner;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * The card of a branch (extra "GUID", else the first branch): its name and its four pictures, the
 * screen picture (ScreenGUID) and three photos (Photo00GUID to Photo02GUID), read on a worker and
 * shown by TaskRunner 25. A picture the branch lacks is shown empty.
 */
public class CardBranchs extends AccActivity {
    /**
     * Replaced in loadBranch by the GUID of the row actually read, so after the fallback query it
     * holds the first branch's GUID.
     */
    public String branchGuid;
    public TextView nameText;
    public ImageView screenImage;
    public ImageView photo0Image;
    public ImageView photo1Image;
    public ImageView photo2Image;
    /**
     * The four bitmaps are written on the worker before anything is posted to the UI thread; each
     * stays null when its picture is absent or cannot be decoded.
     */
    public Bitmap screenBitmap;
    public Bitmap photo0Bitmap;
    public Bitmap photo1Bitmap;
    public Bitmap photo2Bitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            branchGuid = getExtrasGUID("GUID");
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            nameText = new TextView(this);
            root.addView(nameText);
            screenImage = new ImageView(this);
            root.addView(screenImage);
            // This inner layout keeps LinearLayout's horizontal default, so the three photos sit
            // side by side under the screen picture.
            LinearLayout photos = new LinearLayout(this);
            photo0Image = new ImageView(this);
            photo1Image = new ImageView(this);
            photo2Image = new ImageView(this);
            photos.addView(photo0Image);
            photos.addView(photo1Image);
            photos.addView(photo2Image);
            root.addView(photos);
            setContentView(root);
            new BackgroundThread(this, 21).start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc3126", e);
        }
    }

    /** On the worker (BackgroundThread 21). */
    void loadBranch() {
        try {
            // When branchGuid equals the all-zero GUID, the query takes the branch with the lowest
            // Number; otherwise it filters by GUID. The argument array is passed only when the
            // text holds a placeholder.
            String where = branchGuid.equals("00000000-0000-0000-0000-000000000000") ? " order by Number limit 1 "
                    : " where GUID = ?";
            ArbDbCursor cursor = AppGlobals.getDb().rawQuery(" select GUID, " + AppGlobals.getNameField()
                    + " as Name, ScreenGUID, Photo00GUID, Photo01GUID, Photo02GUID from Branchs " + where,
                    where.contains("?") ? new String[]{branchGuid} : new String[0]);
            // Declared final before the try so it can be set inside it and passed to the runnable
            // after the cursor is closed.
            final String name;
            try {
                if (!cursor.moveToFirst()) {
                    // With no branch row nothing is posted, so the card keeps an empty name and
                    // empty pictures.
                    return;
                }
                branchGuid = cursor.getGuid("GUID");
                name = cursor.getStr("Name");
                screenBitmap = readImage(cursor.getGuid("ScreenGUID"));
                photo0Bitmap = readImage(cursor.getGuid("Photo00GUID"));
                photo1Bitmap = readImage(cursor.getGuid("Photo01GUID"));
                photo2Bitmap = readImage(cursor.getGuid("Photo02GUID"));
            } finally {
                cursor.close();
            }
            // The name is posted first and TaskRunner 25 second; posts from the worker run in that
            // order.
            runOnUiThread(new PayloadRunnable(this, name, 3));
            runOnUiThread(new TaskRunner(this, 25));
        } catch (Exception e) {
            ArbGlobal.addError("Acc3127", e);
        }
    }

    /** The picture of an Images row (Base64), or null. */
    static Bitmap readImage(String imageGuid) {
        // A GUID equal to the all-zero value returns null without querying Images.
        if (imageGuid.equals("00000000-0000-0000-0000-000000000000")) {
            return null;
        }
        ArbDbCursor cursor = AppGlobals.getDb().rawQuery(" select Data from Images where GUID = ?", imageGuid);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Base64.decode throws IllegalArgumentException on malformed text, which is caught
            // below. decodeByteArray returns null for bytes that are not an image, so both cases
            // give null.
            byte[] data = Base64.decode(cursor.getStr("Data"), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IllegalArgumentException e) {
            return null;
        } finally {
            cursor.close();
        }
    }

    /** setImageBitmap(null) would still leave a drawable, so a missing picture clears the view. */
    static void show(ImageView view, Bitmap value) {
        if (value == null) {
            view.setImageDrawable(null);
        } else {
            view.setImageBitmap(value);
        }
    }

    public void applyScreenBitmap(Bitmap value) {
        show(screenImage, value);
    }

    public void applyPhoto0Bitmap(Bitmap value) {
        show(photo0Image, value);
    }

    public void applyPhoto1Bitmap(Bitmap value) {
        show(photo1Image, value);
    }

    public void applyPhoto2Bitmap(Bitmap value) {
        show(photo2Image, value);
    }
}
