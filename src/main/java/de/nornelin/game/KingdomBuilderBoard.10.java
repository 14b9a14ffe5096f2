package de.nornelin.game;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MenuData;
import de.nornelin.nativ.Nativ;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class KingdomBuilderBoard extends JavaView implements KingdomBuilderGameListener, Runnable
{
	// Figuren
	// Plättchen
	// Karten + Rückseite
	// Kingdom Builder Karten
	// Sonstige
	private Image[] kbFiguren, kbPlaettchen, kbKarten, kbKbKarten, kbWertungFaces, kbSonst;

	public KingdomBuilderGame game;

	/**
	 * An animated board sprite. The low byte of obj selects the kind (OBJ_*), and higher bytes
	 * carry per-kind indices. x/y is the target position and startX/startY the origin. The drawn
	 * position is interpolated between them by pos, where 0 is the start and 1 the target.
	 */
	class GraphObject extends JavaView
	{
		public static final String KEY_END_OBJ = "endobject";
		public static final String KEY_START_OBJ = "startobject";
		public static final int OBJ_FIGUR = 1;
		public static final int OBJ_ORTSPLAETTCHEN = 2;
		public static final int OBJ_KARTE = 3;
		public static final int OBJ_NEXT_BUTTON = 4;
		public static final int OBJ_KBKARTE = 5;
		public static final int OBJ_PLAETTCHEN_TT = 6;
		public static final int OBJ_HEX_FADE = 7;
		public static final int OBJ_SIEGPUNKT = 8;
		public static final int OBJ_ZAHL_FADE = 9;
		public static final int OBJ_BACKBUTTON = 10;
		public static final int OBJ_WERTUNG = 11;
		int id, obj, x, y, h, startX, startY, startObj, startRot, t = 1, d = 1, width = -1, height = -1;
		boolean centerLoc = false;
		boolean highlight = false, flip = false, revers = false, flying = false, inOut = false, hideAfterAnim = false;
		double startScale = 1, pos = 1;

		public GraphObject(int obj, int id)
		{
			// The 1x1 frame is replaced below once the kind is known. Kinds without a branch keep
			// width and height at -1.
			super(new Rectangle(0, 0, 1, 1));
			ignoreEvent = true;

			if ((obj & 0xff) == OBJ_WERTUNG)
			{
				centerLoc = true;
				width = 130;
				height = 143;
				setFrame(0, 0, width, height);
			}

			if ((obj & 0xff) == OBJ_BACKBUTTON)
			{
				centerLoc = true;
				width = 48;
				height = 48;
				setFrame(0, 0, width, height);
			}
			else if ((obj & 0xff) == OBJ_FIGUR)
			{
				centerLoc = true;
				width = 34;
				height = 34;
				setFrame(0, 0, width, height);
			}
			else if ((obj & 0xff) == OBJ_SIEGPUNKT)
			{
				centerLoc = true;
				width = 39;
				height = 39;
				setFrame(0, 0, width, height);
			}
			else if ((obj & 0xff) == OBJ_HEX_FADE)
			{
				width = 40;
				height = 40;
				setFrame(0, 0, width - 2, height + 4);
			}
			else if ((obj & 0xff) == OBJ_ORTSPLAETTCHEN)
			{
				// Bits 8-15 pick the tile image, so the frame matches that image's size.
				height = kbPlaettchen[(obj >> 8) & 0xff].getImgHeight();
				width = kbPlaettchen[(obj >> 8) & 0xff].getImgWidth();
				setFrame(0, 0, width, height);
			}
			else if ((obj & 0xff) == OBJ_NEXT_BUTTON)
			{
				height = 22;
				width = 99;
				centerLoc = true;
				ignoreEvent = false;
				setFrame(0, 0, width, height);
			}
			else if ((obj & 0xff) == OBJ_KARTE)
			{
				centerLoc = true;
				int[] sizes = new int[] { 92, 70 };
				height = sizes[1];
				width = sizes[0];
				setFrame(0, 0, width, height);
			}
			else if ((obj & 0xff) == OBJ_PLAETTCHEN_TT)
			{
				centerLoc = true;
				width = coD(220);
				String[] bubbleTxt = getBubbleArray(toolTips[(obj >> 8) & 0xff], "Helvetica", coD(12), width - 20);
				// The tooltip height grows with the number of wrapped text lines, at coD(14) per
				// line.
				int tooltipHeight = coD(110) + (int) ((bubbleTxt.length * coD(14)) - 20 * scale);

				setFrame(0, 0, width, tooltipHeight);
				ignoreEvent = false;
			}

			this.obj = obj;
			this.id = id;
		}

		private void drawImage(Object g, Image img, int x, int y)
		{
			// When scaling is active, an explicit size is passed so the native call scales the
			// image.
			if (scale != 1)
				drawImage(g, img, x, y, img.getImgWidth(), img.getImgHeight());
			else
				Nativ.drawImage(g, img, x, y);
		}

		private void drawImage(Object g, Image img, int x, int y, int width, int height)
		{
			Nativ.drawImage(g, img, x, y, width, height);
		}

		private void playSound(int i)
		{
			MenuData.playSample(sounds[i]);
		}

		@Override
		public void animationFinished(NativAnimation anim)
		{
			super.animationFinished(anim);
			flying = false;
			// An animation may carry a final obj to switch to when it ends. Otherwise the current
			// obj is used for the callbacks.
			Integer lastObj = (Integer) anim.getProperty(KEY_END_OBJ);
			if (lastObj != null)
			{
				setObj(lastObj);
				repaint();
			}
			else
				lastObj = getObj();

			// Sounds on animation end
			endSound();

			// Special Animation End
			if (anim.view.equals(gameEndAnimationLast))
				finishGameEndAnimation();

			// Callbacks
			int obj = lastObj & 0xFF;
			if (obj == OBJ_SIEGPUNKT)
			{
				// Alpha-only animations do not advance the end-game step. Bits 8-15 select the
				// player's counter.
				if (!anim.isAlphaChangeing())
					gameEndPointsStep[(getObj() >> 8) & 0xff]++;
			}
			else if (obj == OBJ_FIGUR)
			{
				// Update Location
				locatedObjectsToRemove.add(this);
				int[] locAr = (int[]) anim.getProperty("BoardPositionEnd");
				// A negative coordinate means no board cell, so the figure is not added back to
				// the board.
				if (locAr != null && locAr[0] > -1 && locAr[1] > -1)
					board.addObject(new int[] { lastObj, locAr[0], locAr[1] });
			}
			else if (obj == OBJ_ORTSPLAETTCHEN)
			{
				boolean found = false;
				for (int i = 0; !found && i < getGame().anzMitspieler; i++)
				{
					Player p = game.getPlayerAt(i);
					boolean isActive = (game.getActivePlaettchen() != null && game.getActivePlaettchen().getOwner() == p);
					Vector<Plaettchen> plaettchen = p.getPlaettchen();
					for (int j = 0; !found && j < plaettchen.size(); j++)
					{
						Plaettchen pl = plaettchen.get(j);

						if (pl.getId() == id)
						{
							// Raise the tile two levels above its owner's panel, so it draws over
							// it.
							setZ(uips[i].getZ() + 2);
							if (uipsScrollMode > 0)
								setCenter(getPos(pl, isActive, false));
							found = true;
						}
					}
				}
			}
			else if (obj == OBJ_KARTE)
			{
				for (int i = 0; i < playerGelaendekarte.length; i++)
					if (playerGelaendekarte[i] == this)
					{
						setZ(uips[i].getZ() + 5);
						// A card still lying on the stack is not snapped to the hand.
						if (uipsScrollMode > 0 && !getCenter().equals(getStackLocationGelaendekarte()))
							setCenter(getHandLocationGelaendekarte(i));
						break;
					}
			}

			if (anim.isHideAfterAnim())
				locatedObjectsToRemove.add(this);

		}

		@Override
		public void animationStarted(NativAnimation anim)
		{
			super.animationStarted(anim);
			flying = true;
			Integer firstObj = (Integer) anim.getProperty(KEY_START_OBJ);
			if (firstObj != null)
			{
				setObj(firstObj);
				repaint();
			}
			else
				firstObj = getObj();

			int obj = firstObj & 0xFF;
			// Fading kinds are made visible only when the animation starts.
			if (obj == OBJ_SIEGPUNKT || obj == OBJ_ZAHL_FADE || obj == OBJ_HEX_FADE || obj == OBJ_WERTUNG)
				setVisibleState(true);
			else if (obj == OBJ_FIGUR)
			{
				// Update Location
				int[] locAr = (int[]) anim.getProperty("BoardPositionStart");
				if (locAr != null && locAr[0] > -1 && locAr[1] > -1)
				{
					// The figure leaves its start cell as soon as it begins to fly.
					board.removeObject(new int[] { firstObj, locAr[0], locAr[1] });
				}
			}

			startSound();

		}

		public void endSound()
		{
			switch (obj & 0xFF)
			{
				case OBJ_FIGUR:
					// One of four samples, 7 to 10, is picked. The case then falls through, so a
					// figure also repaints the player, as a victory point does.
					playSound(KingdomBuilderGame.getRandGen().nextInt(4) + 7);
				case OBJ_SIEGPUNKT:
					repaintPlayer();
					break;
			}
		}

		@Override
		public void draw(Object g)
		{
			if (isVisible())
			{
				int x = getX(), y = getY(), obj = getObj();
				int flipHeight, flipWidth, xStart;
				switch (obj & 0xff)
				{
					case OBJ_WERTUNG:
						int id = (obj >> 8) & 0xff;

						Nativ.drawImage(g, id == 0 ? kbSonst[17] : kbWertungFaces[game.getKingdomBuilderKarten()[id - 1].getType()], 0, 0);
						break;

					case OBJ_BACKBUTTON:
						Nativ.drawImage(g, "back.png", 0, 0);
						break;

					case OBJ_KBKARTE:
						Nativ.drawImage(g, kbKbKarten[(obj >> 8) & 0xff], x, y);
						break;

					case OBJ_HEX_FADE:
						// Packed as card index in bits 8-11, player in bits 12-15, highlight group
						// in bits 16-23 and hex in bits 24-31. Card index 0 uses animation style
						// 0.
						int kartenIndex = (obj >> 8) & 0xf;
						int playerIndex = (obj >> 12) & 0xf;
						int highlightIndex = (obj >> 16) & 0xff;
						int hexIndex = (obj >> 24) & 0xff;
						switch (kartenIndex == 0 ? 0 : Card.CARD_ANIMATION_STYLE[game.getKingdomBuilderKarten()[kartenIndex - 1].getType()])
						{
							case 1:
								Hexagon h = gameEndHighlights.get(kartenIndex).get(playerIndex).get(highlightIndex).get(hexIndex);
								// Opacity rises as getAlpha() falls. At alpha 0.25, the fill uses
								// 75 of 100 and the border 192 of 255.
								Nativ.setColor(g, 0xffffff, 100 - (int) (100 * getAlpha()));
								drawHighlighteHexagon(g, h.getX(), h.getY(), 0xffffff | ((100 - (int) (100 * getAlpha())) << 24));
								Nativ.setColor(g, 0xffffff, 255 - (int) (255 * getAlpha()));
								drawHexBorders(g, h.getX(), h.getY(), 0x3f);
								break;
							case 0:
								List<Hexagon> list = gameEndHighlights.get(kartenIndex).get(playerIndex).get(highlightIndex);
								int color = 0xffffff | ((255 - (int) (255 * getAlpha())) << 24);
								drawHighlighteHexagonGroup(g, list, color);
								break;
						}
						break;

					case OBJ_KARTE:
						kartenIndex = (obj >> 8) & 0xff;
						Nativ.drawImage(g, kbKarten[0], 0, 0);
						Nativ.drawImage(g, kbKarten[kartenIndex], 0, 0);
						break;

					case OBJ_NEXT_BUTTON:
						Nativ.drawImage(g, kbSonst[12], 0, 0);

						break;

					case OBJ_ZAHL_FADE:
						// The number is held in bits 16-31, and the player colour index in bits
						// 8-15.
						String txt = "" + ((obj >> 16) & 0xffff);
						Nativ.setColor(g, 0, 128);
						// Four dark copies offset by ±1 around (0,4) form an outline behind the
						// coloured text.
						Nativ.drawString(g, "Helvetica", height - 8, txt, 1, 5, width, height);
						Nativ.drawString(g, "Helvetica", height - 8, txt, -1, 3, width, height);
						Nativ.drawString(g, "Helvetica", height - 8, txt, -1, 5, width, height);
						Nativ.drawString(g, "Helvetica", height - 8, txt, 1, 3, width, height);
						Nativ.setColor(g, spielerFarbenOrig[(obj >> 8) & 0xff], 255);
						Nativ.drawString(g, "Helvetica", height - 8, txt, 0, 4, width, height);

						break;

					case OBJ_SIEGPUNKT:
						Nativ.drawImage(g, kbSonst[14], 0, 0);
						break;

					case OBJ_FIGUR:
						Image img = kbFiguren[(obj >> 16) & 0xff], img2 = kbFiguren[(obj >> 8) & 0xff];

						// A 40-step rotation is shown as a horizontal offset into a strip of
						// 33-pixel frames.
						int startRot = getRotationStep(startObj >> 24 & 0xff, this.obj >> 24 & 0xff, 40);

						Nativ.drawImage(g, img, 0 - 33 * startRot, 0);
						Nativ.drawImage(g, img2, 0 - 33 * startRot, 0);
						break;

					case OBJ_ORTSPLAETTCHEN:
						if (flip && startObj != this.obj)
						{
							img = kbPlaettchen[(obj >> 8) & 0xff];
							xStart = img.getImgWidth();
							// The width shrinks to 0 at pos 0.5 and grows back. At pos 0.25 the
							// tile is drawn at half width, centred on its normal middle.
							double flipAmount = pos > 0.5 ? (pos - 0.5) * 2 : (0.5 - pos) * 2;
							flipWidth = (int) (kbPlaettchen[(obj >> 8) & 0xff].getImgWidth() * flipAmount);
							// A minimum of 5 pixels keeps the tile visible at the turning point.
							if (flipWidth < 5)
								flipWidth = 5;
							flipHeight = kbPlaettchen[(obj >> 8) & 0xff].getImgHeight();
							drawImage(g, kbPlaettchen[(obj >> 8) & 0xff], xStart / 2 - flipWidth / 2, 0, flipWidth, flipHeight);
						}
						else
							drawImage(g, kbPlaettchen[(obj >> 8) & 0xff], 0, 0);

						// Blinks: the highlight shows only during the second half of each second.
						if (highlight && System.currentTimeMillis() % 1000 > 500)
						{
							Vector<Plaettchen> plaettchen = game.getPlaettchen();
							int spielerColorIndex = -1;
							for (int i = 0; i < plaettchen.size(); i++)
								if (plaettchen.get(i).getId() == getId() && plaettchen.get(i).getOwner() != null)
								{
									spielerColorIndex = plaettchen.get(i).getOwner().getPos();
									break;
								}
							Nativ.setColor(g, spielerColorIndex > -1 ? spielerFarbenOrig[spielerColorIndex] : 0xffffff, 100);
							Nativ.fillPolygon(g, new int[] { 10, 33, 54, 54, 33, 10 }, new int[] { 25, 13, 25, 50,
									62, 50 }, 6);
						}
						break;

					case OBJ_PLAETTCHEN_TT:
						drawPlaettchenToolTip(g, (obj >> 8) & 0xff);

					default:
						break;
				}
			}
		}

		public int getCenterX()
		{
			// The inverse of getX. Centred objects already store their centre, while others add
			// half their size.
			return (int) (startX + (x - startX) * pos) + (centerLoc ? 0 : width / 2);
		}

		public int getCenterY()
		{
			return (int) (startY + (y - startY) * pos) + (centerLoc ? 0 : height / 2);
		}

		public int getId()
		{
			return id;
		}

		public JvPoint getLocation()
		{
			return new JvPoint(getX(), getY());
		}

		public int getObj()
		{
			// During a flip, the first half of the animation still shows the old face.
			return (flip && pos <= 0.5 ? startObj : obj);
		}

		/**
		 * Steps from -> to along the shorter way round a cycle of maxStep. With from 38, to 2, max
		 * 40 and pos 0.5: to becomes 42, the gap of 4 is under 20, and the result is (2+38)%40 =
		 * 0. With from 2, to 30 and pos 0.5, it goes backwards: (42-6)%40 = 36.
		 */
		public int getRotationStep(int from, int to, int maxStep)
		{
			if (pos != 1)
			{
				if (to < from)
					to += maxStep;

				if (to - from < maxStep / 2)
					to = ((int) ((to - from) * pos) + from) % maxStep;
				else
					to = (from + maxStep - (int) ((from + maxStep - to) * pos)) % maxStep;
			}
			return to;
		}

		@Override
		public int getX()
		{
			// Interpolated position. For centred objects, half the size is subtracted to get the
			// top-left corner.
			return (int) (startX + (x - startX) * pos) - (centerLoc ? width / 2 : 0);
		}

		@Override
		public int getY()
		{
			return (int) (startY + (y - startY) * pos) - (centerLoc ? height / 2 : 0);
		}

		public boolean isFlying()
		{
			return flying;
		}

		public boolean isRevers()
		{
			return revers;
		}

		@Override
		public void motionEvent(GeneralMotionEvent e)
		{
			int obj = this.obj & 0xFF;
			// Only the press (lastAction 0) of the next button triggers the action. Any touch on a
			// tooltip hides it.
			if (obj == OBJ_NEXT_BUTTON && e.lastAction == 0)
			{
				sendAction(702, -1, -1);
			}
			if (obj == OBJ_PLAETTCHEN_TT)
			{
				getBoard().view.hideToolTip(this);
			}
		}

		public void setLocation(int x, int y, int h)
		{
			// For centred kinds, the stored target is the centre, so the given top-left is shifted
			// by half the size.
			this.x = (centerLoc ? width / 2 : 0) + x;
			this.y = y + (centerLoc ? height / 2 : 0);
			this.h = h;

			// Kinds whose size was never set keep their current frame.
			if (width != -1)
				setFrame(getX(), getY(), width, height);
		}

		public void setLocation(JvPoint p, int h)
		{
			setLocation(p.x, p.y, h);
		}

		public void setObj(int obj)
		{
			this.obj = obj;
		}

		public void setRevers(boolean revers)
		{
			this.revers = revers;
		}

		public void startSound()
		{
			switch (obj & 0xFF)
			{
				case OBJ_NEXT_BUTTON:
					playSound(4);
					break;
				case OBJ_KBKARTE:
					playSound(2);
					break;
				case OBJ_SIEGPUNKT:
					playSound(1);
					break;
				case OBJ_KARTE:
					// The card sound plays only when the card actually moves.
					if (startX != x || startY != y)
					{
						playSound(5);
					}
					break;
			}
		}

		@Override
		public String toString()
		{
			return (obj & 0xFF) == OBJ_WERTUNG ? "OBJ_WERTUNG z="+getZ() + " " + super.toString()
					: (obj & 0xFF) == OBJ_BACKBUTTON ? "OBJ_BACKBUTTON z="+getZ() + " " + super.toString()
					: (obj & 0xFF) == OBJ_FIGUR ? "OBJ_FIGUR z="+getZ() + " " + super.toString()
					: (obj & 0xFF) == OBJ_SIEGPUNKT ? "OBJ_SIEGPUNKT z="+getZ() + " " + super.toString()
							: (obj & 0xFF) == OBJ_ZAHL_FADE ? "OBJ_ZAHL_FADE z="+getZ() + " " + super.toString()
									: (obj & 0xFF) == OBJ_HEX_FADE ? "OBJ_HEX_FADE z="+getZ() + " " + super.toString()
											: (obj & 0xFF) == OBJ_ORTSPLAETTCHEN ? "OBJ_ORTSPLAETTCHEN z="+getZ() + " " + super.toString()
													: (obj & 0xFF) == OBJ_NEXT_BUTTON ? "OBJ_NEXT_BUTTON z="+getZ() + " " + super.toString()
															: (obj & 0xFF) == OBJ_KARTE ? "OBJ_KARTE z="+getZ() + " " + super.toString()
																	: (obj & 0xFF) == OBJ_PLAETTCHEN_TT ? "OBJ_PLAETTCHEN_TT z="+getZ() + " " + super.toString()
																			: super.toString();
		}
	}

	protected int uipsScrollMode;

	UIPlayer[] uips;

	Board board;

	List<GraphObject> locatedObjectsToRemove = new ArrayList<KingdomBuilderBoard.GraphObject>();
	GraphObject[] playerGelaendekarte = new GraphObject[4];

	double scale = 1;

	int[] gameEndPointsStep = null, spielerFarbenOrig = new int[] { 0x327ce1, 0xd7294a, 0xeeeeee, 0x79db3d };

	// view in der die dialoge angezeigt werden
	DialogView dialogView;

	String[] toolTips, sounds, dialogBubbles;

	List<List<List<List<Hexagon>>>> gameEndHighlights;

	GraphObject gameEndAnimationLast = null;

	class CardView extends JavaView
	{
		int card;

		public CardView(int card)
		{
			super(new Rectangle(0, 0, 1024, 768));
			this.card = card;
			layout();
		}

		public void draw(Object g)
		{
			Nativ.setColor(g, 0, 180);
			Nativ.fillRect(g, 0, 0, getWidth(), getHeight());
			if (getKartenView().karten[card] != null)
			{
				Rectangle r = new Rectangle(getWidth() / 2 - coD(103), getHeight() / 2 - coD(164), coD(206), coD(328));
				// Shift the card up so its lower edge, at r.y + coD(317), stays inside the view.
				if (r.y + coD(317) > getHeight())
					r.y -= (r.y + coD(317)) - getHeight();

				Nativ.drawImage(g, getKartenView().karten[card], r.x, r.y, r.width, r.height);
			}

			super.draw(g);

		}

		public void layout()
		{
			super.layout();
			setFrame(0, 0, Nativ.getScreenWidth(), Nativ.getScreenHeight());
			repaint();
		}

		public void motionEvent(GeneralMotionEvent e)
		{
			// Any touch dismisses the card view.
			removeView(this);
		}
	}

	class DialogView extends JavaView
	{
		public DialogView()
		{
			super(new Rectangle(0, 0, 400, 200));
			setCenter(1024 / 2, 768 / 2);
		}

		int dialogId = 0;

		@Override
		public void draw(Object g)
		{

			int width = getWidth(), height = getHeight();
			int i;
			boolean showButton = true;
			int bubblesPartsLength = getBubbleArray(dialogBubbles[dialogId], "Helvetica", 12, 280).length;
			Nativ.setColor(g, 1.0, 1.0, 0.9, 0.9);
			Nativ.fillRoundRect(g, 0, 0, width, height, 20);

			Nativ.setColor(g, 0);
			// The first wrapped line is the title at 24 pt. The remaining lines follow at 12 pt,
			// 14 pixels apart, starting at y 36.
			Nativ.drawString(g, "Helvetica", 24, getBubbleArray(dialogBubbles[dialogId], "Helvetica", 12, 280)[0],
					5, 5, width - 10, 100);

			for (i = 0; i < bubblesPartsLength - 1; i++)
				Nativ.drawString(g, "Helvetica", 12, getBubbleArray(dialogBubbles[dialogId], "Helvetica", 12, 280)[i
						+ 1], 5, i * 14 + 36, width - 10, 100);

			if (showButton)
			{
				Nativ.drawImage(g, "okay2.png", (width - 277) / 2 + 0, 0 + height - 69);
			}
		}

		@Override
		public void motionEvent(GeneralMotionEvent e)
		{
			if (e.lastAction == 0)
			{

				int x = e.lastX, y = e.lastY;

				// A press in the bottom 60 pixels, right of x 100, confirms the dialog and drops
				// the reference. A press anywhere else only hides it, so the same view can be
				// shown again.
				if (x > 100 && y > getHeight() - 60)
				{
					sendAction(704, -1, -1);
					setVisibleState(false);
					dialogView = null;

				}
				else
				{
					setVisibleState(false);
				}
			}
		}
	}
}
