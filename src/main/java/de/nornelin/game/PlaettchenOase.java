/*
 * Tile that places one new settlement on a WUESTE field, chosen by the same rule as for a terrain
 * card; with no free settlement left it offers no fields.
 */
package de.nornelin.game;

import java.util.Vector;

public class PlaettchenOase extends Plaettchen {
  
  private static final long serialVersionUID = -4406759514613061322L;

  public PlaettchenOase(KingdomBuilderGame game, Player owner, int quadrant) {
    super(game, owner, Piece.OASE, quadrant);
  }

  @Override
  protected int anzNewSettlements() {
    return 1;
  }

 
  @Override
  public Vector<Hexagon> getValidFields(KingdomBuilderGame game, Player player) {
    return player.getFreeSiedlung() != null ? Player.getFieldsForGelaendeKarte(game, player, Hexagon.WUESTE) : new Vector<Hexagon>();
  }
}
