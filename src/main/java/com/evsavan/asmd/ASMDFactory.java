package com.evsavan.asmd;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Colours and images of the game. Style 0 is NIGHT and style 1 DAY; each has colours 0-12:
 * 0 board, 1 unpassed tile, 2 passed tile, 3 selected tile, 4 dark text, 5 header text,
 * 6 background, 7 light text, 8 reminder, 9 the translucent cover of a disabled board,
 * 10 settings text and icons, 11 rules text, 12 highlighted values.
 */
public class ASMDFactory {

	private static final int[][] sColors = {
		// NIGHT
		{ 0xFF2C3E50, 0xFF95A5A6, 0xFF2980B9, 0xFFF1C40F, 0xFF1B1B1B, 0xFFBDC3C7, 0xFF121212,
			0xFFFFFFFF, 0xFFE67E22, 0xC8000000, 0xFFECF0F1, 0xFFBDC3C7, 0xFFF1C40F },
		// DAY
		{ 0xFF776E65, 0xFFEEE4DA, 0xFFC0392B, 0xFFEDC22E, 0xFF3C3A32, 0xFFEEE4DA, 0xFFFAF8EF,
			0xFFFFFFFF, 0xFFC0392B, 0xC8FAF8EF, 0xFF3C3A32, 0xFF776E65, 0xFFC0392B },
	};

	public static int getColor(int style, int index) {
		return sColors[style][index];
	}

	public static void setColor(int style, int color, int index) {
		sColors[style][index] = color;
	}

	/**
	 * Decodes the image resource and scales it to width x height pixels.
	 */
	public static Bitmap getBitmap(Resources resources, int id, int width, int height) {
		Bitmap bitmap = BitmapFactory.decodeResource(resources, id);
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
