package de.nornelin.game;

import java.util.Vector;

/**
 * Mit dem Turm darf auf ein freies Terrainfeld am Spielfeldrand gesetzt werden.
 * Gibt es Randfelder neben eigenen Siedlungen, sind nur diese gueltig.
 * 
 * Du darfst eine Siedlungsfigur von der Hand auf das Spielfeld stellen 
 */
public class PlaettchenTurm extends Plaettchen {
	private static final long serialVersionUID = -541069893636149747L;

	public PlaettchenTurm(KingdomBuilderGame game, Player spieler, int quadrant) {
		super(game, spieler, Piece.TURM, quadrant);
	}
	
	@Override
	protected int anzNewSettlements() {
		return 1;
	}
	
	@Override
	public Vector<Hexagon> getValidFields(KingdomBuilderGame game, Player spieler) {
		Vector<Hexagon> result = new Vector<>();
		
		boolean foundNachbar = false;
		if (spieler.getFreeSiedlung() != null) {
			Hexagon[][] field = game.getField();
			for (int y = 0; y < field.length; y++) {
				// The first and last rows are scanned fully with dx = 1. For the rows between, dx
				// = length - 1 visits only both ends, e.g. length 20 gives x = 0 and x = 19.
				int dx = 1;
				if (y != 0 && y != field.length - 1) {
					// erste und letzte Reihe komplett, dazwischen nur erstes und letztes Feld
					dx = field[y].length - 1;
				}
				for (int x = 0; x < field[y].length; x += dx) {
					// leere Felder auf dem Spielfeld
					if (field[y][x].isGelaende() && field[y][x].isEmpty()) {
						// Before any border field with an own neighbour is found, every free
						// border field counts. Afterwards, only fields with an own neighbour are
						// added.
						boolean validField = !foundNachbar;
						for (Hexagon nachbar : field[y][x].getNeighbors()) {
							Figur siedlung = nachbar.getFigur();
							if (siedlung != null && siedlung.isType(0) &&
									siedlung.getOwner().getPos() == spieler.getPos()) {
								validField = true;
								if (!foundNachbar) {
									foundNachbar = true;
									// bisher gesammelte Randfelder ohne eigenen Nachbarn verwerfen
									result.clear();
								}
								break;
							}
						}
						if (validField) {
							result.add(field[y][x]);
						}
					} // end if isEmpty
				} // end for x
			} // end for y
		}
		return result;
	}
}
