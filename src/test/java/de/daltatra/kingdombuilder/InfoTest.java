package de.daltatra.kingdombuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ImageSpan;

import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.AWebView;
import de.nornelin.nativ.Nativ;

import org.junit.Test;

/** Job 3: the info button shows the bundled index.html with its images; the corner tap and back return. */
public class InfoTest extends Phone {

	@Test
	public void infoPageShowsIndexHtmlAndReturnsToTheMenu() {
		start();
		tap(150, 734);
		assertTrue(waitFor(() -> MenuMaster.curPage == 4, 20000));
		AWebView web = (AWebView) MenuData.webv.nativUIView;
		Spanned html = (Spanned) web.getText();
		assertTrue(html.toString().contains("Build settlements on a board of hexagons"));
		ImageSpan[] images = html.getSpans(0, html.length(), ImageSpan.class);
		assertEquals(2, images.length);
		// the images index.html names, at their own sizes
		assertEquals("logo.png 750", images[0].getSource() + " " + images[0].getDrawable().getIntrinsicWidth());
		assertEquals("tut_2.png 280", images[1].getSource() + " " + images[1].getDrawable().getIntrinsicWidth());

		tap(29, 29); // the back button in the top left corner
		assertTrue(waitFor(() -> MenuMaster.curPage == 0, 20000));
		tap(150, 734);
		assertTrue(waitFor(() -> MenuMaster.curPage == 4, 20000));
		command("back");
		assertTrue(waitFor(() -> MenuMaster.curPage == 0, 20000));
	}

	/** A bundled file whose text runs over several lines keeps a space where each line ends. */
	@Test
	public void bundledTextKeepsASpaceAtEachLineEnd() {
		start();
		AWebView web = (AWebView) MenuData.webv.nativUIView;
		Nativ.setBundleUrl(web, "langen", "txt");
		assertTrue(web.getText().toString().startsWith("Spielen=Play Champions=Champions Tutorial=Tutorial"));
	}
}
