/*
 * Drives the app through the Phone base class: start() opens it, tap() and waitFor() act on the
 * screen, and each test then checks the app's static state or pixels. The menu test follows one
 * tap from page 0 to page 1. The heap test changes a private static field of Nativ and restores it
 * before the test ends. The drawing test renders into its own bitmaps.
 */
package de.daltatra.kingdombuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.AndroidImage;
import de.nornelin.nativ.Nativ;

import java.lang.reflect.Field;

import org.junit.Test;

public class StartTest extends Phone {

	@Test
	public void opensOnTheMainMenuAndPlayLeadsToTheSeats() {
		start();
		assertEquals(0, MenuMaster.curPage);
		// the first of the four menu buttons, where page 0 draws it
		tap(720, 345);
		assertTrue(waitFor(() -> MenuMaster.curPage == 1, 10000));
	}

	/** A device with a heap under 80 MB loads each image at half its size. */
	@Test
	public void imagesLoadAtHalfSizeOnASmallHeap() throws Exception {
		start();
		Field heap = Nativ.class.getDeclaredField("availeableMemory");
		Field theUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		theUnsafe.setAccessible(true);
		sun.misc.Unsafe u = (sun.misc.Unsafe) theUnsafe.get(null);
		Object base = u.staticFieldBase(heap);
		long offset = u.staticFieldOffset(heap), real = u.getLong(base, offset);
		// 64L << 20 is 67,108,864 bytes (64 MB), below the 80 MB threshold; the value is written
		// straight into the static field's memory at the offset found above.
		u.putLong(base, offset, 64L << 20);
		try {
			AndroidImage img = (AndroidImage) Nativ.loadImage("wertung_bg1.jpg");
			assertNotNull(img);
			assertTrue(img.loRes);
		} finally {
			// Restoring the real heap size in finally keeps later image loads at full size even
			// when an assertion fails.
			u.putLong(base, offset, real);
		}
	}

	/** Right-aligned text ends at the right edge of its box; a colour filter keeps translucent pixels' alpha. */
	@Test
	public void rightAlignedTextAndColourFilteredTranslucentImage() {
		start();
		Bitmap b = Bitmap.createBitmap(300, 40, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Nativ.setColor(c, 0);
		Nativ.drawString(c, "Helvetica", 20, "Right", 0, 0, 200, 40, 2);
		int right = 0;
		// Each inked pixel overwrites right, so the scan ends with the rightmost inked column; the
		// box is 200 wide, so right-aligned ink should stop near x = 200.
		for (int x = 0; x < 300; x++)
			for (int y = 0; y < 40; y++)
				if (Color.alpha(b.getPixel(x, y)) > 0)
					right = x;
		assertTrue("ink ends at " + right, right > 190 && right < 205);

		Bitmap half = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// 0x80ffffff is white at half alpha; the filter to 0xff0000 should give 0x80ff0000, with
		// the colour replaced and the alpha 0x80 kept.
		half.eraseColor(0x80ffffff);
		Nativ.storeImage("half", new AndroidImage("half", half));
		AndroidImage red = (AndroidImage) Nativ.getColorfilteredImage("half", "halfRed", 0xff0000);
		assertEquals(0x80ff0000, red.bitmap.getPixel(1, 1));
	}
}
