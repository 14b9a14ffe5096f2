/*
 * Scores a target card by the player's best row of the field, where the first array index is the
 * row and actHex.getY() selects it. Final scoring is twice the largest number of the player's
 * type-0 settlements in one row. getPointDetaills returns that row's hexes headed by its points.
 * The five-argument calcPoints rates placing on actHex for the AI by tallying, per row, the
 * player's settlements and the free buildable hexes. It favours a row that already leads clearly,
 * or the row with the most room. calcRemovePoints and the three-argument overload delegate to it.
 */
package de.nornelin.game;

import java.util.Vector;

public class CardRitter extends Card {
    private static final long serialVersionUID = -8354093556536673006L;

    public CardRitter() {
        super(RITTER);
    }

    @Override
    public int calcPoints(KingdomBuilderGame game, Hexagon actHex, Player player) {
        return calcPoints(game, actHex, player, false, null);
    }

    @Override
    public int calcPoints(KingdomBuilderGame game, Hexagon actHex, Player player, boolean simulate,
            Vector<Vector<Figur>> potGebiete) {
        int maxPunkte = 0;
        Hexagon field[][] = game.getField();
        int[] siedlungenproreihe = new int[field.length];
        int[] freieproreihe = new int[field.length];
        int max = 0;
        int secondmax = 0;
        boolean wasserErlaubt = false;
        // Holding a HAFEN tile lets empty water hexes count as free room in a row.
        for (int i = 0; i < game.getPlayerAt(player.getPos()).plaettchen.size(); ++i) {
            if (game.getPlayerAt(player.getPos()).plaettchen.get(i).getType() == Piece.HAFEN)
                wasserErlaubt = true;
        }
        for (int x = 0; x < field.length; ++x) {
            int count = 0;
            int countFrei = 0;
            for (int y = 0; y < field[x].length; ++y) {
                Figur fig = field[x][y].getFigur();
                if (fig != null && fig.isType(0) && fig.getOwner().getPos() == player.getPos())
                    count++;
                // Free means empty and either terrain or, with the harbour tile, water.
                if (fig == null && (field[x][y].isGelaende()
                        || field[x][y].getType() == Hexagon.WASSER && wasserErlaubt))
                    countFrei++;

            }
            siedlungenproreihe[x] = count;
            freieproreihe[x] = countFrei;
            // Keeps the two largest per-row settlement counts; equal counts push the old max into
            // secondmax.
            if (count > max) {
                secondmax = max;
                max = count;
            } else if (count > secondmax) {
                secondmax = count;
            }
        }

        int strafe = 0;
        // A row dominates when it holds more than 3 settlements and leads the next row by more
        // than 2, or holds more than 8. Example: 5 against 2 dominates. Building in that row
        // returns the plain base value at once; building elsewhere halves the final rating.
        if (max > 3 && max > secondmax + 2 || max > 8) {
            if (max == siedlungenproreihe[actHex.getY()]) {
                return player.targetCardBaseValues[type];
            }
            strafe = 1;
        }
        int maxFrei = 0;
        int besteReihe = 0;
        // The best row has the greatest settlements plus free hexes; on a tie the row with more
        // settlements wins.
        for (int i = 0; i < freieproreihe.length; ++i) {
            if (freieproreihe[i] + siedlungenproreihe[i] > maxFrei) {
                maxFrei = freieproreihe[i] + siedlungenproreihe[i];
                besteReihe = i;
            }
            if (freieproreihe[i] + siedlungenproreihe[i] == maxFrei)
                if (siedlungenproreihe[i] > siedlungenproreihe[besteReihe]) {
                    maxFrei = freieproreihe[i] + siedlungenproreihe[i];
                    besteReihe = i;
                }
        }
        // Building in the best row earns 400 per settlement of the leading row.
        if (actHex.getY() == besteReihe)
            maxPunkte = max * 400;

        if (maxPunkte > 1600)
            maxPunkte = 1800;
        // If actHex's row can still reach max minus 2, it gains 1400 - 600 * gap when its own
        // count is within 2 of max (1400, 800, 200). Otherwise it gains 1100 - 200 * shortfall
        // when its room is within 5 of the best row's.
        if (max - 2 <= freieproreihe[actHex.getY()] + siedlungenproreihe[actHex.getY()]) {
            if (max - 2 <= siedlungenproreihe[actHex.getY()]) {
                maxPunkte += 1400 - (max - siedlungenproreihe[actHex.getY()]) * 600;
            } else if (maxFrei - 5 <= freieproreihe[actHex.getY()] + siedlungenproreihe[actHex.getY()]) {
                maxPunkte += 1100 - (maxFrei - freieproreihe[actHex.getY()] - siedlungenproreihe[actHex.getY()]) * 200;
            }
        }
        // The shift halves the rating when a dominant row exists elsewhere.
        return strafe == 1 ? maxPunkte >> 1 : maxPunkte;
    }

    @Override
    public int calcPoints(KingdomBuilderGame game, Player player) {
        int max = 0;
        Hexagon field[][] = game.getField();
        for (int x = 0; x < field.length; ++x) {
            int count = 0;
            for (int y = 0; y < field[x].length; ++y) {
                Figur fig = field[x][y].getFigur();
                if (fig != null && fig.isType(0) && fig.getOwner().getPos() == player.getPos()) {
                    count++;
                }
            }
            if (count > max) {
                max = count;
            }
        }
        // Two points per settlement in the fullest row; rows are not required to connect.
        return max * 2;
    }

    @Override
    public int calcRemovePoints(KingdomBuilderGame game, Hexagon actHex, Player player, boolean simulate,
            Vector<Vector<Figur>> potGebiete) {
        return calcPoints(game, actHex, player, simulate, null);
    }

    @Override
    public Vector<Vector<Object>> getPointDetaills(KingdomBuilderGame game, Player player) {
        Vector<Vector<Object>> res = new Vector<Vector<Object>>();
        Hexagon field[][] = game.getField();
        for (int x = 0; x < field.length; ++x) {
            Vector<Object> curRes = new Vector<Object>();
            for (int y = 0; y < field[x].length; ++y) {
                Figur fig = field[x][y].getFigur();
                if (fig != null && fig.isType(0) && fig.getOwner().getPos() == player.getPos()) {
                    curRes.add(fig.getHexagon());
                }
            }
            // The points are computed before the header is inserted, so they equal 2 per hex.
            curRes.add(0, Integer.valueOf(curRes.size() * 2));
            // Sizes include the header, and only a strictly larger row replaces the kept one. So
            // res holds exactly one list, for the first row with the most settlements, even if
            // that row is empty.
            if (res.size() == 0 || res.get(0).size() < curRes.size()) {
                if (res.size() == 0) {
                    res.add(curRes);
                } else {
                    res.set(0, curRes);
                }
            }
        }
        return res;
    }
}
