/*
 * Native web view of fixed size 211x40 that loads a URL on creation.
 */
package de.nornelin.menu;

import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;

public class CWebView extends Comps {

	public CWebView(String url, String bundle) {
		super("WebView", new Rectangle(0, 0, 211, 40));
		setUrl(url, bundle);
	}

	public void setPos(int x, int y) {
		super.setPos(x, y, 211, 40);
	}

	public void setUrl(String url, String bundle) {
		// A non-empty bundle selects the bundle call; an empty one selects the plain URL call.
		if (bundle.length() > 0) {
			Nativ.setBundleUrl(nativUIView, url, bundle);
		} else {
			Nativ.setUrl(nativUIView, url, bundle);
		}

	}

}
