package de.nornelin.game;

import java.util.Vector;

/**
 * Mit der Taverne darf auf ein freies Terrainfeld gesetzt werden,
 *   das eine gerade Reihe von drei eigenen Siedlungen verlaengert.
 * 
 * Du darfst eine Siedlungsfigur von der Hand auf das Spielfeld stellen 
 */
public class PlaettchenTaverne extends Plaettchen {
	private static final long serialVersionUID = 7005396040519197710L;

	public PlaettchenTaverne(KingdomBuilderGame game, Player spieler, int quadrant) {
		super(game, spieler, Piece.TAVERNE, quadrant);
	}
	
	@Override
	protected int anzNewSettlements() {
		return 1;
	}
	
	@Override
	public Vector<Hexagon> getValidFields(KingdomBuilderGame game, Player spieler) {
		Vector<Hexagon> result = new Vector<>();
		
		// With no settlement on hand, nothing is offered.
		if (spieler.getFreeSiedlung() != null) {
			Hexagon[][] field = game.getField();
			for (int y = 0; y < field.length; y++) {
				for (int x = 0; x < field[y].length; x++) {
					// nur Terrain zaehlt und nur das Leere
					if (field[y][x].isGelaende() && field[y][x].isEmpty()) {
						for (int nachbarIndex = 0; nachbarIndex < 6; nachbarIndex++) {
							Hexagon nachbar = field[y][x].getNeighborAt(nachbarIndex);
							Figur siedlung = null;
							if (nachbar != null) {
								siedlung = nachbar.getFigur();
							}
							int count = 0;
							// The walk stops at three, so longer rows also qualify. A gap, a
							// foreign or non-settlement figure, or the board edge (null neighbour)
							// ends the row.
							while (count < 3 && siedlung != null && 
									siedlung.isType(0) &&
									siedlung.getOwner().getPos() == spieler.getPos()) {
								count++;
								nachbar = nachbar.getNeighborAt(nachbarIndex);
								siedlung = null;
								if (nachbar != null) {
									siedlung = nachbar.getFigur();
								}
							}
							// drei eigene Siedlungen in dieser Richtung in Folge
							if (count == 3) {
								result.add(field[y][x]);
								// Stop at the first matching direction, so a field extended in
								// several directions is added only once.
								break;
							}
						} // end for nachbarIndex
					} // end if isGelaendeFeld
				} // end for x
			} // end for y
		}
		
		return result;
	}
}
