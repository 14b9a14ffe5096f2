/*
 * Wraps an Android EditText for a cross-platform view peer. It stores a center point set through
 * IAView, lets the peer draw beneath the typed text, and caps input length using a
 * TextInputListener. AOnEditorActionListener later reads the listener kept in tiListener when the
 * editor action fires.
 */
package de.nornelin.nativ;

import android.content.Context;
import android.graphics.Canvas;
import android.text.InputFilter;
import android.widget.EditText;

import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.gen.TextInputListener;

public class AEditText extends EditText implements IAView{
    public Object peer;
    int centerX,centerY;
    public TextInputListener tiListener;
    public AEditText(Context context,Object peer) {
        super(context);
        this.peer=peer;
    }

    /**
     * @return the centerX
     */
    public int getCenterX() {
        return centerX;
    }

    /**
     * @return the centerY
     */
    public int getCenterY() {
        return centerY;
    }

    /**
     * @return the peer
     */
    public JavaView getPeer() {
        return ((JavaView)peer);
    }

    public Rectangle getPeerFrame(){
        return ((JavaView)peer).frame;
    }

    @Override
    protected void onDraw (Canvas canvas) {
        if(peer instanceof JavaView) {
            // Translating by the scroll offset keeps the peer's drawing fixed while the text
            // scrolls; restore undoes the shift before super.onDraw paints the text on top.
            float sx = getScrollX();
            float sy = getScrollY();
            canvas.save();
            canvas.translate(sx, sy);
            ((JavaView) peer).draw(canvas);
            canvas.restore();
        }
        super.onDraw(canvas);
    }

    /* (non-Javadoc)
     * @see de.nornelin.nativ.IAView#setCenter(int, int)
     */
    @Override
    public void setCenter(int x, int y) {
        centerX=x;
        centerY=y;
    }

    public void setTextInputListener(TextInputListener l) {
        tiListener=l;
        // Replaces any existing filters with a single length cap that the listener gives for this
        // peer; l must not be null.
        InputFilter[] fs=new InputFilter[1];
        fs[0] = new InputFilter.LengthFilter(l.getMaxLength(peer));
        setFilters(fs);
    }
}
