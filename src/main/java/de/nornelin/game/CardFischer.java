/*
 * Scores a settlement with the full base value when it is not on a type-6 hexagon and at least one
 * neighbour is type 6. The player total counts such settlements.
 */
package de.nornelin.game;

import java.util.Vector;

public class CardFischer extends Card {

	private static final long serialVersionUID = -7543472496438295512L;

	public CardFischer() {
		super(FISCHER);
	}

	public int calcPoints(KingdomBuilderGame game, Hexagon target,Player targetPlayer) {
		return calcPoints(game, target, targetPlayer, false, null);
	}
	
	public int calcPoints(KingdomBuilderGame game, Hexagon target,Player targetPlayer, boolean simulate,Vector<Vector<Figur>> sdgruppen) {
		int erreichteFelder=0;
		if(!target.isType(6)){//keine Punkte, wenn das Feld selbst vom Typ 6 ist
		
			for(int j=0;j<6;j++){
				Hexagon nachbar=target.getNeighborAt(j);
				// Stops at the first type-6 neighbour, so the result is base or 0.
				if(nachbar!=null && nachbar.isType(6)){
					erreichteFelder=targetPlayer.targetCardBaseValues[type];
					break;
				}
			}
		}
		return erreichteFelder;
	}
	
	public int calcPoints(KingdomBuilderGame game, Player player) {
		int erreichteFelder=0;
		for(int i=0;i<player.getLocatedSiedlungen().size();i++){
			Figur figur=player.getLocatedSiedlungen().get(i);
			// Settlements on type-6 hexagons add nothing, because the per-hexagon rule already
			// gives them 0.
			if(!figur.getHexagon().isType(6))erreichteFelder+=calcPoints(game, figur.getHexagon(), player);
		}
		// The sum of base-or-0 values divided by base gives the number of qualifying settlements.
		return erreichteFelder/player.targetCardBaseValues[type];
	}
	
	public int calcRemovePoints(KingdomBuilderGame game, Hexagon targetHexagon,
			Player player, boolean checkGroup,
			Vector<Vector<Figur>> sdgruppenOhneEntferntes) {
		return calcPoints(game, targetHexagon, player);
		
	}

	
}
