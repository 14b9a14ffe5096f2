/*
 * Tile that moves a settlement exactly two fields in a straight line. getTargetFields finds those
 * landing fields; getValidFields offers the settlements that have at least one, and after the
 * pick-up the landing fields from the origin.
 */
package de.nornelin.game;

import java.util.Vector;

public class PlaettchenKoppel extends Plaettchen {
  private static final long serialVersionUID = 4167124165904849451L;

  public PlaettchenKoppel(KingdomBuilderGame game, Player owner, int quadrant) {
    super(game, owner, Piece.KOPPEL, quadrant);
  }

  public Vector<Hexagon> getTargetFields(Hexagon pos) {
    Vector<Hexagon> rc = new Vector<Hexagon>(6);
    if (pos != null) {
      for (int dir = 0; dir < 6; dir++) {
        // Two steps in the same direction, e.g. to the neighbor in direction 2 and then to that
        // field's neighbor in direction 2; the middle field may hold anything, only the landing
        // field must be empty terrain.
        Hexagon ziel = pos.getNeighborAt(dir) != null ? pos.getNeighborAt(dir).getNeighborAt(dir) : null;
        if (ziel != null && ziel.isGelaende() && ziel.isEmpty()) {
          rc.add(ziel);
        }
      }
    }
    return rc;
  }

  @Override
  public Vector<Hexagon> getValidFields(KingdomBuilderGame game, Player player) {
    Vector<Hexagon> fields = new Vector<Hexagon>();
    if (getActiveSiedlung() == null) {
      // Alle mir gehoerenden Siedlungen testem
      Vector<Figur> siedlungen = player.getLocatedSiedlungen();
      for (Figur siedlung : siedlungen) {
        if (getTargetFields(siedlung.getHexagon()).size() > 0) {
          fields.add(siedlung.getHexagon());
        }
      }
    }
    else {
      // The settlement is off the board now, so targets are computed from the stored origin
      // position.
      fields.addAll(getTargetFields(game.getField()[getSelectedFieldY()][getSelectedFieldX()]));
    }
    return fields;
  }

  @Override
  protected int settlementMoveType() {
    return 1;
  }
}
