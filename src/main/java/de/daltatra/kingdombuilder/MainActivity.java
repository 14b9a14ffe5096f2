/*
 * Runs the game's single Android screen: it fills the static fields of Nativ, builds the menus
 * through MenuMaster, and adds Nativ.base to the frame layout. Touches on Nativ.base are
 * hit-tested down the view tree, and each pointer is then routed to the JavaView peer it landed
 * on, in that view's own coordinates. A saved page-6 game is rebuilt from the Bundle. Lifecycle
 * calls stop and start menuMaster, end running animators and pause or resume sounds. Layout and
 * focus changes report the visible window frame and the focused edit field's on-screen box to
 * MenuMaster.
 */
package de.daltatra.kingdombuilder;

import android.animation.Animator;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import de.nornelin.game.KingdomBuilderBoard;
import de.nornelin.game.KingdomBuilderGame;
import de.nornelin.game.KingdomBuilderGameListener;
import de.nornelin.game.KingdomBuilderTutorialBoard;
import de.nornelin.game.Player;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.AEditText;
import de.nornelin.nativ.AOnEditorActionListener;
import de.nornelin.nativ.AView;
import de.nornelin.nativ.BSWConnection;
import de.nornelin.nativ.IAView;
import de.nornelin.nativ.Nativ;

import java.util.HashMap;

import unnamed.ActivityInit;

public class MainActivity extends Activity implements View.OnTouchListener {

	/**
	 * One touch target: the AView hit, the matrix mapping root coordinates into it, and the last
	 * local position sent. The no-argument form marks a hit that must not be dispatched, so
	 * callers check handleEvent before using the other fields.
	 */
	public class Hit {
		MotionEvent event;
		AView view;
		Matrix transform;
		int lastX = 0;
		int lastY = 0;
		public Hit(MotionEvent event, AView view, Matrix transform, int lastX,
				int lastY) {
			this.event = event;
			this.view = view;
			this.transform = transform;
			this.lastX = lastX;
			this.lastY = lastY;
		}

		boolean handleEvent=true;

		public Hit() {
			handleEvent=false;
		}
	}

	/**
	 * Pointer id to its Hit: added on down, read on move, removed on up, so moves and ups go to
	 * the view that took the down.
	 */
	public SparseArray<Hit> motionTargets = new SparseArray<Hit>(10);

	public MenuMaster menuMaster;

	public BSWConnection[] net = new BSWConnection[4];

	/**
	 * onCreate resets these to 0, and onBackPressed compares Nativ.base's Y with prefferedY to
	 * decide whether back keeps its default meaning.
	 */
	float prefferedX = 0;
	float prefferedY = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityInit.init(this);

		super.onCreate(savedInstanceState);
		Log.i("MainActivity", "onCreate");

		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.permitAll().build());

		// The stored size is what onConfigurationChanged compares against, so it relayouts only on
		// a real size change.
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		Nativ.screenDimensionWidth = size.x;
		Nativ.screenDimensionHeight = size.y;

		prefferedX = 0;
		prefferedY = 0;

		Nativ.base = new AView(this);
		Nativ.activity = this;
		Nativ.assetManager = getResources().getAssets();
		Nativ.paint = new Paint();

		Nativ.onEditorActionListener = new AOnEditorActionListener();

		Nativ.base.setOnTouchListener(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setContentView(R.layout.activity_main);

		Nativ.fl = findViewById(R.id.FrameLayout1);

		// Both layout and focus changes end in checkKeyboardScroll, so the visible frame and the
		// focused field are reported again whenever either one moves.
		Nativ.fl.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						checkKeyboardScroll();
					}
				});

		Nativ.fl.getViewTreeObserver().addOnGlobalFocusChangeListener(
				new ViewTreeObserver.OnGlobalFocusChangeListener() {

					@Override
					public void onGlobalFocusChanged(View oldFocus,
							View newFocus) {
						checkKeyboardScroll();
					}
				});

		menuMaster = new MenuMaster();

		menuMaster.createFramework(Nativ.base);

		MenuMaster.layout();

		if (savedInstanceState != null) {
			int page = savedInstanceState.getInt("page");

			// Only page 6 carries a game; onSaveInstanceState writes page 0 for every other page.
			if (page == 6) {
				if (MenuMaster.board != null) {
					MenuMaster.board.destruct();
				}
				KingdomBuilderBoard board;
				if (savedInstanceState.getBoolean("tutorial")) {
					board = new KingdomBuilderTutorialBoard();
					MenuMaster.board = board;
				} else {
					board = new KingdomBuilderBoard();
					MenuMaster.board = board;
				}
				// The board is built before the game is put in it, then every player is named as
				// start() names it: a KI seat with the text of its name in MenuData.spiel.
				board.createFramework(MenuMaster.backGrounds[6]);
				board.construct(MenuData.spiel);
				board.localInit();
				board.layout();
				board.runs();

				// The deserialized game replaces whatever construct set up, and resetting
				// gameListener to an empty array leaves the board as its only listener.
				board.game = (KingdomBuilderGame) savedInstanceState
						.getSerializable("game");
				board.game.gameListener = new KingdomBuilderGameListener[0];
				Player[] p = board.game.getPlayer();
				for (int i = 0; i < p.length; i++) {
					if (p[i] != null)
						p[i].setName(MenuData.spiel.selection[i] == 2 ? MenuMaster.getText(MenuData.spiel.player[i]) : MenuData.spiel.player[i]);
				}
				board.game.addKingdomBuilderGameListener(board);
				// The list from getComplete(-2) is passed as both arguments of event 0.
				Object[] ol = board.game.getComplete(-2).toArray();
				board.game.fireGameEvent(0, ol, ol);
			}

			MenuMaster.setPage(page);
		}

		// Nativ.base is attached only after the menus and any restored board are built.
		Nativ.addView(Nativ.fl, Nativ.base);

		if (menuMaster != null) {
			if (!menuMaster.running)
				menuMaster.start();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.i("MainActivity", "onCreateOptionsMenu");

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		// Returning false keeps the inflated menu from being shown.
		return false;
	}

	/**
	 * Takes the pointer index from the action bits, e.g. 0x0105 (pointer down for index 1): 0x0105
	 * & 0xff00 = 0x0100, shifted right by 8 gives 1.
	 */
	public int getIndex(MotionEvent event) {
		return (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	}

	public Hit getHitView(View view, MotionEvent event, int pointerId, int index) {
		return getHitView(view, new Matrix(), event, pointerId, index);
	}

	/**
	 * Returns null when the point is outside the view, and a non-dispatching Hit when the view is
	 * ignored or when no AView takes the touch. Children are tried from last to first, so the one
	 * drawn on top wins. The shared child matrix is extended only as a successful hit unwinds, so
	 * the deepest Hit ends up holding the whole root-to-view inverse.
	 */
	public Hit getHitView(View view, Matrix child, MotionEvent event,
			int pointerId, int index) {

		boolean ignore = false;
		if (view instanceof AView) {
			JavaView jav = (JavaView) ((AView) view).peer;
			if (jav != null) {
				ignore = (jav.ignoreEvent || !jav.isVisible());
			}
		}
		Hit result = null;
		if (!ignore) {

			Rectangle rect = new Rectangle(0, 0, view.getWidth(),
					view.getHeight());

			PointF p = new PointF(event.getX(index), event.getY(index));

			if (rect.contains((int) p.x, (int) p.y)) {

				if (view instanceof ViewGroup) {

					ViewGroup parent = (ViewGroup) view;

					for (int i = parent.getChildCount() - 1; i >= 0; i--) {

						View v = parent.getChildAt(i);

						// Each child works on a copy in its own coordinates. A copy that leads to
						// a dispatching Hit is kept in it and recycled on pointer up; any other
						// copy is recycled here.
						MotionEvent childEvent = MotionEvent.obtain(event);

						Matrix parentTransform = new Matrix();

						Matrix transform = new Matrix(v.getMatrix());

						// Builds the child's parent-to-child mapping: translate by left and top,
						// then the child's own matrix, then invert. Applying that inverse to the
						// event gives coordinates local to the child.
						parentTransform.setTranslate(v.getLeft(), v.getTop());

						transform
								.setConcat(parentTransform, v.getMatrix());
						transform.invert(parentTransform);

						childEvent.transform(parentTransform);

						result = getHitView(v, child, childEvent, pointerId, index);
						if (result != null) {
							if (result.handleEvent) {
								child.setConcat(child, parentTransform);
								return result;
							}
						}

						childEvent.recycle();
					}
				}
				// When no child took the touch, the view itself becomes the target if it is an
				// AView, with local p.
				if (result == null || !result.handleEvent) {

					if (view instanceof AView) {
						result = new Hit(event, (AView) view, child, (int) p.x,
								(int) p.y);
					} else {
						result = new Hit();
					}
				}

			}
		} else {
			result = new Hit();
		}
		return result;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		Hit hit = null;
		int pointerId = -1;
		int index = 0;
		switch (action) {
		// ACTION_DOWN intentionally falls through to the pointer-down handling after dropping
		// stale targets from an earlier gesture.
		case MotionEvent.ACTION_DOWN:
			if (motionTargets.size() > 0) {
				Log.e(getClass().getName(), "motionTargets not empty!");
				motionTargets.clear();
			}
		case MotionEvent.ACTION_POINTER_DOWN:
			pointerId = event.getPointerId(getIndex(event));

			for (int i = 0; i < event.getPointerCount(); i++) {
				if (event.getPointerId(i) == pointerId) {
					hit = getHitView(v, event, pointerId, i);
					index = i;
					break;
				}
			}

			if (hit != null && hit.handleEvent && hit.view != null
					&& hit.view.peer != null) {
				motionTargets.append(pointerId, hit);
				JavaView javaView = (JavaView) hit.view.peer;
				// The last argument is the phase: 0 down, 1 up, 2 move. The local position comes
				// first, then the position in v.
				javaView.touchEvent(pointerId, hit.lastX, hit.lastY,
						(int) event.getX(index), (int) event.getY(index),
						0);
			} else {
				return super.onTouchEvent(event);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			pointerId = event.getPointerId(getIndex(event));
			hit = motionTargets.get(pointerId);
			if (hit != null && hit.handleEvent) {
				motionTargets.remove(pointerId);
				// Frees the event copy kept since getHitView.
				hit.event.recycle();

				for (int i = 0; i < event.getPointerCount(); i++) {
					if (event.getPointerId(i) == pointerId) {
						MotionEvent ev = MotionEvent.obtain(event);
						// The stored matrix turns coordinates in v into the target's local
						// coordinates.
						ev.transform(hit.transform);

						JavaView javaView = (JavaView) hit.view.peer;
						javaView.touchEvent(pointerId, (int) ev.getX(i),
								(int) ev.getY(i), (int) event.getX(i),
								(int) event.getY(i), 1);
						ev.recycle();
						break;
					}
				}
			} else {
				return super.onTouchEvent(event);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			boolean handled = false;
			for (int i = 0; i < event.getPointerCount(); i++) {
				pointerId = event.getPointerId(i);
				hit = motionTargets.get(pointerId);
				if (hit != null) {
					MotionEvent ev = MotionEvent.obtain(event);
					ev.transform(hit.transform);
					int x = (int) ev.getX(i);
					int y = (int) ev.getY(i);
					// A move is sent only when the integer local position changed. If no pointer
					// changed, the event goes to the default handler.
					if (hit.lastX != x || hit.lastY != y) {
						hit.lastX = x;
						hit.lastY = y;
						JavaView javaView = (JavaView) hit.view.peer;
						javaView.touchEvent(pointerId, x, y,
								(int) event.getX(i), (int) event.getY(i),
								2);
						handled = true;
					}
					ev.recycle();
				}
			}

			if (!handled)
				return super.onTouchEvent(event);
			break;
		default:
			return super.onTouchEvent(event);
		}
		return true;
	}

	@Override
	protected void onResume() {
		if (menuMaster != null) {
			if (!menuMaster.running)
				menuMaster.start();
		}

		restartAllSounds();

		Log.i("MainActivity", "onResume");

		super.onResume();
	}

	@Override
	protected void onPause() {
		if (menuMaster != null) {
			if (menuMaster.running) {
				menuMaster.stop();

				// Copying the keys first means ending an animator may change runningAnimations
				// without upsetting this loop.
				Animator[] animators = Nativ.runningAnimations.keySet().toArray(
						new Animator[Nativ.runningAnimations.size()]);
				for (Animator animator : animators) {
					animator.end();
				}
			}
		}

		pauseAllSounds();

		Log.i("MainActivity", "onPause");

		super.onPause();
	}

	/**
	 * Sound name to playback position in milliseconds. pauseAllSounds clears and refills it, and
	 * restartAllSounds only reads it.
	 */
	HashMap<String, Integer> pausedSounds = new HashMap<String, Integer>();

	public void pauseAllSounds() {
		pausedSounds.clear();
		for (MediaPlayer mp : Nativ.revSoundMap.keySet()) {
			if (mp.isPlaying()) {
				mp.pause();
				// revSoundMap gives the name under which soundMap holds this player, so
				// restartAllSounds can find it again.
				pausedSounds.put(Nativ.revSoundMap.get(mp),
						mp.getCurrentPosition());
			}
		}
	}

	public void restartAllSounds() {
		for (String sound : pausedSounds.keySet()) {
			// A name with no player in soundMap is skipped.
			MediaPlayer mp = Nativ.soundMap.get(sound);
			if (mp != null) {
				mp.seekTo(pausedSounds.get(sound));
				mp.start();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		int page = MenuMaster.curPage;
		// An online game turns 6 into 5, which the next check then saves as page 0. Only an
		// offline page 6 with a board stores the game.
		if (page == 6 && MenuData.isOnline()) {
			page = 5;
		}
		if (page == 6 && MenuMaster.board != null) {
			outState.putSerializable("game", MenuMaster.board.game);
			outState.putBoolean("tutorial", MenuMaster.board.tutorial);
			if (MenuMaster.board.tutorial) {
				outState.putInt("tutStep",
						((KingdomBuilderTutorialBoard) MenuMaster.board).currentStep);
			}
		} else {
			page = 0;
		}
		outState.putInt("page", page);
		outState.putSerializable("spiel", MenuData.spiel);
		MenuData.writeData();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (menuMaster != null) {
			Point size = new Point();
			getWindowManager().getDefaultDisplay().getSize(size);
			if (size.x != Nativ.screenDimensionWidth
					|| size.y != Nativ.screenDimensionHeight) {
				Nativ.screenDimensionWidth = size.x;
				Nativ.screenDimensionHeight = size.y;
				MenuMaster.layout();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// While Nativ.base is off prefferedY, back keeps its default behaviour. Otherwise the game
		// gets a cancel dialog, other pages get event 0 through MenuData, and page 0 falls back to
		// the default.
		if (Nativ.base.getY() != prefferedY) {
			super.onBackPressed();
		} else {
			if (MenuMaster.curPage == 6) {
				MenuMaster.board.createCancelDialog();
			} else if (MenuMaster.curPage > 0) {
				MenuData.receiveEvent(MenuMaster.curPage, 0,
						0, 0);
			} else {
				super.onBackPressed();
			}
		}
	}

	View focusedView = null;

	Rect visibleRect = new Rect();

	/**
	 * Follows getFocusedChild down to the deepest focused view. If that view is an AEditText with
	 * a peer, its box is computed in screen terms; otherwise null field and box are sent.
	 */
	public void checkKeyboardScroll() {

		Rect r = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		View fV = Nativ.base.getFocusedChild();
		boolean done = false;
		while (!done) {
			if (fV instanceof ViewGroup) {
				View rV = ((ViewGroup) fV).getFocusedChild();
				if (rV != null) {
					fV = rV;
				} else {
					done = true;
				}
			} else {
				done = true;
			}
		}
		visibleRect = r;
		focusedView = fV;
		if (focusedView != null
				&& (focusedView instanceof AEditText)
				&& (((AEditText) focusedView).peer != null)) {

			float xScale = focusedView.getScaleX();
			float yScale = focusedView.getScaleY();

			float w = focusedView.getWidth() / 2.0f;
			float h = focusedView.getHeight() / 2.0f;

			// Scaling acts around the view centre, so the left edge moves to x + w - w*scale.
			float posX = focusedView.getX() + w - w * xScale;
			float posY = focusedView.getY() + h - h * yScale;

			ViewParent parent = focusedView.getParent();
			// Each IAView ancestor below nativUIView scales the position and adds its own scaled
			// left edge. Example: a field at x=10 with scale 1 gives posX 10; a parent at x=0,
			// width 200, scale 0.5 gives 10*0.5 + (0 + 100 - 50) = 55.
			while (parent instanceof IAView
					&& parent != MenuMaster.baseJavaView.nativUIView) {
				float ox = ((View) parent).getScaleX();
				float oy = ((View) parent).getScaleY();
				w = ((View) parent).getWidth() / 2.0f;
				h = ((View) parent).getHeight() / 2.0f;
				xScale *= ox;
				yScale *= oy;
				posX = posX * ox + (((View) parent).getX() + w - w * ox);
				posY = posY * oy + (((View) parent).getY() + h - h * oy);

				parent = parent.getParent();
			}

			MenuMaster.onVisibleScreenRectChanged(new Rectangle(
					visibleRect.left, visibleRect.top, visibleRect.width(),
					visibleRect.height()), (JavaView) ((AEditText) focusedView).peer,
					new Rectangle((int) posX, (int) posY,
							(int) (focusedView.getWidth() * xScale),
							(int) (focusedView.getHeight() * yScale)));
		} else {
			MenuMaster.onVisibleScreenRectChanged(new Rectangle(
					visibleRect.left, visibleRect.top, visibleRect.width(),
					visibleRect.height()), null, null);
		}
	}

}
