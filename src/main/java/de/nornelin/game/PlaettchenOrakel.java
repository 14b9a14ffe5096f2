/*
 * Tile that places one new settlement on a field of the terrain on the player's current card; with
 * no free settlement left it offers no fields.
 */
package de.nornelin.game;

import java.util.Vector;

public class PlaettchenOrakel extends Plaettchen {
  private static final long serialVersionUID = 5530114626042532052L;

  public PlaettchenOrakel(KingdomBuilderGame game, Player owner, int quadrant) {
    super(game, owner, Piece.ORAKEL, quadrant);
  }

  @Override
  protected int anzNewSettlements() {
    return 1;
  }

 
  @Override
  public Vector<Hexagon> getValidFields(KingdomBuilderGame game, Player player) {
    return player.getFreeSiedlung() != null ? Player.getFieldsForGelaendeKarte(game, player, player.getGelaendeKarte()) : new Vector<Hexagon>();
  }
}
