/*
 * Full-screen splash view that paints a background and a logo scaled to the current screen size.
 * layout resets rotation and scale, fits the frame to the screen, lays out the children and
 * repaints. draw picks the portrait or landscape placement.
 */
package de.nornelin.menu;

import de.nornelin.gen.Dimension;
import de.nornelin.gen.Image;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;

public class SplashView extends JavaView {
	Image img;
	Image logo;

	public SplashView() {
		super(new Rectangle(0, 0, MenuMaster.getScreenSize().width, MenuMaster.getScreenSize().height));
		img=MenuMaster.getImageLocal("menubg.jpg");
		logo = MenuMaster.getImageLocal("logo.png");
	}

	@Override
	public void layout() {
		Dimension d = MenuMaster.getScreenSize();
		setRotateScale(1, 1, 0);
		setFrame(0, 0, d.width, d.height);
		for (int i = 0; i < childs.size(); i++) {
			childs.get(i).layout();
		}
		repaint();
	}

	@Override
	public void draw(Object gr) {
		Dimension di = MenuMaster.getScreenSize();
		// logo image is 1500x446
		if (di.width < di.height) {
			// In portrait the background is a square whose side is the screen height, shifted left
			// so it is centred horizontally.
			Nativ.drawImage(gr, img, di.width/2 - di.height/2, 0, di.height, di.height);
			Nativ.drawImage(gr,logo, 0, di.height/12, di.width, 446 * di.width / 1500);
		} else {
			Nativ.drawImage(gr, img, 0, di.height/2-di.width/2, di.width,di.width);
			int dw=di.width;
			// In landscape the logo is capped at a third of the height. For example, 1920x1080
			// gives 446*1920/1500 = 570, which is more than 360, so dw becomes 1500*360/446 = 1210
			// and the logo is drawn 1210x359 and centred.
			if (446 * dw / 1500>di.height/3)
				dw=1500 * (di.height/3) / 446;
			Nativ.drawImage(gr,logo,di.width/2-dw/2, 0, dw, 446 * dw / 1500);
		}
	}

}
