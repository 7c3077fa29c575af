package acc.db.accapp;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbColorPickerDialog;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * The program's colours (AppFlags.colorGreen, colorBlue, colorLightGray, colorBlack), one row
 * each: a tap opens the colour picker for that row, and the picked colour is kept for the user.
 */
public class ColorPickerScreen extends AccActivity {
	/** The row whose colour the open picker sets. */
	public ColorRow target;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			loadColors();
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			int[] names = {R.string.color_green, R.string.color_blue, R.string.color_light_gray, R.string.color_black};
			for (int i = 0; i < names.length; i++) {
				layout.addView(new ColorRow(this, i, getLang(names[i])));
			}
			setContentView(layout);
		} catch (Exception e) {
			ArbGlobal.addError("Acc2709", e);
		}
	}

	/** The stored colours of the user; a colour never stored keeps its value. */
	public static void loadColors() {
		AppFlags.colorGreen = Settings.getInt(AppFlags.colorGreen, "colorGreen");
		AppFlags.colorBlue = Settings.getInt(AppFlags.colorBlue, "colorBlue");
		AppFlags.colorLightGray = Settings.getInt(AppFlags.colorLightGray, "colorLightGray");
		AppFlags.colorBlack = Settings.getInt(AppFlags.colorBlack, "colorBlack");
	}

	/** One colour: its name on a band of the colour. */
	public static final class ColorRow extends TextView implements View.OnClickListener {
		public final ColorPickerScreen screen;
		/** 0 green, 1 blue, 2 light gray, 3 black. */
		public final int index;

		public ColorRow(ColorPickerScreen screen, int index, String name) {
			super(screen);
			this.screen = screen;
			this.index = index;
			setText(name);
			setPadding(24, 24, 24, 24);
			setOnClickListener(this);
			show();
		}

		/** The colour as AppFlags keeps it: RGB without alpha. */
		public int getColor() {
			switch (index) {
			case 0:
				return AppFlags.colorGreen;
			case 1:
				return AppFlags.colorBlue;
			case 2:
				return AppFlags.colorLightGray;
			default:
				return AppFlags.colorBlack;
			}
		}

		/** Takes the picked colour (alpha dropped, as AppFlags keeps colours) and stores it. */
		public void applyColor(Integer color) {
			int rgb = color & 0xFFFFFF;
			switch (index) {
			case 0:
				AppFlags.colorGreen = rgb;
				Settings.setInt("colorGreen", rgb);
				break;
			case 1:
				AppFlags.colorBlue = rgb;
				Settings.setInt("colorBlue", rgb);
				break;
			case 2:
				AppFlags.colorLightGray = rgb;
				Settings.setInt("colorLightGray", rgb);
				break;
			default:
				AppFlags.colorBlack = rgb;
				Settings.setInt("colorBlack", rgb);
				break;
			}
			Settings.commitSettings();
			show();
		}

		@Override
		public void onClick(View view) {
			try {
				screen.target = this;
				new ArbColorPickerDialog(screen, 0xFF000000 | getColor(), new ColorPickListener(screen)).show();
			} catch (Exception e) {
				ArbGlobal.addError("Acc2710", e);
			}
		}

		private void show() {
			int argb = 0xFF000000 | getColor();
			setBackgroundColor(argb);
			// Dark bands get white text so the name stays readable.
			int r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
			setTextColor(r * 299 + g * 587 + b * 114 < 128000 ? Color.WHITE : Color.BLACK);
		}
	}
}
