package de.nornelin.game;
import de.nornelin.gen.Image;
import de.nornelin.gen.IntVector;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.ObjArr;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MSpiel;
import de.nornelin.nativ.Nativ;
import java.util.ArrayList;
import java.util.List;

public class KingdomBuilderBoard extends JavaView implements KingdomBuilderGameListener, Runnable {
    Board board;
    public KingdomBuilderGame game;
    KartenView kartenView;
    ZoomView zoomView;
    Object base;
    BorderView borderView;
    Wertung wertungsView;
    DialogView dialogView;
    MSpiel spiel;
    /**
     * the selected scale value
     */
    double scale = 1.0;
    int iAmId = -1;
    List<GraphObject> locatedObjects = new ArrayList<>();
    /**
     * the current high lighted block
     */
    GraphObject overPlaettchen = null;
    GraphObject nextButton = null;
    GraphObject[] kingBuildKarten = new GraphObject[0];
    Rectangle[] playerFieldRect = new Rectangle[4];
    Rectangle[][] playerQuadRect;
    UIPlayer[] uips;
    UIChatBtn[] chatButtons;
    UIWertungBtn[] wertungButtons;
    protected static int KB_KARTEN_UP_Y;
    boolean abgebrochen;
    List<List<List<List<Hexagon>>>> gameEndHighlights;
    List<List<List<Integer>>> gameEndPoints;

    public static IntVector siedlungOff;

    AcceptRefuseWindow accRefWindow;
    String[] dialogBubbles;
    int[][] hexPolygon;
    int[][] scaledHexPolygon;
    float hexPolygonScale;
    private Image[] kbQuadranten;

    public void checkNextButton() {
        if (nextButton != null) {
            nextButton.setRotateScale(uips[0].scale, uips[0].scale, 0.0);
            // The button is parked unless it is this seat's turn, the game is in phase 2, a human
            // is active and the mandatory move is done. The revers flag records that it is parked,
            // so repeated calls don't restart the animation.
            if (!game.isActivePlayer(iAmId) || !game.isPhase(2) || game.getActivePlayer().isKI() || !game.getPlayerAt(iAmId).pflichtzugDone()) {
                if (!nextButton.isRevers()) {
                    nextButton.setRevers(true);
                    final JvPoint hand = getHandLocationGelaendekarte(iAmId);
                    JvPoint pos;
                    if (((int) uips[0].rotation) == 0) {
                        final boolean lhof = hand.x > getWidth() / 2;
                        // The parking spot lies 400 units right of the hand when the hand is on
                        // the right half of the screen, and 100 units left of it otherwise, both
                        // scaled by the player UI.
                        final int offx = lhof ? 400 : -100;
                        pos = new JvPoint(hand.x + (int) (offx * uips[0].scale), hand.y - (int) (28.0 * uips[0].scale));
                    } else {
                        pos = convertToScreenFromPlayer(iAmId, 20, 250);
                    }

                    final NativAnimation nativAnimation = new NativAnimation(nextButton);
                    nativAnimation.setType(1);
                    nativAnimation.setCenter(pos);
                    nativAnimation.setDuration(30);
                    nativAnimation.setCurve(1);
                    nextButton.addAnimation(nativAnimation);
                }
            } else {
                if (nextButton.isRevers()) {
                    nextButton.setRevers(false);
                    // anime next button to target
                    final JvPoint hand = getHandLocationGelaendekarte(iAmId);
                    JvPoint pos;
                    JvPoint pos2;
                    if (((int) uips[0].rotation) == 0) {
                        final boolean lhof = hand.x > getWidth() / 2;
                        final int offx = lhof ? 400 : -100;

                        pos = new JvPoint(hand.x + (int) (offx * uips[0].scale), hand.y - (int) (28.0 * uips[0].scale));

                        pos2 = new JvPoint(hand.x + (int) (8.0 * uips[0].scale), hand.y - (int) (28.0 * uips[0].scale));

                    } else {
                        pos = convertToScreenFromPlayer(iAmId, 20, 250);

                        pos2 = new JvPoint(hand.x, pos.y);
                    }
                    // Showing starts from the parking spot and slides to just beside the hand, the
                    // reverse of the park move.
                    nextButton.setCenter(pos);
                    // anime next button to target
                    final NativAnimation nativAnimation = new NativAnimation(nextButton);
                    nativAnimation.setType(1);
                    nativAnimation.setCenter(pos2);
                    nativAnimation.setDuration(30);
                    nativAnimation.setCurve(2);
                    nextButton.addAnimation(nativAnimation);

                }
            }

        }
    }

    public int coD(final int in) {

        // The result truncates toward zero: a density of 1.5 turns 7 into 10.
        return (int) (getDensityScale() * in);
    }

    public void construct(final MSpiel s) {
        spiel = s;
        game = new KingdomBuilderGame();
        game.addKingdomBuilderGameListener(this);
        if (siedlungOff == null) {
            // The offsets are shared by every board and built only once: 400 entries, each of
            // 0..39 ten times, then shuffled.
            siedlungOff = new IntVector(400);
            for (int i = 0; i < 400; i++) {
                siedlungOff.addElement(i % 40);
            }
            siedlungOff.mix();
        }
        // Only the first four x,y pairs are read. playerQuadRect must already hold four rows of
        // four before this runs.
        int[] ptr = { 230, 78, 95, 60, 218, 60, 95, 120, 218, 120 };
        for (int i = 0; i < 4; i++) {
            // Even seats are placed at x 0 and odd seats at x 920; seats 2 and 3 are placed 380
            // lower. Seat 3 gives (920,384).
            playerFieldRect[i] = new Rectangle(i % 2 * 920, i / 2 * 380 + 4, 110, 380);
            for (int j = 0; j < 4; j++) {
                playerQuadRect[i][j] = new Rectangle(ptr[j * 2], ptr[j * 2 + 1], 106, 46);
            }
        }

    }

    public JvPoint convertToScreenFromPlayer(final int id, final int px, final int py) {
        int ofx = 0;
        int ofy = 0;
        final JvPoint pos = uips[id].getCenter();
        final Rectangle frame = uips[id].frame;
        // For rotation 0, with a center of (500,300), a 200x100 frame, scale 1 and a player point
        // of (20,250), the result is (420,500). At 90 and -90/270 the axes swap. Any other
        // rotation returns (0,0).
        if (((int) uips[id].rotation) == 0) {
            ofx = pos.x - (int) ((frame.width / 2 - px) * uips[id].scale);
            ofy = pos.y - (int) ((frame.height / 2 - py) * uips[id].scale);
        } else if (((int) uips[id].rotation) == 90) {
            ofx = pos.x + (int) ((frame.height / 2 - py) * uips[id].scale);
            ofy = pos.y - (int) ((frame.width / 2 - px) * uips[id].scale);

        } else if (((int) uips[id].rotation) == -90 || ((int) uips[id].rotation) == 270) {
            ofx = pos.x - (int) ((frame.height / 2 - py) * uips[id].scale);
            ofy = pos.y + (int) ((frame.width / 2 - px) * uips[id].scale);

        }
        return new JvPoint(ofx, ofy);
    }

    /**
     * Shows the cancel dialog; in phase 1 sends action 704 instead.
     */
    public void createCancelDialog() {

        if (game.getPhase() != 1) {
            if (dialogView == null) {
                dialogView = new DialogView();
                dialogView.setZ(200);
                addView(dialogView);
            }
            final String[] bubbles = getBubbleArray(dialogBubbles[0], "Helvetica", 12, 280);
            final int basis = 115;
            // With three bubble lines the dialog is 3*14 + 115 = 157 high.
            final int h = bubbles.length * 14 + basis - (1 != 0 ? 0 : 70);
            dialogView.setFrame(0, 0, 300, h);
            dialogView.setCenter(board.getCenter());
            dialogView.setVisibleState(true);
        }
        else {
            sendAction(704, -1, -1);
        }
    }

    public void createCardView(final int cardCount) {
        final CardView c = new CardView(cardCount);
        c.setZ(199);
        addView(c);
    }

    /*
     * create a spread of coins
     */
    protected int createCoinAnim(final List<NativAnimation> coinAnims, final int ci, final int anzCoins, final JvPoint location, int delay,
            final int dauer) {
        // Each coin starts up to 5 ticks before the previous one, and the whole spread stays
        // within about 40 ticks: 4 coins give 40/4 = 10, capped to 5; 16 coins give 2.5. With 0
        // coins the float division gives Infinity, which the cap turns into 5, and no coins are
        // created.
        final float stag = Math.min(5.0f, 40.0f / anzCoins);
        delay += 5;
        // The id packs the coin count from bit 16 and the player index in bits 8 to 15 above kind
        // 9. The player index must stay below 256, or it runs into the count.
        final GraphObject seja2 = createGraphObject(anzCoins << 16 | ci << 8 | 9, Integer.MAX_VALUE);
        seja2.setVisibleState(false);
        seja2.setCenter(location);
        seja2.setZ(198);
        final NativAnimation a2 = new NativAnimation(seja2);
        a2.setCurve(1);
        a2.setDelay(delay);
        a2.setDuration(dauer - 5);
        // The count label rises by as many pixels as the animation lasts, while the coins below
        // use only half of that time to reach the hand.
        a2.setCenter(new JvPoint(location.x, location.y - dauer));
        a2.setHideAfterAnim(true);
        coinAnims.add(a2);
        for (int j = 0; j < anzCoins; j++) {
            final GraphObject seja = createGraphObject(ci << 8 | 8, Integer.MAX_VALUE);
            seja.setVisibleState(false);
            seja.setCenter(location);
            seja.setZ(197);
            final NativAnimation a = new NativAnimation(seja);
            a.setCurve(2);
            // Coin j starts j*stag ticks before the first coin. The delay can go below the
            // caller's delay once j*stag exceeds 5.
            a.setDelay(delay - (int) (j * stag));
            a.setDuration(dauer / 2 - 5);
            a.setCenter(getHandLocationCoin(ci));
            a.setHideAfterAnim(true);
            coinAnims.add(a);
        }
        // This is the tick after the last coin starts. For example, 4 coins with an incoming delay
        // of 20 give 4*5 + 25 = 45.
        return (int) (anzCoins * stag) + delay;
    }

    public void createFramework(final JavaView base) {

        this.base = base;
        base.addView(this);
        abgebrochen = false;

        kartenView = new KartenView();
        kartenView.setZ(99);
        addView(kartenView);
        kartenView.setCenter(512, KB_KARTEN_UP_Y);

        wertungsView = new Wertung();
        wertungsView.setZ(98);
        addView(wertungsView);

        board = new Board();
        board.setZ(0);
        addView(board);
        board.ignoreEvent = false;

        borderView = new BorderView();
        borderView.setZ(100);
        addView(borderView);
        borderView.ignoreEvent = true;

        zoomView = new ZoomView();
        zoomView.setZ(101);
        addView(zoomView);

        accRefWindow = new AcceptRefuseWindow(this);
        accRefWindow.setVisibleState(false);
        accRefWindow.setZ(200);
        addView(accRefWindow);

        // uips, chatButtons and wertungButtons must be allocated before this; here they are only
        // filled.
        for (int i = 0; i < 4; i++) {
            uips[i] = new UIPlayer(i);
            chatButtons[i] = new UIChatBtn(i);
        }
        for (int i = 0; i < 4; i++) {
            addView(uips[i]);
            uips[i].ignoreEvent = true;
            // Each seat's chat button is drawn above the shared views: 111, 121, 131, 141.
            chatButtons[i].setZ(105 + 6 + i * 10);
            addView(chatButtons[i]);
        }
        for (int i = 0; i < wertungButtons.length; i++) {
            wertungButtons[i] = new UIWertungBtn(i);
            wertungButtons[i].setZ(199);
            wertungButtons[i].setCenter(452 + i * 120, 650);
            wertungButtons[i].setVisibleState(false);
            addView(wertungButtons[i]);
        }

    }

    public List<NativAnimation> createGameEndAnimation() {
        final JvPoint gelPoint = new JvPoint(19, 22);

        // Fly coins to the hand locations
        final List<NativAnimation> ret = new ArrayList<>();
        final Card kkarten[] = game.getKingdomBuilderKarten();
        if (gameEndHighlights != null) {
            int delay = 20;
            for (int ooi = 0; ooi < gameEndHighlights.size(); ooi++) {
                // Wertungsring
                {
                    GraphObject ring = createGraphObject((ooi << 8) | 11, Integer.MAX_VALUE);
                    ring.setVisibleState(false);
                    ring.setCenter(getWidth() / 2, getHeight() / 2);
                    ring.setRotateScale(11, 11, 0);
                    ring.setAlpha(0.0f);
                    ring.setZ(199);
                    NativAnimation anim = new NativAnimation(ring);
                    anim.setCurve(2);
                    anim.setDelay(delay);
                    anim.setDuration(50);
                    anim.setRotateScale(1, 1, 0);
                    anim.setAlpha(1.0f);
                    anim.setHideAfterAnim(true);
                    ret.add(anim);
                    // The ring fades in over 50 ticks, and the groups start 10 ticks after it
                    // settles.
                    delay += 60;
                }
                if (ooi == 0) {
                    for (int playerId = 0; playerId < gameEndHighlights.get(ooi).size(); playerId++) {
                        for (int j = 0; j < gameEndHighlights.get(ooi).get(playerId).size(); j++) {
                            // The id packs group j from bit 16, the player in bits 12 to 15 and
                            // the ring in bits 8 to 11 above kind 7. Ring and player indices must
                            // stay below 16 to keep the fields apart.
                            GraphObject seja = createGraphObject((playerId << 12) | (j << 16) | (ooi << 8) | 7, Integer.MAX_VALUE);
                            seja.setZ(1);
                            seja.setVisibleState(false);
                            final List<Hexagon> list = gameEndHighlights.get(ooi).get(playerId).get(j);
                            // An empty group makes no animation. The object created for it is
                            // dropped.
                            if (list.isEmpty()) {
                                continue;
                            }
                            final JvPoint loc = getPos(list.get(0).getX(), list.get(0).getY(), true);
                            loc.translate(board.co(gelPoint.x), board.co(gelPoint.y));
                            final List<NativAnimation> coinAnims = new ArrayList<>(list.size());
                            final int coinDur = 40;
                            int newDelay = createCoinAnim(coinAnims, playerId, gameEndPoints.get(ooi).get(playerId).get(j).intValue(), loc, delay,
                                    coinDur);
                            seja.setCenter(gelPoint);
                            final NativAnimation anim = new NativAnimation(seja);
                            anim.setCurve(2);
                            anim.setAlpha(0.1f);
                            anim.setDelay(delay);
                            anim.setDuration(Math.max(coinDur, delay - newDelay + coinDur / 2));
                            anim.setHideAfterAnim(true);
                            ret.add(anim);

                            // add anims after this object anim
                            ret.addAll(coinAnims);

                            delay = newDelay + 5;
                        }
                        delay += 15;
                    }
                } else {
                    for (int player = 0; player < gameEndHighlights.get(ooi).size(); player++) {
                        // Ring 0 scores settlements. Ring n uses kingdom builder card n-1, so the
                        // cards must cover every ring after the first.
                        int kk = ooi - 1;
                        // Style 0 pays each group from its centre. Style 1 reveals a group hex by
                        // hex. Any other style adds no animation for that ring.
                        switch (Card.CARD_ANIMATION_STYLE[kkarten[kk].getType()]) {
                        case 0:
                            for (int j = 0; j < gameEndHighlights.get(ooi).get(player).size(); j++) {
                                GraphObject seja = createGraphObject((j << 16) | (player << 12) | (ooi << 8) | 7, Integer.MAX_VALUE);
                                seja.setZ(1);
                                seja.setVisibleState(false);
                                final List<Hexagon> list = gameEndHighlights.get(ooi).get(player).get(j);
                                if (list.isEmpty()) {
                                    continue;
                                } else {
                                    int minX = list.get(0).getX(), minY = list.get(0).getY(), maxX = list.get(0).getX(), maxY = list.get(0).getY();
                                    for (Hexagon h : list) {
                                        minX = (int) Math.min(minX, h.getX());
                                        minY = (int) Math.min(minY, h.getY());
                                        maxX = (int) Math.max(maxX, h.getX());
                                        maxY = (int) Math.max(maxY, h.getY());
                                    }
                                    // The coins start from the midpoint between the screen
                                    // positions of the lowest and highest grid corners. Corners at
                                    // (100,200) and (180,260) give (140,230), plus the gelPoint
                                    // offset.
                                    JvPoint gelpos = getPos(minX, minY, true);
                                    JvPoint gelpos2 = getPos(maxX, maxY, true);
                                    // middle point
                                    gelpos.setLocation(gelpos.getX() + ((gelpos2.getX() - gelpos.getX()) / 2) + board.co(gelPoint.x),
                                            gelpos.getY() + (gelpos2.getY() - gelpos.getY()) / 2 + board.co(gelPoint.y));
                                    List<NativAnimation> coinAnims = new ArrayList<>(list.size());
                                    final int coinDur = 40;
                                    final int newDelay = createCoinAnim(coinAnims, player, gameEndPoints.get(ooi).get(player).get(j).intValue(), gelpos,
                                            delay, coinDur);
                                    seja.setCenter(gelPoint);
                                    final NativAnimation anim = new NativAnimation(seja);
                                    anim.setCurve(2);
                                    anim.setAlpha(0.1f);
                                    anim.setDelay(delay);
                                    anim.setDuration(Math.max(coinDur, delay - newDelay + coinDur / 2));
                                    anim.setHideAfterAnim(true);
                                    ret.add(anim);

                                    // add anims after this object anim
                                    ret.addAll(coinAnims);

                                    // The extra gap shrinks with the group count, using integer
                                    // division: 1 group gives 7, capped to 5; 2 give 3; 4 give 1;
                                    // more than 7 give 0.
                                    delay = newDelay + Math.min(5, 15 / gameEndHighlights.get(ooi).get(player).size() / 2);

                                }
                            }
                            delay += 15;
                            break;
                        case 1:
                            // lines (blocks)
                            for (int i1 = 0; i1 < gameEndHighlights.get(ooi).get(player).size(); i1++) {
                                // Hexes appear from the last to the first, 3 ticks apart. The
                                // coins for a group start only after its first hex, which is shown
                                // last. An empty group adds nothing.
                                for (int hoff = gameEndHighlights.get(ooi).get(player).get(i1).size() - 1; hoff >= 0; hoff--) {
                                    GraphObject seja = createGraphObject((hoff << 24) | (i1 << 16) | (player << 12) | (ooi << 8) | 7, Integer.MAX_VALUE);
                                    seja.setZ(1);
                                    seja.setVisibleState(false);

                                    seja.setCenter(gelPoint);
                                    NativAnimation anim = new NativAnimation(seja);
                                    anim.setCurve(2);
                                    anim.setAlpha(0.1f);
                                    anim.setDelay(delay);
                                    anim.setDuration(20);
                                    anim.setHideAfterAnim(true);
                                    ret.add(anim);
                                    delay += 3;

                                    // coins fly from the last block of each group
                                    if (hoff == 0) {
                                        Hexagon hexagon = gameEndHighlights.get(ooi).get(player).get(i1).get(hoff);
                                        JvPoint gelpos = getPos(hexagon.getX(), hexagon.getY(), true);
                                        gelpos.translate(board.co(gelPoint.x), board.co(gelPoint.y));

                                        int koff2 = player;
                                        // The coins go straight into ret, and the next hex waits
                                        // until the last coin has started.
                                        delay = createCoinAnim(ret, koff2, gameEndPoints.get(ooi).get(player).get(i1).intValue(), gelpos, delay, 40);
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
            }
            return ret;
        }
        return ret;
    }

    GraphObject createGraphObject(final int idnum, final int ix) {
        return new GraphObject(idnum, ix);
    }

    public void destruct() {
        removeView(this);
        synchronized (kbQuadranten) {
            for (int i = 0; i < kbQuadranten.length; i++) {
                if (kbQuadranten[i] != null) {
                    // Only slots that hold an image are unloaded. The index is shifted by the
                    // quadrant count before the name is built.
                    unloadImageLocal(getQudrantenName(i - TerrainFactory.getAnzQuadranten()));
                }
            }
        }
    }

    public int div(final int a, final int b) {
        return a / b;
    }

    void doBoardScroll(final JvPoint location) {
        board.view.setCenter(location);
    }

    @Override
    public void draw(final Object g) {
        Nativ.setColor(g, 0x00);
        Nativ.fillRect(g, 0, 0, getWidth(), getHeight());
    }

    /**
     *
     * draws all located objects
     *
     * @param g
     *            the graphics context to paint with
     * @param pre
     *            selects the flying objects; also draws the king builder cards
     */
    public void drawAllObjects(final Object g, final boolean pre) {
        for (int i = 0; i < locatedObjects.size(); i++) {
            final GraphObject o = locatedObjects.get(i);
            // Only objects marked with width -1 are drawn here. pre decides whether the flying or
            // the resting ones are drawn.
            if (o.width == -1) {
                drawObject(g, o, pre);

                // The hover highlight is drawn only in the resting pass, over the object with the
                // same id.
                if (!pre && overPlaettchen != null && overPlaettchen.getId() == o.getId()) {
                    Nativ.setColor(g, 0x00ffffff, 127);
                    drawHighlightePlaettchen(g, o);
                }
            }
        }
        if (kingBuildKarten != null && pre) {
            for (final GraphObject bkk : kingBuildKarten) {
                // Each card is drawn with its own flying state, so every card is drawn in the pre
                // pass.
                drawObject(g, bkk, bkk.isFlying());
            }
        }
    }

    public void drawGlowRect(final Object g, final int x, final int y, final int w, final int h, final int off, final int dauer, final int fillColor,
            final boolean areFar) {

        if (fillColor != -1) {
            // fillColor -1 means no fill. Otherwise its RGB is kept and the alpha pulses in the
            // top byte.
            Nativ.setColor(g, (0x00ffffff & fillColor) | (getPulse(45, 120) << 24));
            Nativ.fillRect(g, x, y, w, h);
        }

        for (int i = 2; i < 8; i += 2) {
            Nativ.setColor(g, (i == 2) ? 0xffffff : (0x00ffffff & dauer) | ((areFar ? getPulse(45, 75) : 60) << 24));
            Nativ.drawRect(g, x, y, w, h);
        }
    }

    public void drawHexBorders(final Object g, final int x, final int y, final int borders) {
        final JvPoint pos = getPos(x, y);
        for (int i = 0; i < 6; i++) {
            // Bit i stands for the side from corner i to corner i+1, with corner 5 wrapping to 0.
            if ((borders >> i & 1) == 1) {
                Nativ.drawLine(g, pos.x + hexPolygon[0][i], pos.y + hexPolygon[1][i], pos.x + hexPolygon[0][(i + 1) % 6], pos.y + hexPolygon[1][(i + 1) % 6]);
            }
        }
    }

    public void drawHexGroupBorders(final Object g, final List<Hexagon> group) {
        for (final Hexagon h : group) {
            // draw border on sides without a neighbour in the group
            int borders = 0;
            for (int i = 0; i < 6; i++) {
                final Hexagon neighbor = h.getNeighborAt(i);
                // A missing neighbour, as at the board edge, also gets a border. Inner hexes end
                // with borders 0 and are skipped.
                if (neighbor == null || !group.contains(neighbor)) {
                    borders |= 1 << i;
                }
            }
            if (borders > 0) {
                drawHexBorders(g, h.getX(), h.getY(), borders);
            }
        }
    }

    public void drawHighlighteHexagon(final Object g, final int x, final int y, final int color) {
        final JvPoint pos = getPos(x, y);
        Nativ.create(g, pos.x, pos.y, 39, 45);

        // The colour is ARGB: the low 24 bits are the RGB and the top byte the alpha.
        Nativ.setColor(g, 0xffffff & color, (color >> 24) & 0x000000ff);

        // The cached polygon is refreshed only when board.scale differs from the scale it was last
        // refreshed for.
        if (hexPolygonScale != board.scale) {
            for (int i = 0; i < 6; i++) {
                for (int j = 0; j < 2; j++) {
                    scaledHexPolygon[j][i] = hexPolygon[j][i];
                }
            }
            hexPolygonScale = board.scale;
        }

        Nativ.fillPolygon(g, scaledHexPolygon[0], scaledHexPolygon[1], 6);
        Nativ.release(g, pos.x, pos.y);
    }

    public void drawHighlighteHexagonGroup(final Object g, final List<Hexagon> group, final int color) {
        // The alpha byte is mapped onto 0..100: 0xFF gives 100, 0x80 gives 50.
        Nativ.setColor(g, 0xffffff, (int) ((((color >> 24) & 0x000000ff) / 255.0) * 100.0));
        // The grid is indexed [y][x], so a hex listed twice is still filled once.
        final boolean[][] fields = ObjArr.get2Bool(game.getField().length, game.getField()[0].length);
        for (final Hexagon h : group) {
            fields[h.getY()][h.getX()] = true;
        }
        for (int y = 0; y < fields.length; y++) {
            for (int x = 0; x < fields[y].length; x++) {
                if (fields[y][x]) {
                    drawHighlighteHexagon(g, x, y, 0x60ffffff);
                }
            }
        }
        Nativ.setLineStyle(g, color, 5);
        drawHexGroupBorders(g, group);
    }

    public void drawHighlightePlaettchen(final Object g, final GraphObject o) {

        final int x = (int) (o.getX() + 34.5 - 34.5 + 11);
        final int y = (int) (o.getY() + 35.5 - 35.5 + 13);
        Nativ.create(g, x, y, (int) (38 * scale) + 1, (int) (44 * scale) + 1);

        Nativ.fillPolygon(g, hexPolygon[0], hexPolygon[1], 6);
        Nativ.release(g, -x, -y);
    }

    /**
     * draws a single {@link GraphObject}
     * <ul>
     * <li>pre==true and o.isFlying() draws
     * <li>pre==false and not o.isFlying() draws</li>
     * </ul>
     *
     * @param g
     *            the graphics context to paint with
     * @param o
     *            the {@link GraphObject} to draw
     * @param pre
     *            the flying state the object must have to be drawn
     */
    public void drawObject(final Object g, final GraphObject o, final boolean pre) {
        if (o.isFlying() == pre) {

            o.draw(g);
        }
    }

}
