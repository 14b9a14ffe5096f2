/*
 * Scores a target card by settlement majorities in each quadrant. The two-argument calcPoints
 * counts every seated player's type-0 figures per quadrant and finds the highest and
 * second-highest count in each. A player with at least one settlement there gets 12 for matching
 * the highest count, or 6 for matching the second. getPointDetaills repeats that tally and
 * returns, for each scoring quadrant, the points followed by the player's hexes. The five-argument
 * calcPoints rates placing on actHex for the AI, and the other overloads and calcRemovePoints
 * delegate to it.
 */
package de.nornelin.game;

import de.nornelin.gen.ObjArr;

import java.util.Vector;

public class CardLords extends Card {
    private static final long serialVersionUID = -9142372698831963846L;

    public CardLords() {
        super(LORDS);
    }

    @Override
    public int calcPoints(KingdomBuilderGame game, Hexagon actHex, Player player) {
        // Passes simulate false and no regions, so only the majority rating applies, plus the
        // centre bonus when secondmax is 0.
        return calcPoints(game, actHex, player, false, null);
    }

    @Override
    public int calcPoints(KingdomBuilderGame game, Hexagon actHex, Player player, boolean simulate,
            Vector<Vector<Figur>> potGebiete) {
        int max, secondmax;
        // Without a quadrant layout there is nothing to compare, so the rating is 0.
        if (game.getQuadranten() == null) {
            return 0;
        }
        int res = 0;
        // Indexed [quadrant][player position], the transpose of the [player][quadrant] layout used
        // by the final-scoring methods below.
        int siedlungsanzahl[][] = ObjArr.get2Int(game.getQuadranten().length, game.getAnzMitspieler());
        Hexagon field[][] = game.getField();
        // Counts only the rated player's placed settlements per quadrant; a zero entry marks a
        // quadrant the player has not entered yet, which drives the reach bonus in simulate mode.
        int sieldungBasisanzahl[] = new int[game.getQuadranten().length];
        for (Figur fig : player.getLocatedSiedlungen()) {
            sieldungBasisanzahl[fig.getHexagon().getQuadrant()]++;
        }
        for (int x = 0; x < field.length; ++x)
            for (int y = 0; y < field[x].length; ++y) {
                Figur fig = field[x][y].getFigur();
                // Only type-0 figures whose owner has a seat (position above -1) are counted;
                // everything else on the board is ignored.
                if (fig != null && fig.isType(0) && fig.getOwner().getPos() > -1) {
                    siedlungsanzahl[field[x][y].getQuadrant()][fig.getOwner().getPos()]++;
                }
            }
        int spielerzahl[] = new int[game.getQuadranten().length];
        int spielerzahl2[] = new int[game.getQuadranten().length];
        // Tracks, per quadrant, the highest single-player count and the second highest, including
        // the rated player. A tie fills both: counts 5, 3, 5 leave highest 5 and second 5.
        for (int x = 0; x < siedlungsanzahl.length; ++x) {
            for (int y = 0; y < siedlungsanzahl[x].length; ++y) {
                if (spielerzahl[x] < siedlungsanzahl[x][y]) {
                    spielerzahl2[x] = spielerzahl[x];
                    spielerzahl[x] = siedlungsanzahl[x][y];
                } else if (spielerzahl2[x] < siedlungsanzahl[x][y]) {
                    spielerzahl2[x] = siedlungsanzahl[x][y];
                }
            }
        }
        max = 0;
        secondmax = 0;
        // Repeats the top-two search for actHex's quadrant alone, because the rating below
        // compares against just that quadrant.
        for (int x = 0; x < siedlungsanzahl[actHex.getQuadrant()].length; ++x)
            if (max < siedlungsanzahl[actHex.getQuadrant()][x]) {
                secondmax = max;
                max = siedlungsanzahl[actHex.getQuadrant()][x];
            } else if (secondmax < siedlungsanzahl[actHex.getQuadrant()][x]) {
                secondmax = siedlungsanzahl[actHex.getQuadrant()][x];
            }
        // compare the player's count against both the highest and the second highest count
        for (int limit : new int[] {max, secondmax}) {
            // For each limit, one short of it (or zero against zero) is worth 6, two or three
            // short 4 or 3, and one to three above it 2, 1 or 0; res keeps the best. Example: max
            // 4, secondmax 2, player 3: one short of 4 gives 6, one above 2 gives 2, so res is 6.
            if (siedlungsanzahl[actHex.getQuadrant()][player.getPos()] == limit - 1
                    || limit == 0 && siedlungsanzahl[actHex.getQuadrant()][player.getPos()] == 0)
                if (res < 6)
                    res = 6;
            if (siedlungsanzahl[actHex.getQuadrant()][player.getPos()] > limit - 4
                    && siedlungsanzahl[actHex.getQuadrant()][player.getPos()] < limit)
                if (res < 6 - (limit - siedlungsanzahl[actHex.getQuadrant()][player.getPos()]))
                    res = 6 - (limit - siedlungsanzahl[actHex.getQuadrant()][player.getPos()]);
            if (siedlungsanzahl[actHex.getQuadrant()][player.getPos()] > limit
                    && siedlungsanzahl[actHex.getQuadrant()][player.getPos()] <= limit + 3)
                if (res < limit + 3 - siedlungsanzahl[actHex.getQuadrant()][player.getPos()])
                    res = limit + 3 - siedlungsanzahl[actHex.getQuadrant()][player.getPos()];
        }
        // Scales the 0..6 rating by the player's base value for this card type.
        res *= player.targetCardBaseValues[type];
        // A quadrant counts as free when the player has no settlement there and its second-highest
        // count is below 3.
        boolean freieQuadranten = false;
        for (int x = 0; x < sieldungBasisanzahl.length; ++x) {
            if (sieldungBasisanzahl[x] == 0 && spielerzahl2[x] < 3)
                freieQuadranten = true;
        }
        // In simulate mode a search from actHex fills cost, and each free quadrant adds 900
        // divided by the cheapest cost of any of its hexes.
        if (simulate && freieQuadranten) {
            int res2 = 0;
            int siedlungsPunkteDiskontierungAbStart = 10;
            int maxReichweiteBewertung = 900;
            Hexagon route[][] = new Hexagon[20][20];
            int dist[][] = ObjArr.get2Int(game.field.length, game.field[0].length);
            int cost[][] = ObjArr.get2Int(game.field.length, game.field[0].length);
            Vector<Hexagon> toProc = new Vector<Hexagon>();
            for (int x = 0; x < field.length; ++x)
                for (int y = 0; y < field[x].length; ++y) {
                    // 1000 is the starting cost and distance of every hex; a hex still at 1000
                    // contributes 900 / 1000 = 0 below.
                    dist[x][y] = 1000;
                    cost[x][y] = 1000;
                    route[x][y] = null;
                }
            // The grids are indexed [y][x] like field; the start hex costs 0 and is its own route.
            dist[actHex.getY()][actHex.getX()] = 0;
            cost[actHex.getY()][actHex.getX()] = 0;
            route[actHex.getY()][actHex.getX()] = actHex;
            toProc.addElement(actHex);
            actHex.bfs(route, dist, cost, toProc, -1, player.getPos(), siedlungsPunkteDiskontierungAbStart, true);
            int shortestDistToMissingQuadrant[] = new int[spielerzahl.length];
            for (int x = 0; x < shortestDistToMissingQuadrant.length; ++x)
                shortestDistToMissingQuadrant[x] = 1000;
            for (int x = 0; x < field.length; ++x)
                for (int y = 0; y < field[x].length; ++y) {
                    // Keeps the minimum cost over hexes in quadrants where the player has no
                    // settlement yet.
                    if (sieldungBasisanzahl[field[x][y].getQuadrant()] == 0
                            && shortestDistToMissingQuadrant[field[x][y].getQuadrant()] > cost[x][y]) {
                        shortestDistToMissingQuadrant[field[x][y].getQuadrant()] = cost[x][y];
                    }
                }
            for (int x = 0; x < spielerzahl.length; ++x) {
                if (sieldungBasisanzahl[x] == 0 && spielerzahl2[x] < 3) {
                    // A cost of 0 would divide by zero, so it is replaced. In the special-action
                    // phase, when an active settlement's selected field lies in a different
                    // quadrant, -1 makes the term -900; otherwise a huge divisor makes it 0.
                    // Outside that phase 1 gives the full 900.
                    if (shortestDistToMissingQuadrant[x] == 0) {
                        if (game.getPhase() == KingdomBuilderGame.P_SONDERAKTION) {
                            if (game.activePlaettchen.activSiedlung != null && field[game.activePlaettchen.selectedFieldY][game.activePlaettchen.selectedFieldX].quadrant != x)
                                shortestDistToMissingQuadrant[x] = -1;
                            else
                                shortestDistToMissingQuadrant[x] = 1000000000;
                        } else {
                            shortestDistToMissingQuadrant[x] = 1;
                        }
                    }
                    // Integer division: a cost of 3 adds 300, a cost of 1000 adds 0.
                    res2 += maxReichweiteBewertung / shortestDistToMissingQuadrant[x];
                }
            }
            return res + res2;
        } else if (!simulate && secondmax == 0) {
            if (actHex.x >= 7 && actHex.x <= 12) {
                res += java.lang.Math.abs(2000 / (95 - actHex.x * 10));
            }
            if (actHex.y >= 7 && actHex.y <= 12) {
                res += java.lang.Math.abs(2000 / (95 - actHex.y * 10));
            }
        }
        return res;
    }

    @Override
    public int calcPoints(KingdomBuilderGame game, Player player) {
        if (game.getQuadranten() == null) {
            return 0;
        }
        int res = 0;
        // Final scoring uses [player][quadrant]; it is independent of any hex or simulation state.
        int siedlungsanzahl[][] = ObjArr.get2Int(game.getAnzMitspieler(), game.getQuadranten().length);
        Hexagon field[][] = game.getField();
        for (int x = 0; x < field.length; ++x)
            for (int y = 0; y < field[x].length; ++y) {
                Figur fig = field[x][y].getFigur();
                if (fig != null && fig.isType(0) && fig.getOwner().getPos() > -1) {
                    siedlungsanzahl[fig.getOwner().getPos()][field[x][y].getQuadrant()]++;
                }
            }
        int spielerzahl[] = new int[game.getQuadranten().length];
        int spielerzahl2[] = new int[game.getQuadranten().length];
        // Same top-two search per quadrant, here walking players in the outer loop.
        for (int x = 0; x < siedlungsanzahl.length; ++x) {
            for (int y = 0; y < siedlungsanzahl[x].length; ++y) {
                if (spielerzahl[y] < siedlungsanzahl[x][y]) {
                    spielerzahl2[y] = spielerzahl[y];
                    spielerzahl[y] = siedlungsanzahl[x][y];
                } else if (spielerzahl2[y] < siedlungsanzahl[x][y]) {
                    spielerzahl2[y] = siedlungsanzahl[x][y];
                }
            }
        }
        int pos = player.getPos();
        // Quadrants where the player has no settlement earn nothing. Ties share the top prize:
        // counts 4, 4, 2 give both 4-holders 12 and the 2-holder nothing, because the second
        // highest is also 4.
        for (int z = 0; z < siedlungsanzahl[pos].length; ++z) {
            if (siedlungsanzahl[pos][z] > 0) {
                if (siedlungsanzahl[pos][z] == spielerzahl[z])
                    res += 12;
                else if (siedlungsanzahl[pos][z] == spielerzahl2[z])
                    res += 6;
            }
        }
        return res;
    }

    @Override
    public int calcRemovePoints(KingdomBuilderGame game, Hexagon actHex, Player player, boolean simulate,
            Vector<Vector<Figur>> potGebiete) {
        // Removal is rated exactly like placement on the same hex; potGebiete is not forwarded.
        return calcPoints(game, actHex, player, simulate, null);
    }

    @Override
    public Vector<Vector<Object>> getPointDetaills(KingdomBuilderGame game, Player player) {
        Vector<Vector<Object>> res = new Vector<Vector<Object>>();
        int siedlungsanzahl[][] = ObjArr.get2Int(game.getAnzMitspieler(), game.getQuadranten().length);
        Hexagon field[][] = game.getField();
        int pos = player.getPos();
        // Creates one list per quadrant, so a quadrant index addresses its list directly while
        // hexes are collected.
        for (int i = 0; i < siedlungsanzahl[pos].length; ++i)
            res.add(new Vector<Object>());
        for (int x = 0; x < field.length; ++x)
            for (int y = 0; y < field[x].length; ++y) {
                Figur fig = field[x][y].getFigur();
                if (fig != null && fig.isType(0) && fig.getOwner().getPos() > -1) {
                    siedlungsanzahl[fig.getOwner().getPos()][field[x][y].getQuadrant()]++;
                    if (fig.getOwner().getPos() == pos)
                        res.get(field[x][y].getQuadrant()).add(field[x][y]);
                }
            }
        int spielerzahl[] = new int[game.getQuadranten().length];
        int spielerzahl2[] = new int[game.getQuadranten().length];
        for (int x = 0; x < siedlungsanzahl.length; ++x) {
            for (int y = 0; y < siedlungsanzahl[x].length; ++y) {
                if (spielerzahl[y] < siedlungsanzahl[x][y]) {
                    spielerzahl2[y] = spielerzahl[y];
                    spielerzahl[y] = siedlungsanzahl[x][y];
                } else if (spielerzahl2[y] < siedlungsanzahl[x][y]) {
                    spielerzahl2[y] = siedlungsanzahl[x][y];
                }
            }
        }
        // Runs backwards so that removing list z does not shift lists not yet visited. Scoring
        // quadrants get their points inserted at index 0, so the result holds only scoring
        // quadrants in quadrant order.
        for (int z = siedlungsanzahl[pos].length - 1; z >= 0; --z) {
            if (siedlungsanzahl[pos][z] > 0) {
                if (siedlungsanzahl[pos][z] == spielerzahl[z])
                    res.get(z).add(0, Integer.valueOf(12));
                else if (siedlungsanzahl[pos][z] == spielerzahl2[z])
                    res.get(z).add(0, Integer.valueOf(6));
                else
                    res.remove(z);
            } else
                res.remove(z);

        }
        return res;
    }

    @Override
    public int restRoundPointsAdjustment(KIPlayer player, int round) {
        // Starts at 100; for players whose kiTyp is not 0 it drops to 70 after round 3 and to 30
        // after round 6.
        int res = 100;
        if (player.kiTyp != 0) {
            if (round > 6)
                res = 30;
            else if (round > 3)
                res = 70;
        }
        return res;
    }
}
