/*
 * Wraps a native view handle created through Nativ and keeps a Java mirror of its frame,
 * visibility, parent and children. Children sit in childs in ascending z order, and setZ keeps
 * that list and the native subview order in step by removing and reinserting the view; addView and
 * toFront go through it. Animations enter a per-view queue through addAnimation, and the native
 * callbacks animationStarted and animationFinished advance it. Touches reach touchEvent, which
 * feeds one reused GeneralMotionEvent per gesture to the overridable motionEvent.
 */
package de.nornelin.gen;

import de.nornelin.nativ.Nativ;

import java.util.ArrayList;
import java.util.Vector;

public class JavaView  {
	protected static final String COOPER_BT_BLACK="CooperBT-Black";
    public Object nativUIView;
    public Object nativParentView;
    public Rectangle frame;
    Rectangle bounds;
    
    private boolean needRepaint;
    public JavaView parentView;
    /**
     * Kept sorted by ascending z; removeView and setZ lock on the parent's list.
     */
    public ArrayList<JavaView> childs=new ArrayList<>();
    private int z=0;
    /**
     * Only written by setCenter; getCenter asks the native view instead of reading this.
     */
    JvPoint center=new JvPoint(0, 0);
    Vector<NativAnimation> queue=new Vector<NativAnimation>();
    public boolean visibility=true;
    public boolean ignoreEvent=false;
    
    private void zOrderChanged(JavaView childView)
    {
    }
    /**
     * Starts at once when nothing is queued, or for a mix animation without a follow-on link;
     * otherwise it waits for animationFinished to pick it.
     */
    public void addAnimation(NativAnimation anim) {
		boolean start=false;
		if (queue.size()==0)
			start = true;
		else
		{
			if (anim.getType()==NativAnimation.TYPE_MIXANIM && anim.getFollowOnAnimation()==null)
				start = true;
		}
		// An animation that changes none of alpha, rotate/scale or center is neither queued nor
		// started.
		if (anim.isAlphaChangeing() || anim.isRotateScaleChangeing() || anim.isCenterChangeing())
		{
			queue.add(anim);
			if (start)
				Nativ.startAnimation(anim);
		}
	}
    public JavaView() {
		super();
	}
	public JavaView(Rectangle frame) {
		super();
		nativUIView=Nativ.createView(this, frame.x, frame.y, frame.width, frame.height);
		setFrame(frame.x, frame.y, frame.width, frame.height);
		setClipToBounds(true);
	}
    /**
     * An empty name gives a plain view, "WebView" a web view, any other name a native view of that
     * class; clipping is left unchanged here.
     */
    public JavaView(String clsName,Rectangle frame) {
		super();
		if (clsName.length() == 0)
			nativUIView=Nativ.createView(this, frame.x, frame.y, frame.width, frame.height);
		else if (clsName.equals("WebView"))
			nativUIView=Nativ.createWebView(this, frame.x, frame.y, frame.width, frame.height);
		else
			nativUIView=Nativ.createView(this, clsName,frame.x, frame.y, frame.width, frame.height);
		setFrame(frame.x, frame.y, frame.width, frame.height);
	}
	public void addView(JavaView jvView) {
		// The argument is ignored; this detaches jvView from any former parent. The append below
		// is undone by setZ's own removal before the ordered insertion.
		jvView.removeView(null);
		jvView.parentView=this;
		jvView.nativParentView=nativUIView;
		childs.add(jvView);
		// make the stored z differ so that setZ performs the ordered insertion
		int z=jvView.z;
		jvView.z=z^1;
		jvView.setZ(z);
	}
	public void animationFinished(NativAnimation anim) {
		if (anim!=null && queue.contains(anim))
			queue.remove(anim);
		if (anim.isHideAfterAnim())
		{
			anim.view.setVisibleState(false);
		}
		// Among waiting (not running) animations, the first without a follow-on link is the
		// fallback, but one linked to the animation that just ended wins at once: queue [A
		// unlinked, B linked to X] starts B when X ends, otherwise A. At most one starts per
		// finish.
		NativAnimation naWait=null;
		if (queue.size()>0)
		{
			for (int i=0;i<queue.size();i++)
			{
				NativAnimation naFor=queue.get(i);
				if (!naFor.isRunning())
				{
					if (naWait==null && naFor.getFollowOnAnimation()==null)
						naWait=naFor;
					if (anim.equals(naFor.getFollowOnAnimation()))
					{
						naWait=naFor;
						break;
					}
				}
			}
			if (naWait!=null)
			{
				Nativ.startAnimation(naWait);
			}

		}
	}
	public void animationStarted(NativAnimation anim) {
		// A "startsound" property names a sample played as the animation begins.
		if (anim.getProperty("startsound")!=null)
			Nativ.playSample((String) anim.getProperty("startsound"));
		if (!isVisible())
		{
			setVisibleState(true);
		}
	}
	public void down(int x, int y, int borderID, int type) {
	}
	public void draw(Object g) {
	}
	public double getAlpha() {
		return Nativ.getAlpha(nativUIView);
	}
	public JvPoint getCenter() {
		return new JvPoint(Nativ.getCenterX(nativUIView), Nativ.getCenterY(nativUIView));
	}
	public Rectangle getFrame() {
		return frame;
	}
	public int getHeight() {
		return frame.height;
	}
	public Vector<NativAnimation> getQueue() {
		return queue;
	}
	public int getWidth() {
		return frame.width;
	}
	public int getX() {
		return frame.x;
	}
	public int getY() {
		return frame.y;
	}
	public int getZ() {
		return z;
	}
	public boolean isIgnoreEvent() {
		return ignoreEvent;
	}
	public boolean isVisible() {
		return visibility;
	}
	public void layout() {
		for (int i=0;i<childs.size();i++)
			childs.get(i).layout();
	}
	/**
	 * Half the frame size subtracted from the native center gives the top-left corner: center
	 * (100,50), frame 40x20, local (5,5) give (85,45).
	 */
	public JvPoint loacalToScreenCoor(JvPoint localPt) {
		JvPoint center=getCenter();
		return new JvPoint(center.x-frame.width/2+localPt.x, center.y-frame.height/2+localPt.y);
	}
	public void motionEvent(GeneralMotionEvent gme) {
	}
	public void move(int x, int y, int borderID, int type) {
	}
	public void refresh() {
		if (needRepaint)
		{
			needRepaint=false;
		}
	}
	public void removeView(JavaView removeingView) {
		if (parentView!=null)
			synchronized (parentView.childs) {
				parentView.childs.remove(this);
			}
		Nativ.removeFromSuperview(nativUIView);
		parentView=null;
		nativParentView=null;
	}
	public void repaint() {
		Nativ.repaint(nativUIView);
	}
	public void setAlpha(float a) {
		Nativ.setAlpha(nativUIView, a);
	}
	public void setBounds(int x, int y, int width, int height) {
		bounds=new Rectangle(x, y, width, height);
		Nativ.setBounds(nativUIView, x, y, width, height);
	}
	public void setCenter(int x, int y) {
		setCenter(new JvPoint(x, y));
	}
	/**
	 * Frame position follows the center: center (100,50) with a 40x20 frame gives x=80, y=40.
	 */
	public void setCenter(JvPoint center) {
		this.center=center;
		this.frame.x=this.center.x-frame.width/2;
		this.frame.y=this.center.y-frame.height/2;
		Nativ.setCenter(nativUIView, center.x, center.y);
	}
	public void setClipToBounds(boolean b) {
		Nativ.setViewClipped(nativUIView, b);
	}
	public void setFrame(int x, int y, int width, int height) {
		frame=new Rectangle(x, y, width, height);
		Nativ.setFrame(nativUIView, x, y, width, height);
	}
	public void setIgnoreEvent(boolean ignoreEvent) {
		this.ignoreEvent = ignoreEvent;
	}
	public void setQueue(Vector<NativAnimation> queue) {
		this.queue = queue;
	}
	public void setRotateScale(double angle, double scale,double time) {
		Nativ.rotateScaleView(this.nativUIView, (int)time, angle, scale);
	}
	public void setVisibleState(boolean b) {
		if (this.visibility!=b)
		{
			this.visibility=b;
			if (b)
				Nativ.setHidden(nativUIView, false);
			else
			{
				Nativ.setHidden(nativUIView, true);
			}
			repaint();
		}
	} 
	public void setZ(int newZ) {
		if (newZ==z)
			return;
		boolean done=false;
		if (parentView!=null)
			synchronized (parentView.childs) {

				// removeView clears both parent references, so they are restored right after it.
				JavaView oldParent=parentView;
				removeView(this);
				parentView=oldParent;
				nativParentView=parentView.nativUIView;
				JavaView lastView=null;
				int lastIdx=oldParent.childs.size();
				z=newZ;
				// Insert before the first sibling with a larger z, so equal z values end up after
				// existing ones: siblings z [1,3,5] and newZ 4 give index 2, natively above the
				// z=3 view.
				for (int i=0;i<lastIdx;i++)
				{
					JavaView child=oldParent.childs.get(i);
					if (newZ<child.z)
					{
						//ordering Index
						oldParent.childs.add(i, this);

						if (lastView==null)
							Nativ.addViewAtIndex(oldParent.nativUIView,nativUIView, 0);
						else
							Nativ.addViewAboveView(oldParent.nativUIView,nativUIView,lastView.nativUIView);
						done=true;
						break;
					}
					lastView=child;
				}
				if (!done)	{
					oldParent.childs.add(this);
					Nativ.addView(oldParent.nativUIView, nativUIView);
				}
			}
		else
			z=newZ;
	}
	/**
	 * Changes only the native z position; z and the childs order stay as they are.
	 */
	public void setZVisual(int zPos) {
		Nativ.zpos(this.nativUIView, zPos);
	}
	public void soundFinished(String string) {
	}
	/**
	 * Takes the first child's z and moves to index 0, keeping the list sorted.
	 */
	public void toBack() {
		Nativ.sendToBack(nativParentView, nativUIView);
		if (parentView.childs.size()>0)
		{
			z=parentView.childs.get(0).z;
			parentView.childs.remove(this);
			parentView.childs.add(0, this);
		}
	}
	/**
	 * Lowering z by one makes setZ(z+1) differ from the stored value so it runs; last sibling z=7
	 * gives z 6, then setZ(7) appends after all siblings.
	 */
	public void toFront() {
		if (parentView.childs.size()>0)
		{
			z=parentView.childs.get(parentView.childs.size()-1).z-1;
			setZ(z+1);
		}
	}
	GeneralMotionEvent gme=null;
	/**
	 * Created lazily and reused for every touch of a gesture, stamped with the current time in
	 * milliseconds.
	 */
	public final void touchEvent(long pointerId,int x, int y,int screenX,int screenY,int action) {
		if (gme==null)
			gme=new GeneralMotionEvent();
		gme.event(pointerId,x, y, screenX, screenY, action,System.currentTimeMillis());
		motionEvent(gme);
		// types 1 and 3 end the gesture, so the next touch starts a fresh event
		if (action==GeneralMotionEvent.ACTION_UP || action==GeneralMotionEvent.ACTION_CANCEL)
		{
			gme=null;
		}
	}
	public void up(int x, int y, int borderID, int type) {
	}
}
