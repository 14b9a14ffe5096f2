package de.nornelin.menu;

import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;

/**
 * The visible screen rectangle, the view being edited and its rectangle on screen (both null when
 * none). A listener that consumes it keeps MenuMaster from moving the page itself.
 */
public class VisibleScreenRectChangedEvent {

	public final Rectangle visibleRect;
	public final JavaView view;
	public final Rectangle viewRect;
	boolean consumed=false;

	public VisibleScreenRectChangedEvent(Rectangle visibleRect, JavaView view, Rectangle viewRect) {
		this.visibleRect=visibleRect;
		this.view=view;
		this.viewRect=viewRect;
	}

	public void consume() {
		consumed=true;
	}

	public boolean isConsumed() {
		return consumed;
	}
}
