/*
 * Holds a separate copy of a game for AI evaluation, either cloned from a live game or rebuilt
 * from a state array. Both constructors then point every settlement's owner at the copy's own
 * player object and copy the AI player's target-card weights in. They also wrap each hex of the
 * copy in a KIHexagon and copy each card's dist and cost data from the source game. freeHexes and
 * gebiete are cached evaluations of the copy that calcFreeHexes and calcSiedlungsgebiete recompute
 * after the copy changes.
 */
package de.nornelin.game;

import java.io.Serializable;
import java.util.Vector;

class GameClone implements Serializable {
    private static final long serialVersionUID = 7700514307360798912L;
    KingdomBuilderGame game;
    Vector<Vector<Figur>> gebiete;
    /**
     * The first constructor replaces this grid with one sized from the source field; the second
     * keeps the five-element freeHexes array and fills it.
     */
    KIHexagon[][] kiHexes = new KIHexagon[20][20];
    int freeHexes[] = new int[5];

    public GameClone(KingdomBuilderGame game, KIPlayer player) {
        this.game = game.clone();
        for (int i = 0; i < this.game.anzMitspieler; ++i) {
            Player curPlayer = this.game.getPlayerAt(i);
            for (int j = 0; j < curPlayer.getSiedlungen().size(); ++j) {
                // Rebinds each settlement to the player object of this copy, so that owner
                // comparisons work inside the copy.
                curPlayer.getSiedlungen().get(j).setOwner(curPlayer);
            }
            if (curPlayer.getPos() == player.getPos()) {
                // Only the seat matching the AI player receives its weights; the other players
                // keep their own.
                System.arraycopy(player.targetCardBaseValues, 0, curPlayer.targetCardBaseValues, 0,
                        player.targetCardBaseValues.length);
            }
        }
        // Every row gets the length of row 0, so the field is treated as rectangular.
        kiHexes = new KIHexagon[game.field.length][];
        for (int i = 0; i < kiHexes.length; ++i) {
            kiHexes[i] = new KIHexagon[game.field[0].length];
        }
        for (int i = 0; i < game.field.length; ++i)
            for (int j = 0; j < game.field[i].length; ++j) {
                // The wrappers wrap the copy's hexes, not the source game's, so evaluation never
                // touches the live board.
                kiHexes[i][j] = new KIHexagon(this.game.field[i][j], player);
            }
        for (int i = 0; i < this.game.getKingdomBuilderKarten().length; ++i) {
            // Cards are matched by index, so both games must list their cards in the same order.
            this.game.getKingdomBuilderKarten()[i].copyCalcData(game.getKingdomBuilderKarten()[i].dist,
                    game.getKingdomBuilderKarten()[i].cost);
        }
        freeHexes = player.counttFieldsForGelaendeKarten(this.game, this.game.getPlayerAt(player.getPos()));
    }

    public GameClone(Vector<Object> game, KingdomBuilderGame sourceGame, int[] freeHexes, KIPlayer player) {
        this.game = new KingdomBuilderGame();
        // Restores the whole game state from the array, starting at offset 0.
        this.game.setComplete(game.toArray(), 0);
        for (int i = 0; i < this.game.anzMitspieler; ++i) {
            Player curPlayer = this.game.getPlayerAt(i);
            for (int j = 0; j < curPlayer.getSiedlungen().size(); ++j) {
                curPlayer.getSiedlungen().get(j).setOwner(curPlayer);
            }
            if (curPlayer.getPos() == player.getPos()) {
                System.arraycopy(player.targetCardBaseValues, 0, curPlayer.targetCardBaseValues, 0,
                        player.targetCardBaseValues.length);
            }
        }
        kiHexes = new KIHexagon[this.game.field.length][];
        for (int i = 0; i < kiHexes.length; ++i) {
            kiHexes[i] = new KIHexagon[this.game.field[0].length];
        }
        for (int i = 0; i < this.game.field.length; ++i)
            for (int j = 0; j < this.game.field[i].length; ++j) {
                kiHexes[i][j] = new KIHexagon(this.game.field[i][j], player);
            }
        for (int i = 0; i < this.game.getKingdomBuilderKarten().length; ++i) {
            this.game.getKingdomBuilderKarten()[i].copyCalcData(
                    sourceGame.getKingdomBuilderKarten()[i].dist, sourceGame.getKingdomBuilderKarten()[i].cost);
        }
        // Copies element by element into this object's own array, so the caller's array must have
        // at least five entries and can be reused afterwards.
        for (int i = 0; i < this.freeHexes.length; ++i)
            this.freeHexes[i] = freeHexes[i];
    }

    void calcFreeHexes(KIPlayer player) {
        freeHexes = player.counttFieldsForGelaendeKarten(game, game.getPlayerAt(player.getPos()));
    }

    void calcSiedlungsgebiete(KIPlayer player) {
        // Regions are computed only for AI players that need them; otherwise gebiete keeps its
        // previous value, initially null.
        if (player.needsGebiete()) {
            gebiete = game.getPlayerAt(player.getPos()).getSiedlungsgebiete();
        }
    }

    KIHexagon getKIHex(int x, int y) {
        // The grid is stored [y][x], matching field.
        return kiHexes[y][x];
    }

    KIHexagon getKIHex(Hexagon hex) {
        return getKIHex(hex.getX(), hex.getY());
    }
}
