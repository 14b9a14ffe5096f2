package de.nornelin.game;

import de.nornelin.gen.Image;
import de.nornelin.gen.IntVector;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.nativ.Nativ;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class KingdomBuilderBoard extends JavaView implements KingdomBuilderGameListener, Runnable {
    public KingdomBuilderGame game;

    private Image[] kbQuadranten;
    List<List<List<Integer>>> gameEndPoints;
    List<List<List<List<Hexagon>>>> gameEndHighlights;
    int[] wertungsMouseOver;
    int[] quadranten;

    private Image[] kbFiguren;

    private Image[] kbPlaettchen;

    private Image[] kbSonst;

    List<Object[]> gameEndPointDraw = null;
    int[] spielerFarbenOrig = {3308769, 14100810, 15658734, 7985981};
    int iAmId = -1;
    int mapXOff = 20;
    int mapYOff = 20;

    class BoardView extends JavaView {
        Vector<int[]> objects = new Vector<int[]>();
        JvPoint touchPos1 = null, touchPos2 = null, highlightHexPos = null;

        /**
         * Clamps the scroll center p. A board wider than 824*scale, or higher than 714*scale, is
         * centered between its margins. Otherwise p stays within half of that size (412 or 357) of
         * each margin. For example, at scale 1 with width 600 and both margins 50, x ends up in
         * 138..462.
         */
        void checkScrollPos(JvPoint p, float scale) {
            Board b = getBoard();
            if (b.getWidth() > 824f*scale)
                p.x = b.topLeft.width + (b.getWidth() - b.topLeft.width - b.bottomReight.width)/2;
            else
            if (p.x < b.getWidth() - b.bottomReight.width - 412f*scale)
                p.x = b.getWidth() - b.bottomReight.width - (int)(412f*scale);
            else
            if (p.x > b.topLeft.width + 412f*scale)
                p.x = b.topLeft.width + (int)(412f*scale);

            if (b.getHeight() > 714f*scale)
                p.y = b.topLeft.height + (b.getHeight() - b.topLeft.height - b.bottomReight.height)/2;
            else
            if (p.y < b.getHeight() - b.bottomReight.height - 357f*scale)
                p.y = b.getHeight() - b.bottomReight.height - (int)(357f*scale);
            else
            if (p.y > b.topLeft.height + 357f*scale)
                p.y = b.topLeft.height + (int)(357f*scale);
        }

        @Override
        public void draw(Object g) {
            // Cleared on every frame so labels from an earlier scoring hover are never drawn again
            // once the hover ends.
            gameEndPointDraw = null;
            // Hintergrund zeichnen
            Nativ.drawImage(g, kbSonst[0], 6, 4, 811, 708);

            if (game == null) return;
            int[] quadranten = game.getQuadranten();
            if (quadranten == null) return;

            synchronized (kbQuadranten) {
                for (int q = 0; q < 4; q++) {
                    int ind = getQudrantenIndex(quadranten[q]);
                    // A quadrant image that is still null aborts the whole frame, so settlements
                    // and tiles are not drawn either until all four images exist.
                    if (kbQuadranten[ind] == null) return;
                    Image img = kbQuadranten[ind];

                    // Quadrants form a 2x2 grid: 0 top left, 1 top right, 2 bottom left, 3 bottom
                    // right. The 384/334 steps are smaller than the 399x340 image, so neighbors
                    // overlap by 15 and 6 px.
                    int x = (q == 0 || q == 2) ? 0 : 384;
                    int y = (q <  2) ? 0 : 334;
                    Nativ.drawImage(g, img, x + mapXOff, y + mapYOff, 399, 340);
                }
            }

            IntVector visiblePlayers = new IntVector();
            visiblePlayers.addElement(2);
            visiblePlayers.addElement(3);

            // The hovered hex takes priority over the group highlights. Only one of these overlays
            // is drawn per frame.
            if (highlightHexPos != null && game.isActivePlayer(iAmId) && (game.isPhase(2) || game.isPhase(3) || game.isPhase(4))) {
                drawHighlighteHexagon(g, highlightHexPos.x, highlightHexPos.y, 0xffff7000);
            }
            else
                if (game.isActivePlayer(iAmId) && (game.isPhase(2) || game.isPhase(3))) {
                    // ORing in 0x5a000000 adds partial alpha to the plain RGB player color. iAmId
                    // must be 0..3 here.
                    drawHighlighteHexagonGroup(g, game.getPlayerAt(iAmId).getValidFields(), spielerFarbenOrig[iAmId] | 0x5a000000);
                }
                else
                    if (game.isActivePlayer(iAmId) && game.isPhase(4)) {
                        drawHighlighteHexagonGroup(g, game.getActivePlaettchen().getValidFields(game, game.getPlayerAt(iAmId)), 0x5affffff);
                    }
                    else
                        if (game.isPhase(1) && gameEndHighlights != null && wertungsMouseOver != null) {
                            Card[] karten = game.getKingdomBuilderKarten();
                            List<List<Hexagon>> hexagons = gameEndHighlights.get(wertungsMouseOver[0]).get(wertungsMouseOver[1]);
                            JvPoint p;
                            List<Hexagon[]> provinzenSkip = new ArrayList<Hexagon[]>();

                            gameEndPointDraw = new ArrayList<Object[]>();
                            for (int h = 0; h < hexagons.size(); h++) {
                                List<Hexagon> hl = hexagons.get(h);
                                if (hl.size() <= 0) continue;

                                List<Hexagon> hl2 = new ArrayList<Hexagon>();

                                Hexagon hl0 = hl.get(0);
                                p = getPos(hl0.getX(), hl0.getY());
                                int x1 = p.x, y1 = p.y, x2 = p.x, y2 = p.y;
                                for (int p2 = 0; p2 < hl.size(); p2++) {
                                    Hexagon hp = hl.get(p2);
                                    p = getPos(hp.getX(), hp.getY());
                                    x1 = Math.min(x1, p.x);
                                    y1 = Math.min(y1, p.y);
                                    x2 = Math.max(x2, p.x);
                                    y2 = Math.max(y2, p.y);

                                    // bei einer Kartenwertung haengt der Bereich vom Kartentyp ab
                                    if (wertungsMouseOver[0] > 0) {
                                        // The first index is 0 for the non-card scoring and the
                                        // card position plus one otherwise. The second index is
                                        // the player, used for both the color and the
                                        // gameEndPoints lookup.
                                        switch (karten[wertungsMouseOver[0] - 1].getType()) {
                                            case 1: {
                                                // Type 1 puts the bounding box back on the first hex
                                                // of the group at its last field. If this first/last
                                                // pair was already seen in reverse order, p2 is set
                                                // past the end so the loop stops after this field.
                                                if (p2 == 0 || p2 == hl.size()-1) {
                                                    if (p2 == 0) {
                                                        // Gruppe ueberspringen, wenn dieses Paar schon umgekehrt vorkam
                                                        for (Hexagon[] h2 : provinzenSkip) {
                                                            if (hp == h2[1] && hl.get(hl.size() - 1) == h2[0])
                                                                p2 = hl.size();
                                                        }
                                                        provinzenSkip.add(new Hexagon[]{hp, hl.get(hl.size() - 1)});
                                                    }
                                                    if (p2 >= hl.size()-1) {
                                                        hp = hl.get(0);
                                                        p = getPos(hp.getX(), hp.getY());
                                                        x1 = p.x;
                                                        y1 = p.y;
                                                        x2 = p.x;
                                                        y2 = p.y;
                                                    }
                                                    break;
                                                }
                                                break;
                                            }

                                            case 8: {
                                                // beim letzten Feld den ganzen Quadranten als Bereich nehmen
                                                if (p2 == hl.size()-1) {
                                                    int q = hp.getQuadrant();
                                                    int quadrantenSpalte = (q % 2);
                                                    int quadrantenZeile = (q / 2);
                                                    x1 = mapXOff + quadrantenSpalte * 384;
                                                    x2 = x1 + 399 - 38;
                                                    y1 = mapYOff + quadrantenZeile * 334;
                                                    y2 = y1 + 340 - 44;
                                                }
                                                break;
                                            }

                                            default: {
                                                break;
                                            }
                                        }
                                    }

                                    hl2.add(hp);
                                }

                                // Mittelpunkt des Bereichs fuer die Punktanzeige
                                int height = y2 - 44 - y1;
                                int width = x2 - 18 - x1;

                                JvPoint p2 = new JvPoint(x1 + width/2, y1 + height/2);

                                // Each entry is {color, position, points}. The draw loop below
                                // casts these back in the same order.
                                gameEndPointDraw.add(new Object[]{(int)spielerFarbenOrig[wertungsMouseOver[1]], p2, gameEndPoints.get(wertungsMouseOver[0]).get(wertungsMouseOver[1]).get(h)});

                                drawHighlighteHexagonGroup(g, hl2, 0x80ffffff);
                            }

                            if (gameEndPointDraw != null)
                            for (Object[] ko : gameEndPointDraw) {
                                int c = (Integer)ko[0];
                                JvPoint d = (JvPoint)ko[1];
                                String s = "" + ko[2];
                                // The text is drawn four times offset by 1 px diagonally in
                                // half-transparent color 0 to form an outline, then once in the
                                // player color.
                                Nativ.setColor(g, 0, 128); //outline color
                                // Umriss durch versetztes Zeichnen
                                Nativ.drawString(g, "Helvetica", 30, s, d.x+1, d.y+1, 50, 50);
                                Nativ.drawString(g, "Helvetica", 30, s, d.x-1, d.y-1, 50, 50);
                                Nativ.drawString(g, "Helvetica", 30, s, d.x+1, d.y-1, 50, 50);
                                Nativ.drawString(g, "Helvetica", 30, s, d.x-1, d.y+1, 50, 50);
                                Nativ.setColor(g, c, 255); //text color
                                Nativ.drawString(g, "Helvetica", 30, s, d.x, d.y, 50, 50);
                            }
                        }

            //zeichne siedlungen etc.
            for (int object = 0; object < objects.size(); object++) {
                int[] o = objects.get(object);
                JvPoint p = getPos(o[1], o[2]);
                p.x += 3; //auf dem bild ist es etwas passender
                p.y += 6;
                // o[0] packs two figure indices: bits 16-23 are the base image and bits 8-15 are
                // drawn over it. o[1] and o[2] are board coordinates.
                Image img1 = kbFiguren[(o[0] >> 16) & 0xff];
                Image img2 = kbFiguren[(o[0] >>  8) & 0xff];

                int rotation = getSiedlungRotation(o[1], o[2]);
                // Each image is a strip of 33 px frames. The rotation selects the frame, and the
                // clip keeps drawing inside one cell.
                Nativ.setClip(g, p.x, p.y, 33, 33);
                Nativ.drawImage(g, img1, rotation * 33, 0, 33, 33, p.x, p.y, 33, 33);
                Nativ.drawImage(g, img2, rotation * 33, 0, 33, 33, p.x, p.y, 33, 33);
                Nativ.clearClip(g);
            }

            //zeichnen kartenplaettchen
            for (int i = 0; i < game.getPlaettchen().size(); i++) {
                Plaettchen p = (Plaettchen) game.getPlaettchen().get(i);
                if (p.getOwner() != null)
                    continue; //bereits vergeben
                // Tiles with a negative coordinate are not placed on the board.
                if (p.getX() <= -1 || p.getY() <= -1)
                    continue;
                JvPoint pos = getPos(p, false, false);

                Nativ.drawImage(g, kbPlaettchen[plaettchenToImgPos(p)], pos.x, pos.y);
            }
        }

        /**
         * gib fingerabstand zurueck
         * @return
         */
        float getFingerDistance() {
            // Both touch points must be set. For example, (0,0) and (3,4) give 5.
            int x = touchPos2.x - touchPos1.x;
            int y = touchPos2.y - touchPos1.y;
            return (float)Math.sqrt(x * x + y * y);
        }

        void hideToolTip(GraphObject button) {
            // A null button is ignored. Otherwise the button fades and shrinks, then is hidden
            // when the animation ends.
            if (button != null) {
                NativAnimation coolDown = new NativAnimation(button);
                coolDown.setCurve(1);
                coolDown.setDuration(15L);
                coolDown.setRotateScale(0.2, 0.2, 0);
                coolDown.setAlpha(0);
                coolDown.setHideAfterAnim(true);
                button.addAnimation(coolDown);
            }
        }
    }
}
