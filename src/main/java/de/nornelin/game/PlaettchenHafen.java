/*
 * Tile that moves one of the player's settlements to an empty field of terrain type 6. Before a
 * pick-up it offers the fields of all placed settlements; after one, it offers empty type 6 fields
 * next to the player's other settlements, or every empty type 6 field when there are none.
 */
package de.nornelin.game;

import java.util.Vector;

public class PlaettchenHafen extends Plaettchen {

  private static final long serialVersionUID = -5592363389067543029L;

  public PlaettchenHafen(KingdomBuilderGame game, Player owner, int quadrant) {
    super(game, owner, Piece.HAFEN, quadrant);
  }

  @Override
  public Vector<Hexagon> getValidFields(KingdomBuilderGame game, Player player) {
    Vector<Hexagon> fields = new Vector<Hexagon>();
    // A null active settlement means nothing is picked up yet.
    if (getActiveSiedlung() == null) {
      Vector<Figur> siedlungen = player.getLocatedSiedlungen();
      for (Figur siedlung : siedlungen) {
        fields.add(siedlung.getHexagon());
      }
    }
    else {
      Vector<Figur> siedlungen = player.getLocatedSiedlungen();
      for (Figur siedlung : siedlungen) {
        Hexagon pos = siedlung.getHexagon();
        if (pos != null) {
          for (Hexagon nb : pos.getNeighbors()) {
            // The origin field is excluded, so the settlement cannot be set back where it was
            // taken from.
            if (nb.isType(6) && nb.isEmpty() && (nb.getX() != getSelectedFieldX() || nb.getY() != getSelectedFieldY())) {
              fields.add(nb);
            }
          }
        }
      }
      // Used when no placed settlement borders a free type 6 field.
      if (fields.isEmpty()) {
        // alle
        Hexagon[][] flds = game.getField();
        for (int y = 0; y < flds.length; y++) {
          for (int x = 0; x < flds[y].length; x++) {
            if (flds[y][x].isType(6) && flds[y][x].isEmpty()) {
              fields.add(flds[y][x]);
            }
          }
        }
      }
    }
    return fields;
  }

  @Override
  protected int settlementMoveType() {
    return 0;
  }
}
