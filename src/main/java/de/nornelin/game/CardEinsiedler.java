/*
 * Scores one point for each separate settlement area the player owns. The per-hexagon rating is
 * positive for an isolated placement, 0 for one next to the player's own figure, and, in
 * simulation, negative when the placement would merge several areas into one.
 */
package de.nornelin.game;

import de.nornelin.gen.IntVector;

import java.util.Collections;
import java.util.Vector;

public class CardEinsiedler extends Card {

	private static final long serialVersionUID = 8389250001713705747L;

	public CardEinsiedler() {
		super(EINSIEDLER);
	}

	public int calcPoints(KingdomBuilderGame game, Hexagon target,Player targetPlayer) {
		return calcPoints(game, target, targetPlayer,false,null);
	}
	
	public int calcPoints(KingdomBuilderGame game, Hexagon target,Player targetPlayer, boolean simulate,Vector<Vector<Figur>> sdgruppen) {
		Vector<Vector<Figur>> sdgruppenIntern;
		if(sdgruppen!=null)sdgruppenIntern=sdgruppen;
		else sdgruppenIntern=targetPlayer.getSiedlungsgebiete();
		// Start at one base value, since a settlement with no own neighbours forms a new area.
		int erreichteFelder=targetPlayer.targetCardBaseValues[type];
		IntVector updatetGruppen=new IntVector();
		for(int j=0;j<6;j++){
			Hexagon nachbar=target.getNeighborAt(j);
			Figur figur=null;
			if(nachbar!=null){
				figur=nachbar.getFigur();
			}
			if(figur!=null) {
				if( figur.isType(0) && figur.getOwner().getPos()==targetPlayer.getPos()){
					// Any own neighbouring type-0 figure means no new area, so the score drops to
					// 0.
					erreichteFelder=0;
					// Neighbouring areas are gathered only when simulate is true, so without it
					// the result is never negative.
					if(simulate){
						for(int i=0;i<sdgruppenIntern.size();i++){
							if(sdgruppenIntern.get(i).contains(figur) && !updatetGruppen.contains(i)){
								updatetGruppen.addElement(i);						
							}
						}
					}							
				}
			}
		}
		// Joining k areas leaves k-1 fewer of them; for example, touching three areas gives
		// -2*base.
		if(updatetGruppen.size()>1)erreichteFelder=-(updatetGruppen.size()-1)*targetPlayer.targetCardBaseValues[type];
		return erreichteFelder;
	}
	
	public int calcPoints(KingdomBuilderGame game, Player player) {
		return game.getPlayerAt(player.getPos()).getSiedlungsgebiete().size();
	}

	public int calcRemovePoints(KingdomBuilderGame game, Hexagon targetHexagon,
			Player player, boolean checkGroup,
			Vector<Vector<Figur>> sdgruppenOhneEntferntes) {
		// Removal is rated against the areas as they are without the removed settlement, when
		// those are passed in.
		return calcPoints(game, targetHexagon, player,checkGroup, sdgruppenOhneEntferntes);
		
	}

	public Vector<Vector<Object>> getPointDetaills(KingdomBuilderGame game, Player player) {
		Vector<Vector<Object>> targetPoints=new Vector<>();
		Vector<Vector<Figur>> siedlungsgebiete = game.getPlayerAt(player.getPos()).getSiedlungsgebiete();
		for(Vector<Figur> siedlungsgebiet:siedlungsgebiete){
			Vector<Object> tupel=new Vector<>();
			// Each area is worth 1 point and is listed with all of its hexagons.
			tupel.add(1);
			for(Figur figur:siedlungsgebiet){
				tupel.add(figur.getHexagon());
			}
			targetPoints.add(tupel);
		}
		Collections.sort(targetPoints, new GameEndAnimationComperator());	
		return targetPoints;
	}
}
