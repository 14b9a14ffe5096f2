package de.daltatra.kingdombuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.view.View;

import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** Job 2, sound: the button's image toggles; off keeps the board silent, on plays the click and the board. */
public class SoundTest extends Phone {

	@Test
	public void soundButtonSilencesAndRestoresClickAndBoardSounds() {
		start();
		MediaPlayer click = Nativ.soundMap.get("click.wav");
		assertEquals(State.PREPARED, shadowOf(click).getState());
		int onImage = pixel(18, 734);
		tap(34, 734); // sound off; its own click sounds while it is still on
		assertEquals(1, MenuData.sound.toggle);
		assertNotEquals(onImage, pixel(18, 734));
		assertTrue(waitFor(() -> shadowOf(click).getState() != State.PREPARED, 5000));

		playKiFirstGame();
		assertTrue(waitFor(() -> !MenuMaster.board.game.getActivePlayer().isKI(), 60000));
		idle(3000); // the KI's last settlement lands
		assertEquals("", started());
		leaveGame();

		tap(34, 734); // sound on
		assertEquals(-1, MenuData.sound.toggle);
		assertEquals(onImage, pixel(18, 734));
		playKiFirstGame();
		assertTrue(waitFor(() -> started().length() > 0, 60000));
	}

	/** The board sounds come with the KI's moves: games are started until the KI has the first turn. */
	private void playKiFirstGame() {
		for (int i = 0; i < 20; i++) {
			tap(720, 345);
			assertTrue(waitFor(() -> MenuMaster.curPage == 1, 20000));
			tap(780, 695);
			assertTrue(waitFor(() -> MenuMaster.curPage == 6, 30000));
			if (MenuMaster.board.game.getActivePlayer().isKI())
				return;
			leaveGame();
		}
		fail("the KI never had the first turn");
	}

	private void leaveGame() {
		assertTrue(waitFor(() -> !MenuMaster.board.game.getActivePlayer().isKI(), 60000));
		command("back");
		tap(567, 418); // OK of the cancel dialog
		assertTrue(waitFor(() -> MenuMaster.curPage == 0, 20000));
	}

	/** The samples other than the click that have been started. */
	private String started() {
		StringBuilder sb = new StringBuilder();
		Nativ.soundMap.forEach((name, mp) -> {
			if (!name.equals("click.wav") && shadowOf(mp).getState() != State.PREPARED)
				sb.append(name).append(' ');
		});
		return sb.toString();
	}

	private int pixel(int x, int y) {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y);
	}

	/** Stopping a sample that failed to load (there is no sound/bg.mp3) crashes no thread. */
	@Test
	public void stoppingASampleThatNeverLoadedCrashesNothing() {
		Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		Nativ.stopSample("sound/bg.mp3");
		idle(500);
		Thread.setDefaultUncaughtExceptionHandler(before);
		assertNull(crash[0]);
	}
}
