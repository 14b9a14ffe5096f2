package de.nornelin.gen;

/**
 * Listener of a native text field (see Nativ.setTextViewListener); each call gets the peer of the
 * field.
 */
public interface TextInputListener {

	/** Editing of the field began (type 0) or ended. */
	public void changeEdit(Object nativUIView, int type);

	/** The most characters the field takes. */
	public int getMaxLength(Object nativUIView);

	/** Return was pressed in the field. */
	public void shouldReturn(Object nativUIView);
}
