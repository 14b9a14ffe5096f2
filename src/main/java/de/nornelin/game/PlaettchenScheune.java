package de.nornelin.game;

import java.util.Vector;

/**
 * Mit der Scheune wird zuerst eine bereits gesetzte eigene Siedlung gewaehlt.
 * 
 * Danach sind alle Felder der aktuellen Gelaendekarte gueltig,
 *   ausser dem zuvor ausgewaehlten Feld.
 */
public class PlaettchenScheune extends Plaettchen {
	private static final long serialVersionUID = -4988027929783056240L;

	public PlaettchenScheune(KingdomBuilderGame game, Player spieler, int quadrant) {
		super(game, spieler, Piece.SCHEUNE, quadrant);
	}
	
	@Override
	public Vector<Hexagon> getValidFields(KingdomBuilderGame game, Player spieler) {
		Vector<Hexagon> result = new Vector<>();
		
		// Before a settlement is chosen, only the player's placed settlements are offered, so the
		// first pick is always an own settlement.
		if (getActiveSiedlung() == null) {
			for (Figur siedlung : spieler.getLocatedSiedlungen()) {
				result.add(siedlung.getHexagon());
			}
		} else {
			// alle Felder der Gelaendekarte, ausser dem ausgewaehlten Feld
			result = Player.getFieldsForGelaendeKarte(game, spieler, spieler.getGelaendeKarte());
			for (int i = 0; i < result.size(); i++) {
				Hexagon hexagon = result.get(i);
				if (hexagon.getX() == getSelectedFieldX() && hexagon.getY() == getSelectedFieldY()) {
					result.remove(i);
					// Step back after removing, so the element that moved into slot i is checked
					// too; otherwise a following match would be skipped.
					i--;
				}
			}
		}
		return result;
	}

	@Override
	protected int settlementMoveType() {
		return 0;
	}
}
