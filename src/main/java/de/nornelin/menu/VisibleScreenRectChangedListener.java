package de.nornelin.menu;

/**
 * Told by MenuMaster when the visible part of the screen changes (e.g. the keyboard opens).
 */
public interface VisibleScreenRectChangedListener {

	public void visibleScreenRectChanged(VisibleScreenRectChangedEvent e);
}
