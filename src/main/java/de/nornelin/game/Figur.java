/*
 * Represents a piece that is equal to another Figur only when both carry the same id, whatever
 * their position or owner.
 */
package de.nornelin.game;

public class Figur extends Piece {
    private static final long serialVersionUID = -6540065320126866237L;

    public Figur(KingdomBuilderGame game, Player player, int pos) {
        super(game, player, pos);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Figur && ((Figur) other).id == this.id;
    }
}
