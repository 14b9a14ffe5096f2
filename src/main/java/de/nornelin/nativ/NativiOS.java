/*
 * Declares the Java side of a native host bridge. Static native methods create, arrange, clip and
 * animate views, draw on off-screen surfaces, measure text, load and draw images, play samples,
 * read and write files, and open network links. Host objects travel as plain Object handles or int
 * ids. Static tables hold loaded images, sounds and callbacks, along with screen metrics whose
 * defaults the host can overwrite through the setters. Loading the class writes one line to
 * standard error.
 */
package de.nornelin.nativ;

import de.nornelin.gen.Image;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Network;
import de.nornelin.gen.TextInputListener;
import de.nornelin.server.Vect;

import java.util.Hashtable;
import java.util.Vector;

public class NativiOS {
    static {
        // Runs once when the class is loaded and only prints to standard error.
        System.err.println("-static AnimHelper *help;");
    }
    /**
     * cons, imgs and sounds are keyed by name; of these, only imgs is filled by code shown here,
     * through storeImage.
     */
    public static Hashtable<String,Object> cons=new Hashtable<String, Object>();
    public static Hashtable<String,Object> imgs=new Hashtable<String, Object>();
    public static Hashtable<String,Object> sounds=new Hashtable<String, Object>();
    /**
     * Hashtable synchronizes each call, so these tables can be touched from several threads one
     * call at a time.
     */
    public static Hashtable<Object,Object> calls=new Hashtable<Object, Object>();	//sample as key
    /**
     * Untyped host handles for the two network roles; null means no handle is stored.
     */
    public static Object server=null;
    public static Object client=null;
    /**
     * Default density until setDensity is called; getDensity returns whatever was stored last,
     * without any range check.
     */
    public static float density=264f;
    /**
     * Screen size defaults of 320 by 480, used until the host sets real values; getScreenWidth and
     * getScreenHeight read these fields directly.
     */
    public static int screenDimensionWidth=320;
    public static int screenDimensionHeight=480;
    /**
     * Values passed as typ to setScreenOrientation.
     */
    public static final int SCREEN_ORIENTATION_LANDSCAPE=0;
    public static final int SCREEN_ORIENTATION_PORTRAIT=1;
    public static final int SCREEN_ORIENTATION_FREE=2;

    public static native Object createWebView(Object peerParent, int x, int y,
            int width, int height);
    /**
     * The two createView overloads differ in that the second also takes a view name.
     */
    public static native Object createView(Object peerParent, int x, int y,
            int width, int height);
    public static native void openBrowser(String url);
    public static native void drawLine(Object offScreen, int i, int j, int x1, int y1);
    public static native void drawRoundRect(Object offScreen, int x, int y,
            int width, int height,int rad);
    public static native void setLineStyle(Object offScreen, int orient, double d);
    public static native void fillRoundRect(Object offScreen, int x, int y,
            int width, int height, int i);
    public static native void drawImage(Object offScreen, Image image, int x, int y);
    public static native String getSplitString();
    public static native void callbackSample(String sample, Object listener);
    public static native Object createOffScreen(int width, int height);
    public static native Object getCallbackSample(Object sample);
    public static native void storeOffScreen(String offScreen);
    public static native Object createView(Object peer,String viewName, int x, int y, int width, int height);
    /**
     * Two connectClient overloads exist: this one takes type, url, port and name and returns an
     * int, and the other takes no arguments; close and sendData also work on int values.
     */
    public static native int connectClient(int type,String url,String port,String name);
    public static native int close(int a);
    public static native int sendData(int a,int b,Vect v);
    public static native void connectClient();
    public static native void startServer();
    /**
     * Three drawString overloads exist: this one takes color and size, and the other two take a
     * font name, style, arch, size and h, with the last one adding w.
     */
    public static native void drawString(Object object, String text, int x, int y, int color, int size);
    /**
     * Text width depends on the size and the font name as well as the string.
     */
    public static native int getStringWidth(String s,int size,String name);
    public static native void addView(Object super1, Object sub);
    public static native void addViewAboveView(Object super1, Object sub, Object a);
    public static native void addViewAtIndex(Object super1, Object sub, int i);
    public static native void sendToBack(Object super1, Object sub);
    public static native void removeFromSuperview(Object object);
    public static native void endEditing(Object editText);
    /**
     * writeText reports success as a boolean, while the read methods return the file's lines as a
     * Vector of strings.
     */
    public static native boolean writeText(String resource, Vector<String> text);
    public static native Vector<String> readResourceFile(String resource);
    public static native Vector<String> readFile(String resource);
    public static native void setClip(Object object, int x, int y, int width, int height);
    public static native void clearClip(Object object);
    public static native void rotateView(Object object, int angle);
    public static native void setScreenOrientation(int typ);
    /**
     * Three setColor overloads exist: an int color, an int color with alpha, and four doubles r,
     * g, b and d.
     */
    public static native void setColor(Object object, int iColor);
    public static native void setColor(Object object, int iColor, int alpha);
    public static native void setBounds(Object object, int x, int y, int width, int height);
    public static native void zpos(Object object, int z);
    public static native void rotateScaleView(Object object, int angle, double x, double y);
    public static native void bringToFront(Object super1, Object sub);
    public static native void repaint(Object aacWrapper);
    public static native void drawString(Object object,String s,int x, String name,int style,int arch,int size, int h);
    public static native void drawString(Object object,String s,int x, String name,int style,int arch,int size, int h,int w);
    public static native boolean isInside(Object object, int x, int y);
    public static native void create(Object object, int i, int j, int width, int height);
    public static native void release(Object object, int x, int y);
    public static native void setHidden(Object object, boolean h);
    public static native void setAlpha(Object object, double alp);
    public static native double getAlpha(Object object);
    public static native int getCenterX(Object object);		// needed for Views
    public static native int getCenterY(Object object);
    public static native void setCenter(Object object, int imgX, int imgY);
    public static native int getImageWidth(String string);
    public static native int getImageHeight(String string);
    public static native void setViewClipped(Object a,boolean s);
    /**
     * setUrl and setBundleUrl take the same arguments, a web view handle, a url and a file name.
     */
    public static native void setUrl(Object webView, String url,String file);
    public static native void setBundleUrl(Object webView, String url,String file);
    public static native String getText(Object a);
    /**
     * The counterpart of AEditText.setTextInputListener on the Android side.
     */
    public static native void setTextViewListener(Object a,TextInputListener listener);
    public static native void setTextViewProp(Object tv,String prop,String value,int i);
    public static native void playSample(String s);
    public static native void stopSample(String s);
    /**
     * The animated-image calls set frames, duration and run-once for a handle, and then start,
     * stop or query it, as AAnimatedImage does on Android.
     */
    public static native void setAnimatedImageImages(Object object, Vector<Image> images);	// animated image
    public static native void setAnimatedImageDuration(Object object, double duration);
    public static native void setAnimatedImageRunOnce(Object object, boolean runOnce);
    public static native void startAnimatedImage(Object object);
    public static native void stopAnimatedImage(Object object);
    public static native boolean isAnimatedImageRunning(Object object);
    public static native void unloadImage(String name);
    public static native void drawImage(Object imv, String name, int x, int y);
    /**
     * drawImage has five overloads: by Image or by name at a point, by Image or by name with a
     * width and height, and by Image copying a source rectangle sx, sy, sw, sh into a destination
     * rectangle dx, dy, dw, dh.
     */
    public static native void drawImage(Object imv, Image image, int x, int y,
            int w, int h);
    public static native void drawImage(Object imv, Image image, int sx, int sy,
            int sw, int sh, int dx, int dy, int dw, int dh);
    public static native void drawImage(Object imv, String name, int x, int y,
            int w, int h);
    public static native Object loadSample(String sampleName);
    /**
     * One loadImage overload also takes a flag for requesting the hi-res version.
     */
    public static native Object loadImage(String iD,boolean useHiResVersion);
    public static native Object loadImage(String iD);
    public static native void fillPolygon(Object offScreen, int[] xPoints, int[] yPoints,
            int nPoints);
    public static native void fillRect(Object offScreen, int i, int j, int k, int l);
    public static native void drawRect(Object offScreen,int i, int j, int k, int l);
    public static native void setColor(Object offScreen,double r, double g, double b, double d);
    public static native void setFrame(Object aacWrapper, int x, int y,
            int width, int height);
    public static native void startAnimation(Object peer);
    public static native String getLanguage();
    public static native double toDouble(String s);
    public static native int toInt(String s);
    /**
     * Replaces any earlier entry with the same name; Hashtable throws NullPointerException for a
     * null name or bitmap.
     */
    public static void storeImage(String name,Object bmp){
            imgs.put(name,bmp);
    }
    /**
     * Builds a NativAnimation with a null argument and passes its rotate-scale values to the host
     * for a null view, with element 2 as the angle and elements 0 and 1 as x and y; the int cast
     * truncates, so an angle of 45.9 becomes 45.
     */
    static public void testi(){
    NativAnimation napp=new NativAnimation(null);
    double[] dd=napp.getRotateScale();
    rotateScaleView(null,(int) dd[2],dd[0],dd[1]);
    }
    public static float getDensity(){
        return density;
    }
    public static void setDensity(float d){
        density=d;
    }
    public static void setScreenDimensionWidth(int width){
        screenDimensionWidth=width;
    }
    public static void setScreenDimensionHeight(int height){
        screenDimensionHeight=height;
    }
    public static int getScreenHeight(){
        return screenDimensionHeight;
    }
    public static int getScreenWidth(){
        return screenDimensionWidth;
    }
    /**
     * Returns a new instance on every call; callers that need one shared object must keep it
     * themselves.
     */
    public static Network getNetwork(){
        return new NetworkiOS();
    }

}
