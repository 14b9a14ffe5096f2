/*
 * Describes one animation of a JavaView: optional target alpha, rotate/scale triple and center,
 * plus duration (50 by default), delay, curve, type and an optional follow-on link. A null target
 * means that property is not animated, which the is...Changeing checks report and addAnimation
 * uses to decide whether to queue. The native layer calls animationStarted and animationFinished,
 * which flip running and forward to the view, where running and followOnAnimation choose the next
 * animation to start.
 */
package de.nornelin.gen;

import java.util.Hashtable;

public class NativAnimation {
	private static int ID_COUNTER=0;
	public static final int TYPE_FOLLOWANIM = 0;
	public static final int TYPE_MIXANIM = 1;
	public static final int CURVE_LINEAR = 0;
	public static final int CURVE_EASE_IN = 1;
	public static final int CURVE_EASE_OUT = 2;
	public static final int CURVE_EASE_IN_OUT = 3;

	long duration;
	/**
	 * A mix animation without a follow-on starts at once even when the view's queue is busy; the
	 * default follow type waits its turn.
	 */
	int type=TYPE_FOLLOWANIM;
	long delay=0;
	JvPoint center=null;
	NativAnimation followOnAnimation;
	Hashtable<String, Object> properties;
	boolean running=false;
	double rotateScale[]=null;
	Float alpha=null;
	int curve=CURVE_LINEAR;
	public JavaView view;
	boolean hideAfterAnim=false;

	public NativAnimation(JavaView view) {
		super();
		this.duration = 50;
		this.view=view;
	}
	public void animationFinished() {
		running = false;
		view.animationFinished(this);
	}
	public void animationStarted() {
		running = true;
		view.animationStarted(this);
	}
	public Float getAlpha() {
		return alpha;
	}
	public JvPoint getCenter() {
		// With no target center, the view's current native center is returned.
		return center!=null?center:view.getCenter();
	}
	public int getCurve() {
		return curve;
	}
	public long getDelay() {
		return delay;
	}
	public long getDuration() {
		return duration;
	}
	public NativAnimation getFollowOnAnimation() {
		return followOnAnimation;
	}
	
	public Object getProperty(String key) {
		return properties!=null?properties.get(key):null;
	}
	public double[] getRotateScale() {
		return rotateScale;
	}
	public int getType() {
		return type;
	}
	public boolean isAlphaChangeing() {
		return this.alpha!=null;
	}
	public boolean isCenterChangeing() {
		return center!=null;
	}
	
	public boolean isHideAfterAnim() {
		return hideAfterAnim;
	}
	public boolean isRotateScaleChangeing() {
		return this.rotateScale!=null;
	}
	public boolean isRunning() {
		return running;
	}
	public void setAlpha(float alpha) {
		this.alpha=alpha;
	}
	public void setCenter(int x, int y) {
		setCenter(new JvPoint(x, y));
	}
	public void setCenter(JvPoint center) {
		this.center=center;
	}
	public void setCurve(int curve) {
		this.curve = curve;
	}
	public void setDelay(long delay) {
		this.delay = delay;
	}
	public void setDuration(long duration) {
		this.duration = duration;
	}
	public void setFollowOnAnimation(NativAnimation followOnAnimation) {
		this.followOnAnimation = followOnAnimation;
		
	}
	public void setHideAfterAnim(boolean hideAfterAnim) {
		this.hideAfterAnim = hideAfterAnim;
	}

	public void setProperty(String key,Object value) {
		// Created on first use; Hashtable rejects null keys and values.
		if (properties==null)
			properties=new Hashtable<>();
		properties.put(key,value);
	}
	public void setRotateScale(double angle,double scale,double layer) {
		// Stored as [angle, scale, layer].
		rotateScale=new double[]{angle,scale,layer};
	}
	public void setType(int type) {
		this.type = type;
	} 
}
