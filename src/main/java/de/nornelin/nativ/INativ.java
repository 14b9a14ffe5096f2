/*
 * Declares the bridge that portable game code uses for native work: creating and arranging views,
 * drawing on a graphics object, images and animations, sounds, text input, files, web views and
 * client network connections. Views, graphics contexts and bitmaps are passed as plain Object
 * handles, so only an implementation handles the native types. Network calls refer to a connection
 * by an int slot and return int status codes.
 */
package de.nornelin.nativ;

import de.nornelin.gen.Image;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Network;
import de.nornelin.gen.TextInputListener;
import de.nornelin.server.Vect;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Vector;

public interface INativ {
	public abstract void setHidden(Object view, boolean hide);

	public abstract void removeFromSuperview(Object view);

	public abstract void setAlpha(Object view, double alpha);

	/**
	 * Returns an opaque handle for a new child of parent with the given frame; that handle is what
	 * the other view methods here expect as their view or v argument.
	 */
	public abstract Object createView(Object parent, int x, int y, int w,
			int h);

	/**
	 * Invokes the reflected method on the UI thread on receiver, with args as its
	 * arguments.
	 */
	public abstract void runOnUIThread(Method method, Object receiver, Object[] args);

	public abstract int getCenterX(Object view);

	public abstract int getCenterY(Object view);

	public abstract void setCenter(Object view, int x, int y);

	public abstract void rotateScaleView(Object view, int angle, double scaleX, double scaleY);

	public abstract void storeOffScreen(String filename);

	public abstract void drawRect(Object gr, int x, int y, int w, int h);

	public abstract void fillRect(Object gr, int x, int y, int w, int h);

	public abstract void fillPolygon(Object gr, int[] xs, int[] ys, int n);

	public abstract void drawLine(Object gr, int x1, int y1, int x2, int y2);

	public abstract void drawString(Object gr, String s, int x, int y, int size, int align);

	public abstract void fillRoundRect(Object gr, int x, int y, int w, int h, int radius);

	public abstract void drawRoundRect(Object gr, int x, int y, int w, int h, int radius);

	/**
	 * Colour comes in two forms: these four double components, or the int overloads below that
	 * take one colour value with an optional separate alpha.
	 */
	public abstract void setColor(Object gr, double r, double g, double b, double a);

	public abstract void setLineStyle(Object gr,int lineStyle, double lineWidth);

	public abstract Object createOffScreen(int w, int h);

	/**
	 * The String overloads name the image by file instead of passing a loaded Image.
	 */
	public abstract void drawImage(Object gr, String img, int x, int y, int w, int h);

	/**
	 * Source-rectangle form: draws the region sx, sy, swidth, sheight of img into the destination
	 * rectangle x, y, w, h.
	 */
	public abstract void drawImage(Object gr, Image img, int sx, int sy,
			int swidth, int sheight, int x, int y, int w, int h);

	public abstract void drawImage(Object gr, Image img, int x, int y,
			int width, int height);

	public abstract void drawImage(Object gr, Image img, int x, int y);

	public abstract void clearClip(Object gr);

	public abstract void setClip(Object v, int x, int y, int width, int height);

	public abstract void setFrame(Object v, int x, int y, int width, int height);

	public abstract void setBounds(Object v, int x, int y, int width, int height);

	public abstract int getScreenWidth();

	public abstract int getScreenHeight();

	/**
	 * Child order can be set on insertion with addViewAtIndex or addViewAboveView, or afterwards
	 * with bringToFront, sendToBack and zpos.
	 */
	public abstract void bringToFront(Object parent, Object child);

	public abstract void sendToBack(Object parent, Object child);

	public abstract void zpos(Object v, int x);

	public abstract void setColor(Object gr, int color);

	public abstract void setColor(Object gr, int color, int alpha);

	public abstract void drawImage(Object gr, String img, int x, int y);

	public abstract double getAlpha(Object v);

	/**
	 * Together with the duration, run-once, start, stop and running calls further down, this makes
	 * up the control set for animated-image views.
	 */
	public abstract void setAnimatedImageImages(Object view, Vector<Image> v);

	public abstract void setAnimatedImageDuration(Object view, double dur);

	public abstract void addViewAboveView(Object parent, Object child,
			Object above);

	public abstract void startAnimation(NativAnimation na);

	public abstract Serializable castSerializable(Object o);

	public abstract void callbackSample(String sample, Object rec);

	public abstract String getSplitString();

	public abstract int getStringWidth(String s, int size,
			String fontname);

	public abstract void openBrowser(String url);

	public abstract Vector<String> readFile(String filename);

	public abstract void drawString(Object gr, String s, int size, String fontname, int x, int y, int align, int length);

	/**
	 * The same as the previous overload, plus a colour for this string only.
	 */
	public abstract void drawString(Object gr, String s, int size, String fontname, int x, int y, int align, int length, int color);

	public abstract void setScreenOrientation(int orientation);

	public abstract void addView(Object parent, Object child);
	
	public abstract void addViewAtIndex(Object parent, Object child,int i);
	
	public abstract int getImageWidth(String img);

	public abstract int getImageHeight(String img);

	public abstract Image getColorfilteredImage(String source,String target, int color);
	
	public abstract void repaint(Object view);

	public abstract void setTextFontSize(Object v, float f);
	
	public abstract String getText(Object v);

	public abstract void setTextViewListener(Object v,TextInputListener t);

	public abstract String getLanguage();

	float getDensity();

	Object imageFromBytes(String filename, byte[] imag);

	Network getNetwork();

	public String getUrlRequest(String urls);

	public void endEditing(Object textView);

	/**
	 * Opens the connection in slot id and logs in. In NativImpl a result of 0 means success, and
	 * any nonzero value is a failure or connection error code.
	 */
	public int connectClient(int id,String name,String pwd,String language);

	public int close(int id);

	/**
	 * Sends the Vect payload as a message of the given type over connection slot i.
	 */
	public int sendData(int i, int type, Vect v);

	public Object loadImage(String filename);

	public Object loadImage(String filename, double factor);

	public void release(Object gr, int x, int y);

	public Object loadImage(String filename, int maxsize, int count);

	String getSystem();
	
	String getSubSystem();

	public Object createWebView(Object scrollView, int x, int y, int w, int h);

	public void setUrl(Object v, String url,String bname);
	
	public void setBundleUrl(Object v, String url,String bname);

	void create(Object gr, int x, int y, int w, int h);

	public Object getCallbackSample(Object o);

	void unloadImage(String filename);

	public void setTextViewProp(Object v, String hint, String value, int mode);

	int toInt(String s);

	double toDouble(String s);

	void setViewClipped(Object v,boolean b);

/**
 * Sets whether an animated-image view plays its frames once instead of looping.
 */
public void setAnimatedImageRunOnce(Object view, boolean b);

public void startAnimatedImage(Object view);

public void stopAnimatedImage(Object view);

public void unloadImage(Image image);

boolean isAnimatedImageRunning(Object view);

void storeImage(String name,Object bmp);

/**
 * Sounds are addressed by name. NativImpl's playSample looks the name up in a sound map and only
 * prints an error when it is not there.
 */
public Object loadSample(String name);

public void playSample(String name);

public void stopSample(String name);

/**
 * Writes the strings to path and reports the outcome as a boolean.
 */
boolean writeText(String path, Vector<String> strings);

/**
 * Overload of createView that also takes a name for the new view.
 */
Object createView(Object view, String name, int x, int y, int w, int h);

Vector<String> readResourceFile(String string);
}
