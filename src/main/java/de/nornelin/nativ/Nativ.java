/*
 * Static Android implementations of view handling, canvas drawing, image, font and sound loading,
 * text file and asset reading, network slots and property animation, called with untyped Object
 * handles that are cast to View, Canvas or the app's own view classes. View tree changes are run
 * through activity.runOnUiThread, while drawing calls act directly on the canvas they are given
 * and share one static Paint whose color, style, typeface and size persist between calls. Images
 * are cached in imgs by name with hiRes and loRes flags, which getImageWidth/Height and drawImage
 * use to convert between bitmap pixels and logical size. Sounds are prepared MediaPlayers kept in
 * soundMap and revSoundMap. activity, assetManager and paint must be assigned before use, and
 * create/release and setClip/clearClip must be called in balanced pairs on a canvas.
 */
package de.nornelin.nativ;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BaseInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.daltatra.kingdombuilder.MainActivity;
import de.nornelin.gen.GenericAnimatedImage;
import de.nornelin.gen.Image;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Network;
import de.nornelin.gen.Rectangle;
import de.nornelin.gen.TextInputListener;
import de.nornelin.menu.BackgroundMusicPlayer;
import de.nornelin.menu.MenuMaster;
import de.nornelin.server.Vect;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * The different native functions implemented for the Android platform.
 */
public class Nativ {

    // The root layout
    public static FrameLayout fl;
    // The main activity
    public static MainActivity activity;
    // The menu framework
    MenuMaster framework;
    // Loaded images hashed by name
    public static Hashtable<String, AndroidImage> imgs = new Hashtable<String, AndroidImage>();
    // The lookup map for fonts
    public static Hashtable<String, Typeface> fonts = new Hashtable<String, Typeface>();
    // The lookup map for sounds
    static Hashtable<String, Object> sounds = new Hashtable<String, Object>();
    // The cached asset manager
    public static AssetManager assetManager;
    // The current off-screen image
    public static AndroidImage offScreen;

    public static int screenDimensionWidth;
    public static int screenDimensionHeight;
    /**
     * Values meant for setScreenOrientation, which hands them unchanged to the activity's
     * setRequestedOrientation.
     */
    public static final int SCREEN_ORIENTATION_FREE = 4;
    public static final int SCREEN_ORIENTATION_PORTRAIT = 7;
    public static final int SCREEN_ORIENTATION_LANDSCAPE = 6;
    // The running animations hashed by their animators
    public static Hashtable<Animator, NativAnimation> runningAnimations = new Hashtable<Animator, NativAnimation>();
    public static ViewGroup base;
    // The loaded sound samples by name, and their names by player
    public static HashMap<String, MediaPlayer> soundMap = new HashMap<String, MediaPlayer>();
    /**
     * Reverse of soundMap, filled in the same step by loadSample, so a completion callback that
     * only receives the MediaPlayer can still report the sample name.
     */
    public static HashMap<MediaPlayer, String> revSoundMap = new HashMap<MediaPlayer, String>();
    /**
     * Heap limit read once when the class loads. loadImage compares it against 160 MB to allow
     * double-resolution assets and against 80 MB to force half-resolution decoding, so the two
     * modes never apply together.
     */
    static final long availeableMemory = Runtime.getRuntime().maxMemory();

    public static void addView(Object parentObject, Object childObject) {
        final View parent = (View) parentObject;
        final View child = (View) childObject;
        // All view tree changes happen in this UI-thread runnable. Because runOnUiThread runs at
        // once when already on the UI thread, the removeFromSuperview call inside it detaches the
        // child before addView, instead of being queued behind it.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                View existingParent = (View) child.getParent();
                // A child already inside this parent keeps existingParent set and is not added
                // again, so its position is kept; a child in another parent is detached and
                // existingParent cleared so the add below goes ahead.
                if (existingParent != parent) {
                    // Remove only if it is child of another parent
                    removeFromSuperview(child);
                    existingParent = null;
                }
                if (parent instanceof ViewGroup) {
                    // When the child is an IAView with a peer, parent is cast to IAView too, so
                    // such a parent must implement it; the child is then added only if the parent
                    // has no peer or the child's peer already has a parentView. Other views are
                    // added whenever parent is a ViewGroup.
                    if ((!(child instanceof IAView) || ((IAView) child).getPeer() == null
                            || ((IAView) parent).getPeer() == null || ((IAView) child)
                            .getPeer().parentView != null)) {
                      
                        if (existingParent == null) {
                            ((ViewGroup) parent).addView(child);
                        }
                    }
                }
            }
        });
    }

    public static void addViewAboveView(Object parentObject,
            Object childObject, Object refObject) {
        final View parent = (View) parentObject;
        final View child = (View) childObject;
        final View ref = (View) refObject;
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The child is detached first so the indexes scanned below do not count it; if ref
                // is not a child of parent, the child stays detached.
                removeFromSuperview(child);
                if (parent instanceof ViewGroup) {
                    // Finds ref and inserts the child right after it, so it is drawn above ref:
                    // ref at index 2 puts the child at index 3. The inserted child never equals
                    // ref, so the growing child count does not cause a second insert.
                    for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
                        if (((ViewGroup) parent).getChildAt(i) == ref) {
                            if ((!(child instanceof IAView)
                                    || ((IAView) child).getPeer() == null || ((IAView) child)
                                    .getPeer().parentView != null)) {                               
                                ((ViewGroup) parent).addView(child, i + 1);
                            }
                        }
                    }
                }
            }
        });
    }

    public static void addViewAtIndex(Object parentObject, Object childObject, int at) {
        final View parent = (View) parentObject;
        final View child = (View) childObject;
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // After the removal, at is an index among the parent's remaining children; 0 puts
                // the child behind all the others.
                removeFromSuperview(child);
                if (parent instanceof ViewGroup) {
                    if ((!(child instanceof IAView)
                            || ((IAView) child).getPeer() == null || ((IAView) child).getPeer().parentView != null)) {                      
                        ((ViewGroup) parent).addView(child, at);
                    }
                }
            }
        });
    }

    public static void bringToFront(Object parentObject, Object childObject) {
        final View parent = (View) parentObject;
        final View child = (View) childObject;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // bringChildToFront moves the child to the end of the child list, which is drawn
                // last.
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).bringChildToFront(child);
                }
            }
        });
    }

    public static void callbackSample(String sampleName, Object listener) {
        // The sample must have been loaded by loadSample first, since the listener is set on the
        // player found in soundMap. On completion the player is mapped back to its name through
        // revSoundMap and passed to the listener, which must be a BackgroundMusicPlayer.
        MediaPlayer sound = soundMap.get(sampleName);
        sound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                ((BackgroundMusicPlayer) listener).soundFinished(revSoundMap
                        .get(mp));
            }
        });
    }

    public static Serializable castSerializable(Object o) {
        return (Serializable) o;
    }

    /**
     * Undoes the save made by setClip; each setClip needs exactly one clearClip on the same
     * canvas, in reverse order when nested.
     */
    public static void clearClip(Object canvas1) {
        ((Canvas) canvas1).restore();
    }

    public static int close(int id) {
        // Slots in activity.net are indexed by the id given to connectClient. A positive error
        // code from the connection is returned without closing; otherwise the connection is closed
        // and 0 returned, as it is for an empty slot.
        if (activity.net[id] != null) {
            if (activity.net[id].getError() > 0) {
                return activity.net[id].getError();
            }
            activity.net[id].close();
        }
        return 0;
    }

    public static int connectClient(int net, String user, String password,
            String language) {

        int result = 0;
        // The connection is stored in slot net only when connect succeeds, so a failed attempt
        // leaves the slot as it was and returns 1.
        BSWConnection bswc = new BSWConnection(net);
        if (bswc.connect()) {
            activity.net[net] = bswc;

            // The greeting is sent as type 2 and its result is not checked; the value returned is
            // that of the type 20 login message below, which is 0 or the connection's error code.
            Vect greeting = new Vect();
            greeting.addElement("43");
            greeting.addElement("");
            greeting.addElement(language);
            greeting.addElement("");
            greeting.addElement("iOS");
            sendData(net, 2, greeting);

            Vect params = new Vect();
            params.putString("PLAIN");

            params.putString("");
            params.putString(user);// user name
            params.putString(password);// user pw
            params.putString("KingdomBuilder-App");
            params.putString("");
            params.putString("");
            params.putString("iOS");// platform

            result = sendData(net, 20, params);
        } else {
            result = 1;
        }
        return result;
    }

    /**
     * Only the red, green and blue bytes of color are used; its alpha byte has no effect.
     */
    private static Bitmap convertToColorfiltered(Bitmap src, int color) {

        ColorMatrix cm = new ColorMatrix();

        float r = ((color >> 16) & 0xff) / 255f;
        float g = ((color >> 8) & 0xff) / 255f;
        float b = (color & 0xff) / 255f;

        // Each output channel is the sum of the source red, green and blue times that tint
        // channel, clamped to 255, while alpha passes through. For tint 0xFF8000 (r 1, g about
        // 0.5, b 0) a pixel (100, 50, 20) sums to 170 and becomes about (170, 85, 0).
        cm.set(new float[] { r, r, r, 0, 0, g, g, g, 0, 0, b, b, b, 0, 0, 0, 0,
                0, 1, 0, 0, 0, 0, 0, 1 });

        ColorMatrixColorFilter cmcf = new ColorMatrixColorFilter(cm);

        // The filtered source is drawn into a mutable ARGB copy that is cleared first, so the
        // source bitmap is left unchanged and translucent pixels do not blend with the original.
        Bitmap dest = src.copy(Bitmap.Config.ARGB_8888, true);
        dest.eraseColor(Color.TRANSPARENT);

        Paint paint = new Paint();
        paint.setColorFilter(cmcf);
        Canvas c = new Canvas(dest);
        c.drawBitmap(src, 0, 0, paint);

        return dest;
    }

    /**
     * Saves the canvas state, moves the origin to (x, y) and clips to width by height there, so
     * later drawing uses coordinates local to that box; release restores the state and must follow
     * once per create.
     */
    public static void create(Object canvas, int x, int y, int width, int height) {
        ((Canvas) canvas).save();
        ((Canvas) canvas).translate(x, y);
        ((Canvas) canvas).clipRect(0, 0, width, height);

    }

    public static Object createOffScreen(int width, int height) {
        // Only the most recent off-screen image is kept in offScreen, and storeOffScreen registers that
        // one.
        offScreen = new AndroidImage("", Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888));

        // The returned canvas draws into the new bitmap. The image is not in imgs, and so cannot
        // be drawn by name, until storeOffScreen gives it a name.
        return offScreen.getCanvas();

    }

    public static Object createView(Object peerObject, int x, int y, int width,
            int height) {
        // A plain view carrying the peer; its bounds are set directly on the calling thread here.
        AView view = new AView(activity);
        view.peer = peerObject;
        setViewFrame(view, x, y, width, height);
        return view;
    }

    public static Object createView(Object peerObject, String type, int x,
            int y, int width, int height) {

        View result = null;

        // Text field setup is posted to the UI thread, so the returned view may not be configured
        // yet when this method returns.
        if (type.equals("TextField")) {
            final AEditText tv = new AEditText(activity, peerObject);
            result = tv;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv.setInputType(InputType.TYPE_CLASS_TEXT);
                    tv.setSingleLine();

                    // The font size follows the field height in pixels: a field 50 px high gets 40
                    // px text.
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.8f);
                    tv.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    // The static onEditorActionListener is read when each field is set up, so
                    // assigning a new one later does not change fields already created.
                    tv.setOnEditorActionListener(onEditorActionListener);
                    setViewFrame(tv, x, y, width, height);
                }
            });
        }

        else if (type.equals("AnimatedImage")) {
            final AAnimatedImage ai = new AAnimatedImage(activity);
            // The peer object must be a GenericAnimatedImage; it is stored both as the view's peer
            // and in its ai field.
            ai.peer = ai.ai = (GenericAnimatedImage) peerObject;
            result = ai;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setViewFrame(ai, x, y, width, height);
                }
            });
        }

        else {
            // Any other type string yields a plain view from the overload above.
            result = (View) createView(peerObject, x, y, width, height);
        }
        return result;
    }

    public static Object createWebView(Object peerObject, int x, int y,
            int width, int height) {
        // A text view made to show focusable, link-enabled black text, centred horizontally, with
        // a fixed top padding of 260 px.
        AWebView webView = new AWebView(activity, peerObject);
        setViewFrame(webView, x, y, width, height);
        webView.setMovementMethod(LinkMovementMethod.getInstance());
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.setTextColor(Color.BLACK);
        webView.setPadding(0, 260, 0, 0);
        webView.setGravity(Gravity.CENTER_HORIZONTAL);
        return webView;
    }

    /**
     * Images flagged hiRes or loRes are drawn scaled to their logical size from
     * getImageWidth/Height, others at their pixel size: a hiRes bitmap of 200 by 100 pixels fills
     * a 100 by 50 box. The image must already be in imgs.
     */
    public static void drawImage(Object canvas, Image image, int x, int y) {
        AndroidImage img = imgs.get(image.name);
        if (img.hiRes || img.loRes) {
            ((Canvas) canvas).drawBitmap(img.bitmap, null, new Rect(x, y,
                    x + getImageWidth(img), y + getImageHeight(img)),
                    imageDrawPaint);
        }
        else {
            ((Canvas) canvas).drawBitmap(img.bitmap, x, y, imageDrawPaint);
        }

    }

    /**
     * The whole bitmap is stretched into the given box, so the resolution flags do not matter
     * here.
     */
    public static void drawImage(Object canvas, Image image, int x, int y,
            int width, int height) {

        ((Canvas) canvas).drawBitmap(imgs.get(image.name).bitmap, null,
                new Rect(x, y, x + width, y + height), imageDrawPaint);
    }

    public static void drawImage(Object canvas, Image image, int x, int y,
            int width, int height, int x2, int y2, int width2, int height2) {
        // The source rectangle comes in logical units: for a loRes image x 40 becomes 20, for a
        // hiRes image 80. Halving uses integer division, so 41 also gives 20. The target rectangle
        // is not scaled.
        AndroidImage im = imgs.get(image.name);
        // Map the source rectangle to the resolution of the loaded bitmap
        if (im.loRes) {
            x /= 2;
            y /= 2;
            width /= 2;
            height /= 2;
        }
        else if (im.hiRes) {
            x *= 2;
            y *= 2;
            width *= 2;
            height *= 2;
        }

        ((Canvas) canvas).drawBitmap(imgs.get(image.name).bitmap, new Rect(x,
                y, x + width, y + height), new Rect(x2, y2, x2
                + width2, y2 + height2), imageDrawPaint);

    }

    /**
     * Same as the Image overload, but the image is looked up by name.
     */
    public static void drawImage(Object canvas, String imageName, int x, int y) {
        AndroidImage img = imgs.get(imageName);
        if (img.hiRes || img.loRes) {
            ((Canvas) canvas).drawBitmap(img.bitmap, null, new Rect(x, y, x
                    + getImageWidth(img), y + getImageHeight(img)),
                    imageDrawPaint);
        }
        else {
            ((Canvas) canvas).drawBitmap(img.bitmap, x, y, imageDrawPaint);
        }
    }

    public static void drawImage(Object canvas, String imageName, int x, int y,
            int width, int height) {

        ((Canvas) canvas).drawBitmap(imgs.get(imageName).bitmap, null,
                new Rect(x, y, x + width, y + height), imageDrawPaint);
    }

    /**
     * Uses the shared paint's current color and stroke width, as set by setColor or setLineStyle.
     */
    public static void drawLine(Object canvas, int x, int y, int x_1, int y_1) {
        ((Canvas) canvas).drawLine(x, y, x_1, y_1, paint);
    }

    public static void drawRect(Object canvas, int x, int y, int width, int height) {
        // The shared paint's style is switched for this one call and restored afterwards, so fill
        // and stroke draws do not affect each other.
        Style oldStyle = paint.getStyle();
        paint.setStyle(Style.STROKE);
        ((Canvas) canvas).drawRect(x, y, x + width, y + height, paint);
        paint.setStyle(oldStyle);
    }

    public static void drawRoundRect(Object canvas, int x, int y, int width,
            int height, int radius) {
        Style oldStyle = paint.getStyle();
        paint.setStyle(Style.STROKE);
        RectF rect = new RectF(x, y, x + width, y + height);
        ((Canvas) canvas).drawRoundRect(rect, radius, radius, paint);
        paint.setStyle(oldStyle);

    }

    public static void drawString(Object canvas, String text, int x, int y,
            int width, int height) {
        // Default font "HelveticaNeue" at size 40, centred; getTypeface falls back to other faces
        // if that name cannot be loaded.
        drawString(canvas, "HelveticaNeue", 40, text, x, y, width, height);
    }

    public static void drawString(Object canvas, String fontName, int fontSize,
            String text, int x, int y, int width, int height) {
        // 1 = centered
        drawString(canvas, fontName, fontSize, text, x, y, width, height,
                1);
    }

    /**
     * Wraps text greedily into lines no wider than width and draws them downward from y. Align 1
     * centres each line, 2 right-aligns it, and any other value left-aligns. The font, size and
     * subpixel flag set here stay on the shared paint for later draws.
     */
    public static void drawString(Object canvas, String fontName, int fontSize,
            String text, int x, int y, int width, int height, int align) {
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        paint.setTypeface(getTypeface(fontName));
        paint.setTextSize(fontSize);
        Rect r = new Rect();
        // fm is a shared scratch object, filled here with the metrics used below for the baseline
        // and line spacing.
        paint.getFontMetrics(fm);
        ArrayList<String> lines = new ArrayList<String>();

        // Text is first cut into paragraphs at each '|', so "Line one|Line two" always breaks
        // between them; each paragraph is then filled word by word.
        String[] entities = text.split(getSplitString());

        for (int i = 0; i < entities.length; i++) {
            String paragraph = entities[i];
            String[] words = paragraph.split(" ");
            String extendedString = "";
            for (int j = 0; j < words.length; j++) {
                String oldExtendedString = extendedString;
                String spaceString = oldExtendedString.isEmpty() ? ""
                        : " ";
                // The line is measured with the next word added. With width 100, if "the quick"
                // measures 90 and "the quick brown" 140, "the quick" is emitted and "brown" starts
                // the next line.
                String testString = extendedString + spaceString + words[j];
                paint.getTextBounds(testString, 0, testString.length(),
                        r);
                if (r.width() > width) {
                    // a single word longer than the line gets a line of its own
                    if (oldExtendedString.isEmpty()) {
                        lines.add(words[j]);
                        extendedString = "";
                    }
                    else {
                        lines.add(oldExtendedString);
                        extendedString = words[j];
                    }
                }
                else {
                    extendedString += spaceString + words[j];
                }
            }
            // The words left over in a paragraph form its last line; an empty paragraph adds no
            // line.
            if (!extendedString.isEmpty()) {
                lines.add(extendedString);
            }
        }
        for (String line : lines) {
            paint.getTextBounds(line, 0, line.length(), r);
            // fm.top is negative, so y - fm.top puts the baseline far enough below y for the
            // tallest glyphs to start at y; r.left keeps the text's own left bearing.
            PointF off = new PointF(r.left + x, y - fm.top);
            if (align == 1) {
                off.set(r.left + x + width / 2 - r.width() / 2, y
                        - fm.top);
            }
            else if (align == 2) {
                off.set(r.left + x + width - r.width(), y - fm.top);
            }
            ((Canvas) canvas).drawText(line, off.x, off.y, paint);
            // Advances by ascent plus descent plus leading, a fixed line height that does not
            // depend on each line's content.
            y += -fm.ascent + fm.descent + fm.leading;
        }

    }

    public static void endEditing(Object editView) {
    }

    /**
     * Needs at least two points. length, not the array size, sets how many coordinate pairs are
     * used, and the path is closed back to the first point.
     */
    public static void fillPolygon(Object canvas, int[] x, int[] y, int length) {
        if (length > 1) {
            Style oldStyle = paint.getStyle();
            paint.setStyle(Style.FILL);
            Path path = new Path();

            path.moveTo(x[0], y[0]);
            for (int i = 1; i < length; i++) {
                path.lineTo(x[i], y[i]);
            }
            path.lineTo(x[0], y[0]);
            ((Canvas) canvas).drawPath(path, paint);
            paint.setStyle(oldStyle);
        }
    }

    public static void fillRect(Object canvas, int x, int y, int width, int height) {
        Style oldStyle = paint.getStyle();
        paint.setStyle(Style.FILL);
        ((Canvas) canvas).drawRect(x, y, x + width, y + height, paint);
        paint.setStyle(oldStyle);
    }

    public static void fillRoundRect(Object canvas, int x, int y, int width,
            int height, int radius) {
        Style oldStyle = paint.getStyle();
        paint.setStyle(Style.FILL);
        RectF rect = new RectF(x, y, x + width, y + height);
        ((Canvas) canvas).drawRoundRect(rect, radius, radius, paint);
        paint.setStyle(oldStyle);

    }

    public static double getAlpha(Object viewObject) {
        return ((View) viewObject).getAlpha();
    }

    public static Object getCallbackSample(Object sampleObject) {
        return null;
    }

    public static int getCenterX(Object viewObject) {
        return ((IAView) viewObject).getCenterX();
    }

    public static int getCenterY(Object viewObject) {
        return ((IAView) viewObject).getCenterY();
    }

    /**
     * Returns the tinted copy stored under target. The source is loaded on demand and must exist;
     * an existing target is unloaded first, which recycles its bitmap unless it is still stored
     * under another name.
     */
    public static Image getColorfilteredImage(String source, String target,
            int color) {
        AndroidImage sourceImage = imgs.get(source);
        if (sourceImage == null) {
            loadImage(source);
            sourceImage = imgs.get(source);
        }
        if (imgs.containsKey(target)) {
            unloadImage(target);
        }

        Bitmap colorfiltered = convertToColorfiltered(sourceImage.bitmap, color);
        AndroidImage result = new AndroidImage(target, colorfiltered);
        // Copying the resolution flags makes the copy report the same logical size as its source.
        result.hiRes = sourceImage.hiRes;
        result.loRes = sourceImage.loRes;
        imgs.put(target, result);
        return result;
    }

    /**
     * Converts the display density scale to dots per inch on a base of 160: a scale of 2.0 gives
     * 320.
     */
    public static float getDensity() {

        return 160 * activity.getResources().getDisplayMetrics().density;

    }

    /**
     * Logical size from pixel size: hiRes bitmaps are halved and loRes bitmaps doubled, so a hiRes
     * bitmap of 200 pixels and a loRes one of 50 both report 100. The cast truncates fractions.
     */
    private static int getImageHeight(AndroidImage img) {
        return (int) (img.bitmap.getHeight() / (img.hiRes ? 2d : img.loRes ? 0.5d
                : 1));
    }

    /**
     * The image must already be in imgs; nothing is loaded here.
     */
    public static int getImageHeight(String image) {
        AndroidImage img = imgs.get(image);
        return getImageHeight(img);
    }

    private static int getImageWidth(AndroidImage img) {
        return (int) (img.bitmap.getWidth() / (img.hiRes ? 2d : img.loRes ? 0.5d
                : 1));
    }

    public static int getImageWidth(String image) {
        AndroidImage im = imgs.get(image);
        return getImageWidth(im);
    }

    /**
     * The default locale's language code, such as "de" or "en".
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Each call returns a new NetworkJava instance.
     */
    public static Network getNetwork() {
        return new NetworkJava();
    }

    public static int getScreenHeight() {
        return screenDimensionHeight;
    }

    public static int getScreenWidth() {
        return screenDimensionWidth;
    }

    /**
     * A regular expression, since String.split takes one and a bare '|' would mean alternation;
     * this one matches a literal pipe.
     */
    public static String getSplitString() {
        return "\\|";
    }

    /**
     * Measures with the shared paint, leaving its typeface and size changed for later draws; the
     * result is the width in pixels of the text's tight bounds.
     */
    public static int getStringWidth(String fontName, int fontSize, String text) {
        paint.setTypeface(getTypeface(fontName));
        paint.setTextSize(fontSize);
        Rect r = new Rect();
        paint.getTextBounds(text, 0, text.length(), r);
        return r.width();
    }

    /**
     * Anything that is not a TextView gives an empty string.
     */
    public static String getText(Object textEdit) {
        return textEdit instanceof TextView ? ((TextView) textEdit).getText()
                .toString() : "";
    }

    /**
     * Tries the named asset first, then a system family of that name, then the default sans serif.
     * Only a non-null result is cached in fonts, so a name that yields nothing is tried again on
     * every call.
     */
    protected static Typeface getTypeface(String fontName) {
        Typeface result = fonts.get(fontName);
        if (result == null) {
            try {
                result = Typeface.createFromAsset(assetManager, fontName);
            } catch (Exception e) {
                Log.w("Failed", "Could not load '" + fontName + "'!");
            }
            if (result == null) {
                result = Typeface.create(fontName, Typeface.NORMAL);
            }
            if (result == null) {
                result = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
            }
            if (result == null) {
                System.err.println("Could not load Font: " + fontName);
            }
            else {
                fonts.put(fontName, result);

            }
        }
        return result;
    }

    /**
     * Blocks the calling thread until the whole response is read. Each line, including the last,
     * is followed by "\n"; any exception gives null, while an empty body gives "".
     */
    public static String getUrlRequest(String url) {

        String result = null;
        try {

            URL urlForDl = new URL(url);
            URLConnection connection = urlForDl.openConnection();
            BufferedReader in = new BufferedReader(new InputStreamReader(connection
                    .getInputStream()));
            String line = "";
            String allLines = "";
            while ((line = in.readLine()) != null) {
                allLines += line + "\n";
            }
            in.close();
            result = allLines;

        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;

    }

    public static boolean isAnimatedImageRunning(Object aiObject) {
        return ((AAnimatedImage) aiObject).running;
    }

    /**
     * Returns the cached image for name, or decodes "data/" + name from the assets and caches it.
     * When decoding fails, null is returned and nothing is cached.
     */
    public static Object loadImage(String name) {
        AndroidImage result = null;
        if (imgs.get(name) != null) {
            result = imgs.get(name);
        }
        else {
            Bitmap bitmap = null;
            boolean hiRes = false;
            boolean loRes = false;
            try {
                InputStream is = null;
                if (availeableMemory > 160 * 1024 * 1024
                        && (screenDimensionHeight > 1024
                                || screenDimensionWidth > 1024)) {
                    int index = name.lastIndexOf(".");
                    if (index > 0) {
                        String rawName = name.substring(0, index);
                        String suffix = name.substring(index);
                        try {
                            is = assetManager
                                    .open("data/" + rawName + "@2x" + suffix);
                        } catch (Exception e) {
                        }
                    }
                }
                // hiRes is set only when the variant opened. The two heap thresholds exclude each
                // other, so hiRes and loRes are never both set.
                hiRes = is != null;
                loRes = availeableMemory < 80 * 1024 * 1024;

                if (is == null) {
                    is = assetManager.open("data/" + name);
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                // On the loRes path this holds the smaller of width and height from a bounds-only
                // pass; if that pass finds no size it stays at most 1, and the image is then
                // decoded at full size with loRes cleared.
                int largestSide = 1;
                if (loRes) {
                    // inspect size
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(is, null, options);
                    largestSide = Math.min(options.outWidth, options.outHeight);
                    // the bounds pass has read the stream, so the image is opened again
                    is.close();
                    is = assetManager.open("data/" + name);
                }

                // On small heaps the image is decoded at full size, scaled to half with filtering,
                // and the full-size bitmap recycled at once. A 400 by 300 image becomes 200 by 150
                // pixels but still reports 400 by 300 through getImageWidth/Height.
                if (loRes && largestSide > 1) {
                    // scale down
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    options.inJustDecodeBounds = false;
                    options.inDither = false; // Disable Dithering mode
                    options.inScaled = false; // Disable pre-scaling
                    bitmap = BitmapFactory.decodeStream(is, null, options);
                    Matrix matrix = new Matrix();
                    matrix.postScale(0.5f, 0.5f);
                    Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                            bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    bitmap.recycle();
                    bitmap = scaledBitmap;

                }
                else {
                    bitmap = BitmapFactory.decodeStream(is);
                    // loRes is cleared here so an image decoded at full size is not treated as
                    // halved when drawn or measured.
                    loRes = false;
                }
                is.close();

            } catch (Exception e) {
                // Errors are logged rather than thrown; the null bitmap check below decides the
                // result.
                Log.e("Failed", "Could not load " + name + ": '"
                        + e.getMessage() + "'!", e);
            }
            if (bitmap == null) {
                System.err.println("Could not load Image: " + name);
            }
            else {
                result = new AndroidImage(name, bitmap);
                result.hiRes = hiRes;
                result.loRes = loRes;
                imgs.put(name, result);
            }
        }
        return result;
    }

    /**
     * Each sample name gets one synchronously prepared MediaPlayer, cached in soundMap and
     * revSoundMap. On IOException the new player is returned but not cached, so playSample will
     * not find it and the next loadSample of that name tries again.
     */
    public static Object loadSample(String name) {
        // Load as sound
        MediaPlayer sound = soundMap.get(name);
        if (sound == null) {
            try {
                sound = new MediaPlayer();
                sound.setAudioStreamType(AudioManager.STREAM_MUSIC);
                AssetFileDescriptor assetFileDescriptor = assetManager
                        .openFd("data/" + name);
                sound.setDataSource(assetFileDescriptor.getFileDescriptor(),
                        assetFileDescriptor.getStartOffset(),
                        assetFileDescriptor.getLength());
                sound.prepare();

                soundMap.put(name, sound);
                revSoundMap.put(sound, name);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sound;
    }

    public static void openBrowser(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(i);
    }

    public static void playSample(String sample) {
        // Does nothing once the menu framework's quit flag is set; a sample that was never loaded
        // is reported on stderr.
        if (!activity.menuMaster.quit){
            final MediaPlayer sound = soundMap.get(sample);
            if (sound != null) {
                try {
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            // A sample still playing just continues; a stopped or paused one is
                            // rewound, so playSample after stopSample starts from the beginning.
                            // The calls run on a new thread so the caller does not wait for them.
                            if (!sound.isPlaying()) {
                                sound.seekTo(0);
                            }
                            sound.start();
                        }
                    });
                    thread.start();
    
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            else {
                System.err.println("Could not play sound: " + sample);
            }
        }
    }

    /**
     * Reads all lines as UTF-8; on an error the lines read so far are returned. A leading byte
     * order mark is decoded as one character, which re-encodes to three bytes, so those bytes are
     * cut from the first line.
     */
    protected static Vector<String> read(InputStream stream) {
        Vector<String> result = new Vector<String>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    stream, "UTF8"));
            String actualLine;
            // Remove Byte Order Markers
            boolean firstLine = true;
            while ((actualLine = reader.readLine()) != null) {
                if (firstLine) {
                    firstLine = false;
                    byte[] bytes = actualLine.getBytes("UTF8");
                    // A first line of three bytes or fewer keeps any mark.
                    if (bytes.length > 3) {
                        // BOM: EF BB BF
                        boolean gotBom = true;
                        byte[] bom = { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };
                        for (int i = 0; i < 3; i++) {
                            if (bytes[i] != bom[i]) {
                                gotBom = false;
                                break;
                            }
                        }
                        if (gotBom) {
                            actualLine = new String(bytes, 3, bytes.length - 3,
                                    "UTF8");
                        }
                    }
                }

                result.add(actualLine);
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static Vector<String> readFile(String uri) {
        // App-private file names cannot contain path separators, so '/' becomes '_': "saves/slot1"
        // is read from "saves_slot1". writeText uses the same mapping, and a missing file gives an
        // empty vector.
        String fileName = uri.replace('/', '_');
        FileInputStream fis;
        try {
            fis = activity.openFileInput(fileName);
            return read(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return new Vector<String>();
    }

    /**
     * The assets folder "data/" and the suffix ".txt" are added: "texts/help" opens
     * "data/texts/help.txt". A missing asset gives an empty vector.
     */
    public static Vector<String> readResourceFile(String uri) {
        try {
            InputStream is;
            is = assetManager.open("data/" + uri + ".txt");
            return read(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new Vector<String>();
    }

    /**
     * Restores the state saved by create; x and y are not used.
     */
    public static void release(Object canvas, int x, int y) {
        ((Canvas) canvas).restore();
    }

    /**
     * The parent is read on the calling thread and the removal runs on the UI thread; a view
     * without a parent is left alone.
     */
    public static void removeFromSuperview(Object viewObject) {
        final View view = (View) viewObject;
        final ViewGroup g = (ViewGroup) view.getParent();
        if (g != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    g.removeView(view);
                }
            });
        }
    }

    /**
     * invalidate runs on the UI thread; a null view is ignored.
     */
    public static void repaint(Object viewObject) {
        if (viewObject != null) {
            final View view = (View) viewObject;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.invalidate();
                }
            });
        }
    }

    /**
     * Rotation is in degrees; the scales are factors around the view's pivot, with 1 meaning
     * unchanged.
     */
    public static void rotateScaleView(Object viewObject, int rotate,
            double scaleX, double scaleY) {
        final View view = (View) viewObject;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setRotation(rotate);
                view.setScaleX((float) scaleX);
                view.setScaleY((float) scaleY);
            }
        });
    }

    /**
     * Negative ids and empty slots send nothing and return 0, as does a successful send. A pending
     * positive error code is returned instead and the data is not sent.
     */
    public static int sendData(int id, int type, Vect data) {
        if (id > -1) {
            if (activity.net[id] != null) {
                if (activity.net[id].getError() > 0) {
                    return activity.net[id].getError();
                }
                activity.net[id].send(type, data);
            }
        }
        return 0;
    }

    /**
     * Removing the child and re-adding it at index 0 makes it draw first, behind its siblings; a
     * child not yet in parent is simply added there.
     */
    public static void sendToBack(Object parentObject, Object childObject) {
        final View parent = (View) parentObject;
        final View child = (View) childObject;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(child);
                    ((ViewGroup) parent).addView(child, 0);
                }
            }
        });
    }

    public static void setAlpha(Object viewObject, double alpha) {
        final View view = (View) viewObject;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setAlpha((float) alpha);
            }
        });
    }

    public static void setAnimatedImageDuration(Object aiObject, double dur) {

    }

    public static void setAnimatedImageImages(Object aiObject,
            Vector<Image> images) {

    }

    public static void setAnimatedImageRunOnce(Object aiObject, boolean notloop) {

    }

    public static void setBounds(Object viewObject, int x, int y, int width,
            int height) {

    }

    /**
     * The URL passed on is url and extension joined by a dot: "help" and "html" give "help.html".
     * Other view types are ignored.
     */
    public static void setBundleUrl(Object webViewObject, String url,
            String fn_extension) {
        if (webViewObject instanceof AWebView) {
            ((AWebView) webViewObject).setBundleURL(url + "." + fn_extension);
        }
    }

    /**
     * Does nothing when the center is unchanged. The new center is stored at once, while the
     * bounds are moved on the UI thread using the peer frame's size: center (100, 80) with a 40 by
     * 20 frame gives left 80 and top 70.
     */
    public static void setCenter(Object viewObject, int x, int y) {

        IAView view = (IAView) viewObject;
        if (x != view.getCenterX() || y != view.getCenterY()) {
            view.setCenter(x, y);
            final IAView finalView = view;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int width = finalView.getPeerFrame().width;
                    int height = finalView.getPeerFrame().height;
                    setViewFrame((View) finalView, finalView.getCenterX()
                            - width / 2, finalView.getCenterY() - height / 2,
                            width, height);
                }
            });
        }
    }

    /**
     * Saves the canvas state and clips in the current coordinates without moving the origin;
     * clearClip must follow to restore it.
     */
    public static void setClip(Object canvas, int x, int y, int width, int height) {
        ((Canvas) canvas).save();
        ((Canvas) canvas).clipRect(x, y, x + width, y + height);
    }

    /**
     * Components are fractions from 0 to 1, scaled to 0–255 and truncated: (1, 0.5, 0, 1) gives
     * alpha 255, red 255, green 127, blue 0. The canvas argument is not used; the color lands on
     * the shared paint for every canvas.
     */
    public static void setColor(Object canvas, double r, double g, double b,
            double alpha) {
        paint.setARGB((int) (255 * alpha), (int) (255 * r), (int) (255 * g),
                (int) (255 * b));
    }

    public static void setColor(Object canvas, int colorHex) {
        // Color.BLACK has a full alpha byte, so the result is always opaque, whatever the top byte
        // of colorHex holds.
        paint.setColor(Color.BLACK | (colorHex & 0x00FFFFFF));

    }

    public static void setColor(Object canvas, int colorHex, int alpha) {
        // alpha is expected in 0–255 and replaces the top byte: 128 with 0xFF0000 gives
        // half-transparent red.
        paint.setColor(alpha << 24 | (colorHex & 0x00FFFFFF));
    }

    public static void setFrame(Object viewObject, int x, int y, int width,
            int height) {

        final IAView v = (IAView) viewObject;
        // The center is stored synchronously, so getCenterX/Y reflect the new frame before the UI
        // thread applies the bounds; the halves round down, so x 10 with width 31 gives center x
        // 25.
        v.setCenter(x + width / 2, y + height / 2);
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                View v1 = (View) v;
                v1.setLeft(x);
                v1.setRight(x + width);
                v1.setTop(y);
                v1.setBottom(y + height);
            }
        });
    }

    /**
     * GONE removes the view from layout as well as from drawing.
     */
    public static void setHidden(Object viewObject, boolean hidden) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((View) viewObject).setVisibility(hidden ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * The line color is forced opaque through setColor, and the stroke width applies to all later
     * strokes of the shared paint.
     */
    public static void setLineStyle(Object canvas, int colorHex, double width) {
        setColor(canvas, colorHex);
        paint.setStrokeWidth((float) width);
    }

    /**
     * The orientation value is passed through unchanged; the SCREEN_ORIENTATION_ constants above
     * are the values meant for it.
     */
    public static void setScreenOrientation(int orientation) {

        activity.setRequestedOrientation(orientation);

    }

    /**
     * The view must be an AEditText; the size is in pixels.
     */
    public static void setTextFontSize(Object textView, final float size) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((AEditText) textView).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        });
    }

    public static void setTextViewListener(Object editText,
            TextInputListener listener) {
        if (editText instanceof AEditText) {
            ((AEditText) editText).setTextInputListener(listener);
        }
    }

    /**
     * Mode 1 makes a password field, -1 disables the field, and any other value gives an enabled
     * plain text field. Views that are not an EditText are ignored.
     */
    public static void setTextViewProp(Object editView, String hint,
            String value, int mode) {
        if (editView instanceof EditText) {
            final Object finalEditView = editView;
            final int finalMode = mode;
            final String finalValue = value;
            final String finalHint = hint;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EditText editText = (EditText) finalEditView;
                    editText.setText(finalValue);
                    editText.setHint(finalHint);
                    editText
                            .setInputType(InputType.TYPE_CLASS_TEXT
                                    | (finalMode == 1 ? InputType.TYPE_TEXT_VARIATION_PASSWORD
                                            : 0));
                    editText.setEnabled(finalMode != -1);

                    // If the field is also an AView with a peer, that peer, a JavaView, is asked
                    // to repaint.
                    if (finalEditView instanceof AView) {
                        if (((AView) finalEditView).peer != null) {
                            ((JavaView) ((AView) finalEditView).peer).repaint();
                        }
                    }
                }
            });
        }

    }

    public static void setUrl(Object webViewObject, String url, String base_url) {

    }

    public static void setViewClipped(Object sv, boolean scrollIndic) {

    }

    /**
     * Sets the bounds directly, without a layout pass: (10, 20, 30, 40) gives left 10, top 20,
     * right 40 and bottom 60.
     */
    private static void setViewFrame(View view, int x, int y, int width,
            int height) {
        view.setLeft(x);
        view.setTop(y);
        view.setRight(x + width);
        view.setBottom(y + height);
    }

    public static void startAnimatedImage(Object aiObject) {
        ((AAnimatedImage) aiObject).start();
    }

    /**
     * On the UI thread, reattaches the view if needed, animates only the properties this animation
     * changes, and tracks the animator in runningAnimations until it ends.
     */
    public static void startAnimation(final NativAnimation animation) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A view removed from its parent but with a stored parent is added back, so the
                // animation is visible.
                if (((View) animation.view.nativUIView).getParent() == null
                        && animation.view.nativParentView != null) {
                    ((ViewGroup) animation.view.nativParentView)
                            .addView((View) animation.view.nativUIView);
                }
                ArrayList<PropertyValuesHolder> holders = new ArrayList<PropertyValuesHolder>();
                if (animation.isAlphaChangeing()) {
                    holders.add(PropertyValuesHolder.ofFloat("alpha", animation
                            .getAlpha().floatValue()));
                }
                if (animation.isCenterChangeing()) {
                    // The View "x" and "y" properties are the top-left corner, so the target
                    // center becomes a corner using the frame size: center 100 with width 40 gives
                    // x 80.
                    holders.add(PropertyValuesHolder.ofFloat("x",
                            animation.getCenter().x
                                    - animation.view.frame.width / 2));

                    holders.add(PropertyValuesHolder.ofFloat("y",
                            animation.getCenter().y
                                    - animation.view.frame.height / 2));
                }
                if (animation.isRotateScaleChangeing()) {
                    double[] rotScale = animation.getRotateScale();
                    holders.add(PropertyValuesHolder.ofFloat("scaleX",
                            (float) rotScale[0]));
                    holders.add(PropertyValuesHolder.ofFloat("scaleY",
                            (float) rotScale[1]));
                    holders.add(PropertyValuesHolder.ofFloat("rotation",
                            (float) rotScale[2]));
                }
                BaseInterpolator interpolator = new AccelerateDecelerateInterpolator();
                // Curve 0 is linear, 1 accelerates and 2 decelerates; any other value keeps the
                // accelerate-then-decelerate default.
                switch (animation.getCurve()) {
                case 0:
                    interpolator = new LinearInterpolator();
                    break;
                case 1:
                    interpolator = new AccelerateInterpolator();
                    break;
                case 2:
                    interpolator = new DecelerateInterpolator();
                    break;
                }
                ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(
                        animation.view.nativUIView,
                        holders.toArray(new PropertyValuesHolder[holders.size()]));
                // Duration and delay are converted as value / 20 * 1000 ms, so 10 becomes 500 ms;
                // a negative delay becomes 0.
                anim.setDuration((int) (animation.getDuration() / 20f * 1000));
                anim.setStartDelay((int) Math.max(0,
                        animation.getDelay() / 20f * 1000));
                anim.setInterpolator(interpolator);
                // Registered before start, so the start, update and end listeners can find the
                // animation.
                runningAnimations.put(anim, animation);
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // An animator reports end after cancel, so removing the entry here makes
                        // onAnimationEnd skip the final frame update and animationFinished for a
                        // cancelled animation.
                        runningAnimations.remove(animation);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        NativAnimation nativAnim = runningAnimations
                                .remove(animation);
                        if (nativAnim != null) {
                            // The model frame is moved to the final position and setCenter stores
                            // the new center; since this runs on the UI thread, its bounds update
                            // runs at once.
                            if (nativAnim.isCenterChangeing()) {
                                int x = nativAnim.getCenter().x;
                                int y = nativAnim.getCenter().y;
                                nativAnim.view.frame.x = x
                                        - nativAnim.view.frame.width / 2;
                                nativAnim.view.frame.y = y
                                        - nativAnim.view.frame.height / 2;
                                setCenter(nativAnim.view.nativUIView, x, y);
                            }
                            // The empty one-millisecond translation replaces any running view
                            // animation. The bounds are then set to the frame and the translation
                            // reset to 0, since the animated x and y were held as translation and
                            // would otherwise shift the view a second time.
                            if (nativAnim.view.nativUIView != null) {
                                // force-clear the animation
                                TranslateAnimation nullAnim = new TranslateAnimation(
                                        0, 0, 0, 0);
                                nullAnim.setDuration(1);
                                ((View) nativAnim.view.nativUIView)
                                        .startAnimation(nullAnim);
                                Rectangle r = nativAnim.view.frame;
                                setFrame(nativAnim.view.nativUIView, r.x, r.y,
                                        r.width, r.height);
                                ((View) nativAnim.view.nativUIView)
                                        .setTranslationX(0);
                                ((View) nativAnim.view.nativUIView)
                                        .setTranslationY(0);
                            }
                            nativAnim.view.animationFinished(nativAnim);
                        }
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        NativAnimation nativAnim = runningAnimations
                                .get(animation);
                        if (nativAnim != null) {
                            nativAnim.view.animationStarted(nativAnim);
                        }
                    }
                });
                // The parent is invalidated on every frame so it redraws the moving child.
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        NativAnimation nativAnim = runningAnimations.get(animator);
                        View parentView = (View) nativAnim.view.nativParentView;
                        if (parentView != null) {
                            parentView.invalidate();
                        }
                    }
                });
                anim.start();
            }
        });
    }

    public static void stopAnimatedImage(Object aiObject) {
        ((AAnimatedImage) aiObject).stop();
    }

    public static void stopSample(String sample) {

        // Pauses the player on a separate thread; the next playSample rewinds it to the start.
        final MediaPlayer sound = soundMap.get(sample);
        try {
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    // a sample that was never loaded, or failed to load, has no player
                    if (sound != null && sound.isPlaying()) {
                        sound.pause();
                    }
                }
            });
            thread.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * The same AndroidImage may be stored under several names; unloadImage recycles its bitmap
     * only when the last of those names is removed.
     */
    public static void storeImage(String name, Object img) {
        imgs.put(name, (AndroidImage) img);
    }

    public static void storeOffScreen(String ref) {
        // Names and registers the image from the most recent createOffScreen; offScreen is null
        // until createOffScreen has run once.
        offScreen.name = ref;
        imgs.put(ref, offScreen);
    }

    public static double toDouble(String s) {
        // Malformed input throws NumberFormatException to the caller.
        return Double.parseDouble(s);
    }

    public static int toInt(String s) {
        return Integer.parseInt(s);
    }

    public static void unloadImage(Image image) {
        if (image != null) {
            unloadImage(image.name);
        }
    }

    public static void unloadImage(String name) {
        if (name != null) {
            // The name is removed first, then the remaining entries are compared by identity; the
            // bitmap is recycled and cleared only when no other name refers to the same object,
            // and the used heap is then logged in kB.
            AndroidImage androidImage = imgs.remove(name);
            // Really unload the image only when it is not stored under
            // another name as well
            if (androidImage != null) {
                boolean unloadMe = true;
                for (AndroidImage compareWith : imgs.values()) {
                    if (androidImage == compareWith) {
                        unloadMe = false;
                        break;
                    }
                }
                if (unloadMe) {
                    // not linked anywhere any longer
                    androidImage.bitmap.recycle();
                    androidImage.bitmap = null;
                    Log.i("Nativ", "Unload " + name + ": "
                            + (Runtime.getRuntime().totalMemory() - Runtime
                                    .getRuntime().freeMemory()) / 1024 + "kB");
                }
            }
        }
    }

    /**
     * Overwrites the private file named from uri as readFile does, writing each line in UTF-8
     * followed by "\n"; returns false on any error.
     */
    public static boolean writeText(String uri, Vector<String> lines) {
        String fileName = uri.replace('/', '_');
        FileOutputStream fos;
        try {
            fos = activity.openFileOutput(fileName, Context.MODE_PRIVATE);

            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
                    fos, "UTF8"));
            for (int i = 0; i < lines.size(); i++) {
                writer.write(lines.elementAt(i) + "\n");
            }
            writer.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void zpos(Object viewObject, int z) {
    }

    /**
     * Shared by all line, shape, color and text calls; it must be assigned before drawing, and its
     * color, style, stroke width, typeface and size carry over between calls.
     */
    public static Paint paint;
    /**
     * Used only for bitmaps; filtering smooths the scaling done for hiRes, loRes and stretched
     * draws.
     */
    static Paint imageDrawPaint = new Paint(Paint.FILTER_BITMAP_FLAG
            | Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
    /**
     * Scratch metrics reused by drawString on each call.
     */
    static FontMetrics fm = new FontMetrics();
    /**
     * Read when each text field is created and attached to it as its editor action listener.
     */
    public static TextView.OnEditorActionListener onEditorActionListener;

}
