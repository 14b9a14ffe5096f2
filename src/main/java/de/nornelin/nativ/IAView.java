/*
 * Lets the Android view wrappers expose their peer, the peer's frame and a stored center point in
 * one common way.
 */
package de.nornelin.nativ;

import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;

public interface IAView {

    public int getCenterY();

    public int getCenterX();

    public JavaView getPeer();

    public void setCenter(int x, int y);

    public Rectangle getPeerFrame();

}
