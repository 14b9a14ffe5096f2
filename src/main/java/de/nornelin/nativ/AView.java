package de.nornelin.nativ;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;

/**
 * The Android view of a JavaView: paints bgColor and then its peer, and keeps every child where
 * Nativ.setFrame/setCenter put it, so no layout pass moves them.
 */
public class AView extends ViewGroup implements IAView {
    public Object peer;
    int centerX,centerY;
    /** ARGB colour painted under the peer; 0 leaves the view transparent. */
    int bgColor=0;

    public AView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    @Override
    public int getCenterX() {
        return centerX;
    }

    @Override
    public int getCenterY() {
        return centerY;
    }

    @Override
    public JavaView getPeer() {
        return (JavaView) peer;
    }

    @Override
    public Rectangle getPeerFrame() {
        return peer!=null?getPeer().frame:null;
    }

    @Override
    public void setCenter(int x, int y) {
        centerX=x;
        centerY=y;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawARGB(bgColor>>24&0xff,bgColor>>16&0xff,bgColor>>8&0xff,bgColor&0xff);
        if(peer!=null)
            ((JavaView)peer).draw(canvas);
    }

    /**
     * Each child is measured at the size it has now; this view takes the size it is given.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for(int i=0;i<getChildCount();i++){
            View child=getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(child.getWidth(),MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(child.getHeight(),MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(getDefaultSize(getWidth(),widthMeasureSpec),getDefaultSize(getHeight(),heightMeasureSpec));
    }

    /**
     * Children stay at the bounds Nativ gave them.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for(int i=0;i<getChildCount();i++){
            View child=getChildAt(i);
            child.layout(child.getLeft(),child.getTop(),child.getRight(),child.getBottom());
        }
    }
}
