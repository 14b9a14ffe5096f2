/*
 * Scores a settlement with the full base value when at least one of its six neighbours is of type
 * 5 or is an Ortsfeld, and 0 otherwise. The player total counts such settlements.
 */
package de.nornelin.game;

import java.util.Vector;

public class CardArbeiter extends Card {

	private static final long serialVersionUID = -2005068885155122948L;

	protected CardArbeiter() {
		super(ARBEITER);
	}
	public int calcPoints(KingdomBuilderGame game, Hexagon target,Player targetPlayer) {
		return calcPoints(game, target, targetPlayer, false, null);
	}

	public int calcPoints(KingdomBuilderGame game, Hexagon target,Player targetPlayer, boolean simulate,Vector<Vector<Figur>> sdgruppen) {
		int erreichteFelder=0;
		// The loop stops at the first matching neighbour, so two matching neighbours still give
		// only one base value; null neighbours at the board edge are skipped.
		for(int j=0;j<6;j++){
			Hexagon nachbar=target.getNeighborAt(j);
			if(nachbar!=null && (nachbar.isType(5) || nachbar.isOrtsfeld())){
				erreichteFelder=targetPlayer.targetCardBaseValues[type];
				break;
			}
		}
		return erreichteFelder;
	}
	
	public int calcPoints(KingdomBuilderGame game, Player player){
		int erreichteFelder=0;
		for(int i=0;i<player.getLocatedSiedlungen().size();i++){
			Figur figur=player.getLocatedSiedlungen().get(i);
			erreichteFelder+=calcPoints(game, figur.getHexagon(), player);
		}
		// Each settlement adds either base or 0, so dividing by base counts them; with base 10 and
		// three qualifying settlements, 30/10 gives 3.
		return erreichteFelder/player.targetCardBaseValues[type];
	}

	public int calcRemovePoints(KingdomBuilderGame game, Hexagon targetHexagon,
			Player player, boolean checkGroup,
			Vector<Vector<Figur>> sdgruppenOhneEntferntes) {
		// Removing a settlement costs whatever it would earn on that hexagon now.
		return calcPoints(game, targetHexagon, player);
		
	}
	
	
}
