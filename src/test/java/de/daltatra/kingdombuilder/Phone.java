package de.daltatra.kingdombuilder;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import de.nornelin.menu.MenuMaster;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The phone that MainActivity runs on: Robolectric starts it at 1024x768 landscape with real
 * drawing, and each line of standard input becomes what a user does on the screen:
 * tap X Y, drag X1 Y1 X2 Y2, type TEXT, enter, back, wait MS, shot FILE.png, recreate,
 * rotate, quit. The main looper runs between them, and after each line the page that MenuMaster
 * shows is printed. Tests extend it and give it the same lines.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

	public static void main(String[] args) {
		if (System.getProperty("phone.data") == null)
			System.setProperty("phone.data", "target/phone-data");
		Result result = JUnitCore.runClasses(Console.class);
		for (Failure f : result.getFailures())
			System.err.println(f.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;
	private long downTime;

	/** The user at the console: one command a line from standard input. */
	public static class Console extends Phone {
		@Test
		public void run() throws IOException {
			start();
			System.out.println("page " + MenuMaster.curPage);
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			String line;
			while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
				if (line.trim().isEmpty() || line.startsWith("#"))
					continue;
				command(line);
				System.out.println("page " + MenuMaster.curPage);
			}
			controller.pause().stop().destroy();
			keep(true);
		}
	}

	/** Starts the app as the launcher does; the device plays any sound it is given. */
	public void start() {
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(50, 0));
		keep(false);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle(1500);
	}

	/**
	 * The phone's flash: the app's files dir is copied from the kept folder (property phone.data;
	 * main's default target/phone-data) at start and back into it after each command and at quit.
	 * Without the property (tests) each run starts with empty storage.
	 */
	public void keep(boolean save) {
		if (System.getProperty("phone.data") == null)
			return;
		File kept = new File(System.getProperty("phone.data"));
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		File from = save ? files : kept, to = save ? kept : files;
		to.mkdirs();
		File[] list = from.listFiles();
		try {
			for (int i = 0; list != null && i < list.length; i++)
				if (list[i].isFile())
					Files.copy(list[i].toPath(), new File(to, list[i].getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			System.out.println("keep failed: " + e);
		}
	}

	/** Runs one line of the phone's language. */
	public void command(String line) {
		String[] w = line.trim().split("\\s+", 2);
		String[] a = w.length > 1 ? w[1].split("\\s+") : new String[0];
		switch (w[0]) {
		case "tap":
			tap(Integer.parseInt(a[0]), Integer.parseInt(a[1]));
			break;
		case "drag":
			drag(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
			break;
		case "type":
			type(w.length > 1 ? w[1] : "");
			break;
		case "enter":
			InputConnection ic = inputConnection();
			if (ic != null)
				ic.performEditorAction(EditorInfo.IME_ACTION_DONE);
			idle(300);
			break;
		case "back":
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			idle(300);
			break;
		case "wait":
			idle(Integer.parseInt(a[0]));
			break;
		case "shot":
			shot(a[0]);
			break;
		case "recreate":
			controller.recreate();
			activity = controller.get();
			idle(1500);
			break;
		case "rotate":
			boolean land = RuntimeEnvironment.getApplication().getResources().getConfiguration().orientation == 2;
			RuntimeEnvironment.setQualifiers(land ? "w768dp-h1024dp-port" : "w1024dp-h768dp-land");
			controller.configurationChange();
			idle(500);
			break;
		default:
			System.out.println("unknown: " + line);
		}
		keep(true);
	}

	/** Runs the main looper for ms of real time, while the app's own threads go on. */
	public void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
		} while (System.currentTimeMillis() < end);
	}

	/** Runs the looper until the condition holds, at most ms of real time; true when it holds. */
	public boolean waitFor(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			idle(50);
		}
		return true;
	}

	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		idle(100);
		touch(MotionEvent.ACTION_UP, x, y);
		idle(400);
	}

	public void drag(int x1, int y1, int x2, int y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 10; i++) {
			idle(20);
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		idle(400);
	}

	private void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN)
			downTime = now;
		MotionEvent ev = MotionEvent.obtain(downTime, now, action, x, y, 0);
		activity.getWindow().getDecorView().dispatchTouchEvent(ev);
		ev.recycle();
	}

	/** The keyboard's connection to the focused text field, or null. */
	private InputConnection inputConnection() {
		View focus = activity.getWindow().getCurrentFocus();
		return focus == null ? null : focus.onCreateInputConnection(new EditorInfo());
	}

	public void type(String text) {
		InputConnection ic = inputConnection();
		if (ic == null)
			System.out.println("no text field has the focus");
		else
			ic.commitText(text, 1);
		idle(300);
	}

	public void shot(String file) {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			System.out.println("shot failed: " + e);
		}
	}
}
