/*
 * Tile that places one new settlement on a GRAS field, chosen by the same rule as for a terrain
 * card; with no free settlement left it offers no fields.
 */
package de.nornelin.game;

import java.util.Vector;

public class PlaettchenFarm extends Plaettchen {
  
  private static final long serialVersionUID = 4630452696455181945L;

  public PlaettchenFarm(KingdomBuilderGame game, Player owner, int quadrant) {
    super(game, owner, Piece.FARM, quadrant);
  }

  @Override
  protected int anzNewSettlements() {
    return 1;
  }

 
  @Override
  public Vector<Hexagon> getValidFields(KingdomBuilderGame game, Player player) {
    return player.getFreeSiedlung() != null ? Player.getFieldsForGelaendeKarte(game, player, Hexagon.GRAS) : new Vector<Hexagon>();
  }
}
