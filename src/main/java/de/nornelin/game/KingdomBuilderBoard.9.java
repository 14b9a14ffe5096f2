package de.nornelin.game;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.JvPoint;
import de.nornelin.nativ.Nativ;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class KingdomBuilderBoard extends de.nornelin.gen.JavaView implements KingdomBuilderGameListener, Runnable {

    boolean rep = true;
    double scale = 1.0;
    public KingdomBuilderGame game;
    int iAmId = -1;
    Board board;
    List<GraphObject> locatedObjects = new ArrayList<>();
    JvPoint click = new JvPoint(0, 0);
    JvPoint mouseOver = null;
    GraphObject overPlaettchen = null;
    GraphObject aktToolTip = null;
    int gelaendekartenStapelSize = 0;
    boolean gameEndAnimationRunning = false;

    /**
     * Sonstige Grafiken, Index 20 ist die Grafik fuer den Rahmen um das Spielfeld.
     */
    private de.nornelin.gen.Image[] kbSonst;

    /**
     * Die Bilder der Kartentypen auf der Kartenleiste des Rahmens, indiziert nach Kartentyp.
     */
    private de.nornelin.gen.Image[] kbFaces;

    /**
     * Bilder mit den Namen der Kartentypen, indiziert nach Kartentyp (s.a. kbFaces).
     */
    private de.nornelin.gen.Image[] kbNames;
    int zoomMode;
    boolean wertungsMousePressed;

    /**
     * Rahmen um das Spielfeld mit der Kartenleiste und der Groesse des Gelaendekartenstapels.
     */
    class BorderView extends de.nornelin.gen.JavaView {

        /**
         * Widths of the left, top and right edges and the bottom edge height of the 824x768 frame
         * image; they set the size of the corner and edge pieces when the view is resized.
         */
        final int[] edges = {73, 97, 73, 56};

        public BorderView() {
            super(new de.nornelin.gen.Rectangle(0, 0, 824, 768));
            setCenter(512, 384);
        }

        @Override
        public void draw(Object g) {
            // Without the frame image nothing is drawn at all, including the card bar and the
            // stack count.
            if (g == null || kbSonst == null || kbSonst[20] == null ) {
                return;
            }

            // Zeichne Hintergrundgrafik (aus abgeschnittenen Teilen)
            if (getWidth() == 824 && getHeight() == 768) {
                // At the native size the image fits exactly. Otherwise the four corners are drawn
                // unscaled and the edge strips stretched between them; the middle of the image is
                // never drawn.
                Nativ.drawImage(g, kbSonst[20], 0, 0);
            } else {
                // oben links
                Nativ.setClip(g, 0, 0, edges[0], edges[1]);
                Nativ.drawImage(g, kbSonst[20], 0, 0);
                Nativ.clearClip(g);

                // oben rechts
                Nativ.setClip(g, getWidth() - edges[2], 0, edges[2], edges[1]);
                // Offsetting by getWidth() - 824 puts the right edge of the image on the right
                // edge of the view. For a width of 1024 the image starts at x = 200, so its last
                // 73 columns cover 951..1024.
                Nativ.drawImage(g, kbSonst[20], getWidth() - 824, 0);
                Nativ.clearClip(g);

                // unten links
                Nativ.setClip(g, 0, getHeight() - edges[3], edges[0], edges[3]);
                Nativ.drawImage(g, kbSonst[20], 0, getHeight() - 768);
                Nativ.clearClip(g);

                // unten rechts
                Nativ.setClip(g, getWidth() - edges[2], getHeight() - edges[3], edges[2], edges[3]);
                Nativ.drawImage(g, kbSonst[20], getWidth() - 824, getHeight() - 768);
                Nativ.clearClip(g);

                // oben mitte
                Nativ.setClip(g, edges[0], 0, getWidth() - edges[0] - edges[2], edges[1]);
                // Stretches the 678 px wide middle of the image (824 - 73 - 73) to the space
                // between the corners; for a width of 1024 that is 878 px.
                Nativ.drawImage(g, kbSonst[20], edges[0], 0, 824 - edges[0] - edges[2], edges[1],
                        edges[0], 0, getWidth() - edges[0] - edges[2], edges[1]);
                Nativ.clearClip(g);

                // unten mitte
                Nativ.setClip(g, edges[0], getHeight() - edges[3], getWidth() - edges[0] - edges[2], edges[3]);
                Nativ.drawImage(g, kbSonst[20], edges[0], 768 - edges[3], 824 - edges[0] - edges[2], edges[3],
                        edges[0], getHeight() - edges[3], getWidth() - edges[0] - edges[2], edges[3]);
                Nativ.clearClip(g);

                // links
                Nativ.setClip(g, 0, edges[1], edges[0], getHeight() - edges[1] - edges[3]);
                Nativ.drawImage(g, kbSonst[20], 0, edges[1], edges[0], 768 - edges[1] - edges[3],
                        0, edges[1], edges[0], getHeight() - edges[1] - edges[3]);
                Nativ.clearClip(g);

                // rechts
                Nativ.setClip(g, getWidth() - edges[2], edges[1], edges[2], getHeight() - edges[1] - edges[3]);
                Nativ.drawImage(g, kbSonst[20], 824 - edges[2], edges[1], edges[2], 768 - edges[1] - edges[3],
                        getWidth() - edges[2], edges[1], edges[2], getHeight() - edges[1] - edges[3]);
                Nativ.clearClip(g);
            }

            Nativ.setColor(g, 0);
            Card[] karten = game.getKingdomBuilderKarten();
            if (karten != null && karten[0] != null ) {
                // allgemeine Daten ermitteln
                int[] rect = {50, 12, getWidth() - 110, 28};
                // First half holds the widths of the card faces, second half the widths of the
                // names. With 3 cards the faces are at 0..2 and the names at 3..5.
                int[] textWidths = new int[karten.length * 2];
                int width = 0;
                int widthAll = 0;
                for (int i = 0; i < karten.length; i ++) {
                    textWidths[i] = kbFaces[karten[i].getType()].getImgWidth();
                    textWidths[karten.length + i] = kbNames[karten[i].getType()].getImgWidth();
                    width += textWidths[i];
                    // Each card with its name needs face + name + a 5 px gap.
                    widthAll += textWidths[i] + textWidths[karten.length + i] + 5;
                }
                // Each card gets an equal slot and is centred in it. At a width of 824 the bar is
                // 714 px wide, so 3 cards get 238 px each.
                int part = rect[2] / karten.length;

                // zeichne die Kartenbilder, bei zu wenig Platz ohne Namen
                for (int i = 0; i < karten.length; i ++) {
                    // Three levels: faces with names if everything fits, faces only if the faces
                    // fit, otherwise nothing.
                    if (widthAll < rect[2]) {
                        int twidth = textWidths[i] + textWidths[karten.length + i] + 5;
                        Nativ.drawImage(g, kbFaces[karten[i].getType()], rect[0] + part * i + part / 2 - twidth / 2, rect[1]);
                        // The name follows the face after the same 5 px gap, shifted 8 px down.
                        Nativ.drawImage(g, kbNames[karten[i].getType()], rect[0] + part * i + part / 2 - twidth / 2
                                + kbFaces[karten[i].getType()].getImgWidth() + 5, rect[1] + 8);
                    } else if (width < rect[2]) {
                        Nativ.drawImage(g, kbFaces[karten[i].getType()], rect[0] + part * i + part / 2 - textWidths[i] / 2, rect[1]);
                    }
                }
            }

            // Size of the terrain card stack, in a 40x40 box at the top right.
            Nativ.drawString(g, "Helvetica", 18, Integer.toString(gelaendekartenStapelSize), getWidth() - 74, 8, 40, 40);
        }

    }

    /**
     * Nimmt Touch- und Mauseingaben auf dem Spielfeld entgegen: Scrollen, Zoomen mit zwei Fingern,
     * Hervorheben gueltiger Felder, Tooltips und Klicks auf Felder.
     */
    class BoardView extends de.nornelin.gen.JavaView {
        long activeTouchID1 = -1;
        long activeTouchID2 = -1;
        de.nornelin.gen.JvPoint touchPos1 = null;
        de.nornelin.gen.JvPoint touchPos2 = null;
        de.nornelin.gen.JvPoint scrollPos = null;
        boolean scrollStarted = false;
        float distance = 0;
        boolean scaleStarted = true;
        float startScale = 1;
        de.nornelin.gen.JvPoint scaleStartAt = new de.nornelin.gen.JvPoint();
        de.nornelin.gen.JvPoint highlightHexPos = null;

        /**
         * Tracks up to two fingers (down 0, up 1, movement 2, cancel 3). In zoom mode 2 nothing is
         * tracked and the action fires on down instead of up.
         */
        @Override
        public void motionEvent(GeneralMotionEvent event) {
            int lastX = event.lastX;
            int lastY = event.lastY;
            // A running pinch is only kept in zoom mode 1.
            scaleStarted = scaleStarted && zoomMode == 1;
            if (event.lastAction == 0 && zoomMode != 2) {
                // Finger aufgesetzt: erste bzw. (nur in Zoom-Modus 1) zweite Beruehrung merken
                if (activeTouchID1 != -1 && activeTouchID1 != event.lastId) {
                    // A third finger is ignored completely.
                    if (activeTouchID2 != -1 && activeTouchID2 != event.lastId) {
                        return;
                    }
                    // A second finger is only tracked in zoom mode 1; otherwise the down goes on
                    // as a normal touch.
                    if (zoomMode == 1) {
                        activeTouchID2 = event.lastId;
                    }
                } else if (activeTouchID1 == -1) {
                    activeTouchID1 = event.lastId;
                }
                // The second finger starts a pinch: starting scale, midpoint and distance are
                // taken, scrolling stops, and there is no highlight or click.
                if (event.lastId == activeTouchID2) {
                    touchPos2 = new JvPoint(event.lastScreenX, event.lastScreenY);
                    scaleStarted = true;
                    startScale = KingdomBuilderBoard.this.getBoard().scale;
                    scaleStartAt.setLocation((touchPos1.x + touchPos2.x) / 2, (touchPos1.y + touchPos2.y) / 2);
                    distance = getFingerDistance();
                    scrollPos = null;
                    return;
                }
                if (event.lastId == activeTouchID1) {
                    touchPos1 = new JvPoint(event.lastScreenX, event.lastScreenY);
                }
            } else if (event.lastAction == 1 || event.lastAction == 3) {
                switch (zoomMode) {
                    case 0:
                    case 2:
                        if (activeTouchID1 == event.lastId) {
                            activeTouchID1 = -1;
                            break;
                        }
                        return;
                    case 1:
                        if (activeTouchID1 == event.lastId) {
                            if (activeTouchID2 > -1) {
                                // der zweite Finger wird zum ersten
                                long releasedId = activeTouchID1;
                                activeTouchID1 = activeTouchID2;
                                touchPos1 = touchPos2;
                                activeTouchID2 = releasedId;
                            } else {
                                activeTouchID1 = -1;
                                touchPos1 = null;
                                // Lifting the last finger after a pinch does not count as a tap
                                // either.
                                if (scaleStarted) {
                                    scaleStarted = false;
                                    return;
                                }
                            }
                        }
                        if (activeTouchID2 == event.lastId) {
                            activeTouchID2 = -1;
                            touchPos2 = null;
                            return;
                        }
                        break;
                    default:
                        break;
                }
            }
            GraphObject oldToolTip = aktToolTip;
            JvPoint oldHighlight = highlightHexPos;
            if (!scrollStarted) {
                // Fully zoomed out in zoom mode 0, a touch zooms to prefScale around the touched
                // spot. The offset from (412, 357) is scaled; for lastX = 312 and prefScale 2 the
                // centre moves 200 px.
                if (KingdomBuilderBoard.this.getBoard().scale == KingdomBuilderBoard.this.getBoard().minScale
                        && !gameEndAnimationRunning && zoomMode == 0) {
                    // ganz herausgezoomt: auf die beruehrte Stelle hineinzoomen
                    if (event.lastAction == 0) {
                        Board currentBoard = KingdomBuilderBoard.this.getBoard();
                        JvPoint point = new JvPoint(currentBoard.topLeft.width
                                + (currentBoard.getWidth() - currentBoard.topLeft.width - currentBoard.bottomReight.width) / 2
                                + (int) ((412 - lastX) * currentBoard.prefScale),
                                currentBoard.topLeft.height
                                + (currentBoard.getHeight() - currentBoard.topLeft.height - currentBoard.bottomReight.height) / 2
                                + (int) ((357 - lastY) * currentBoard.prefScale));
                        checkScrollPos(point, currentBoard.prefScale);
                        KingdomBuilderBoard.this.startBoardScale(currentBoard.prefScale, point, null, true);
                        // Marked as a scroll so that lifting the finger does not also click a
                        // field.
                        scrollStarted = true;
                    }
                } else {
                    // During the end animation all other input is dropped.
                    if (gameEndAnimationRunning) {
                        return;
                    }
                    if (event.lastAction == 0) {
                        // gueltiges Feld unter dem Finger hervorheben
                        JvPoint point = KingdomBuilderBoard.this.hit(event.lastX, event.lastY);
                        Vector<Hexagon> vector = new Vector<>();
                        // Valid fields come from the player in phases 2 and 3 and from the active
                        // tile in phase 4; otherwise the list is empty and nothing is highlighted.
                        if (game.isActivePlayer(iAmId) && (game.isPhase(2) || game.isPhase(3))) {
                            vector = game.getPlayerAt(iAmId).getValidFields();
                        } else if (game.isActivePlayer(iAmId) && game.isPhase(4)) {
                            vector = game.getActivePlaettchen().getValidFields(game, game.getPlayerAt(iAmId));
                        }
                        if (zoomMode != 2) {
                            for (Hexagon hexagon : vector) {
                                if (hexagon.x == point.x && hexagon.y == point.y) {
                                    highlightHexPos = point;
                                    rep = true;
                                }
                            }
                        }
                    }
                    // && binds tighter than ||: up or cancel outside zoom mode 2, down inside it.
                    if (zoomMode != 2 && (event.lastAction == 1 || event.lastAction == 3)
                            || zoomMode == 2 && event.lastAction == 0) {
                        if (highlightHexPos != null) {
                            highlightHexPos = null;
                            repaint();
                        }
                        // Cancel only removes highlight and tooltip; it never clicks.
                        if (event.lastAction == 3) {
                            hideToolTip(oldToolTip);
                            return;
                        }
                        // In phase 1 every tap toggles wertungsMousePressed and zooms out; no
                        // field is clicked.
                        if (game.isPhase(1)) {
                            wertungsMousePressed = !wertungsMousePressed;
                            KingdomBuilderBoard.this.getBoard().scaleOut();
                            return;
                        }
                        GraphObject oldOverPlaettchen = overPlaettchen;
                        overPlaettchen = null;
                        // Walking backwards gives later entries precedence when objects overlap.
                        for (int i = locatedObjects.size() - 1; i >= 0; i--) {
                            if (KingdomBuilderBoard.this.plaettchenContains(locatedObjects.get(i), lastX, lastY)) {
                                overPlaettchen = locatedObjects.get(i);
                                // Bits 8..15 of the object, plus one, halved: 3 and 4 both give 2,
                                // 0 gives 0. The tooltip code keeps 6 in the low byte, so index 2
                                // becomes 0x206.
                                int tipIndex = ((overPlaettchen.getObj() >> 8 & 0xff) + 1) / 2;
                                JvPoint center = overPlaettchen.getCenter();
                                KingdomBuilderBoard.this.setToolTip(center.x, center.y, tipIndex << 8 | 6);
                                // The old tooltip is only hidden if a different one was set.
                                if (aktToolTip != oldToolTip) {
                                    hideToolTip(oldToolTip);
                                }
                                return;
                            }
                        }
                        rep = (oldOverPlaettchen != overPlaettchen) | rep;
                        JvPoint oldMouseOver = mouseOver;
                        mouseOver = KingdomBuilderBoard.this.hit(lastX, lastY);
                        // The grid is 20x20 and indexed as [y][x].
                        if (KingdomBuilderBoard.this.getMouseOver().getX() >= 0
                                && KingdomBuilderBoard.this.getMouseOver().getX() <= 19
                                && KingdomBuilderBoard.this.getMouseOver().getY() >= 0
                                && KingdomBuilderBoard.this.getMouseOver().getY() <= 19) {
                            if (!KingdomBuilderBoard.this.getMouseOver().equals(oldMouseOver)) {
                                rep = true;
                            }
                            if (game.getField() != null) {
                                Hexagon hexagon = game.getField()[KingdomBuilderBoard.this.getMouseOver().y][KingdomBuilderBoard.this.getMouseOver().x];
                                JvPoint pos = KingdomBuilderBoard.this.getPos(KingdomBuilderBoard.this.getMouseOver().x,
                                        KingdomBuilderBoard.this.getMouseOver().y, true);
                                pos.x += 20;
                                pos.y += 20;
                                // Tapping a type 5 field or a location field only shows its
                                // tooltip and returns before any click. A location field of type 8
                                // gives index 1, i.e. 0x106.
                                if (hexagon.isType(5)) {
                                    KingdomBuilderBoard.this.setToolTip(pos.x, pos.y, 6);
                                    if (aktToolTip != oldToolTip) {
                                        hideToolTip(oldToolTip);
                                    }
                                    return;
                                }
                                if (hexagon.isOrtsfeld()) {
                                    KingdomBuilderBoard.this.setToolTip(pos.x, pos.y, ((hexagon.getType() - 8 + 1) << 8) | 6);
                                    if (aktToolTip != oldToolTip) {
                                        hideToolTip(oldToolTip);
                                    }
                                    return;
                                }
                            }
                        } else {
                            mouseOver = null;
                            if (oldMouseOver != null) {
                                rep = true;
                            }
                        }
                        // Out-of-grid hits are dropped here, so 701 is only sent for coordinates
                        // 0..19.
                        click = KingdomBuilderBoard.this.hit(lastX, lastY);
                        if (KingdomBuilderBoard.this.getClick().getX() >= 0
                                && KingdomBuilderBoard.this.getClick().getX() < 20
                                && KingdomBuilderBoard.this.getClick().getY() >= 0
                                && KingdomBuilderBoard.this.getClick().getY() < 20) {
                            Vector<Hexagon> vector = null;
                            if (game.isActivePlayer(iAmId) && (game.isPhase(2) || game.isPhase(3))) {
                                vector = game.getPlayerAt(iAmId).getValidFields();
                            } else if (game.isActivePlayer(iAmId) && game.isPhase(4)) {
                                vector = game.getActivePlaettchen().getValidFields(game, game.getPlayerAt(iAmId));
                            }
                            boolean validField = false;
                            if (vector != null) {
                                for (Hexagon hexagon : vector) {
                                    if (hexagon.x == KingdomBuilderBoard.this.getClick().x
                                            && hexagon.y == KingdomBuilderBoard.this.getClick().y) {
                                        validField = true;
                                        break;
                                    }
                                }
                            }
                            // Klick auf ein nicht gueltiges Feld: wieder herauszoomen
                            if (!validField) {
                                board.scaleOut();
                                KingdomBuilderBoard.this.getBoard().scaleInStart = 0L;
                            }
                            KingdomBuilderBoard.this.sendAction(701, KingdomBuilderBoard.this.getClick().x,
                                    KingdomBuilderBoard.this.getClick().y);
                        }
                    }
                }
            } else {
                hideToolTip(oldToolTip);
            }
            if (event.lastAction == 0) {
                hideToolTip(oldToolTip);
            }
            if (zoomMode != 2) {
                // The scroll anchor is only set while a single finger is down.
                if (event.lastAction == 0 && scrollPos == null && activeTouchID2 == -1) {
                    scrollPos = new JvPoint(event.lastScreenX, event.lastScreenY);
                } else if (event.lastAction == 2) {
                    // Scrollen erst ab einer Mindeststrecke beginnen
                    if (!scrollStarted && scrollPos != null && KingdomBuilderBoard.this.getDistance(scrollPos.x,
                            scrollPos.y, event.lastScreenX, event.lastScreenY) / Nativ.getDensity() > 0.12) {
                        scrollStarted = true;
                        highlightHexPos = null;
                    }
                    if (scrollStarted && !scaleStarted) {
                        JvPoint center = getCenter();
                        center.x += event.lastScreenX - scrollPos.x;
                        center.y += event.lastScreenY - scrollPos.y;
                        checkScrollPos(center, KingdomBuilderBoard.this.getBoard().scale);
                        // Moving the anchor along with each event makes every scroll step relative
                        // to the previous event.
                        scrollPos.setLocation(event.lastScreenX, event.lastScreenY);
                        KingdomBuilderBoard.this.doBoardScroll(center);
                    }
                    if (zoomMode == 1) {
                        if (activeTouchID1 == event.lastId) {
                            touchPos1.setLocation(event.lastScreenX, event.lastScreenY);
                        } else if (activeTouchID2 == event.lastId) {
                            touchPos2.setLocation(event.lastScreenX, event.lastScreenY);
                        }
                        // Zoomen mit zwei Fingern
                        if (scaleStarted && activeTouchID2 != -1) {
                            Board board = KingdomBuilderBoard.this.getBoard();
                            float fingerDistance = getFingerDistance();
                            // Scale grows with the ratio of finger distances: at 1.0, a distance
                            // going from 100 to 150 gives 1.5, clamped to [minScale, maxScale].
                            float newScale = board.scale / distance * fingerDistance;
                            if (newScale > board.maxScale) {
                                newScale = board.maxScale;
                            }
                            if (newScale < board.minScale) {
                                newScale = board.minScale;
                            }
                            if (board.scale != newScale) {
                                // Moves the centre by the shift of the finger midpoint times the
                                // new scale, so the board follows the pinch. The midpoint is then
                                // reset so each step stays relative.
                                JvPoint point = new JvPoint(getCenter().x
                                        - (int) ((scaleStartAt.x - (touchPos1.x + touchPos2.x) / 2) * newScale),
                                        getCenter().y - (int) ((scaleStartAt.y - (touchPos1.y + touchPos2.y) / 2) * newScale));
                                scaleStartAt.setLocation((touchPos1.x + touchPos2.x) / 2,
                                        (touchPos1.y + touchPos2.y) / 2);
                                checkScrollPos(point, newScale);
                                KingdomBuilderBoard.this.startBoardScale(newScale, point, null, false);
                            }
                            // Updated on every step, so the next ratio is measured against this
                            // event.
                            distance = fingerDistance;
                        }
                    }
                } else if (event.lastAction == 1 || event.lastAction == 3) {
                    scrollPos = null;
                    if (scrollStarted) {
                        scrollStarted = false;
                    }
                }
            }
            // A change of the highlighted field, compared by reference, forces a repaint.
            if (oldHighlight != highlightHexPos) {
                rep = true;
            }
            if (rep) {
                repaint();
            }
        }

        /**
         * Divides by the outer scale and truncates: at scale 2.0, 101 becomes 50.
         */
        int rco(int val) {
            return (int) (val / KingdomBuilderBoard.this.scale);
        }

    }
}
