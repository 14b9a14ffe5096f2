/*
 * Scores one point for each board row that holds at least one of the player's type-0 settlements.
 * A placement is worth base only when it opens a row the player has not yet used.
 */
package de.nornelin.game;

import java.util.Vector;

public class CardEntdecker extends Card {

	private static final long serialVersionUID = 2086436979646005927L;

	public CardEntdecker() {
		super(ENTDECKER);
	}
	public int calcPoints(KingdomBuilderGame game, Hexagon target,Player targetPlayer) {
		return calcPoints(game,target,targetPlayer,false,null);
	}
	
	public int calcPoints(KingdomBuilderGame game, Hexagon target,Player targetPlayer, boolean simulate,Vector<Vector<Figur>> sdgruppen) {
		int erreichteFelder=targetPlayer.targetCardBaseValues[type];
		Hexagon[][] field=game.getField();		
		// Skipping i == target.getX() keeps a settlement already on the target from cancelling its
		// own score.
		for(int i=0;i<field[target.getY()].length;i++){
			Figur figur=field[target.getY()][i].getFigur();
			if(i!=target.getX() && figur!=null && figur.isType(0) && figur.getOwner().getPos()==targetPlayer.getPos()){
				erreichteFelder=0;
				break;
			}
		}
		return erreichteFelder;
	}
	
	public int calcPoints(KingdomBuilderGame game, Player player) {
		int entdeckteFelder=0;
		Hexagon[][] field=game.getField();		
		for(int y=0;y<field.length;y++){
			for(int x=0;x<field[y].length;x++){
				Figur figur=field[y][x].getFigur();
				if(figur!=null && figur.isType(0) && figur.getOwner().getPos()==player.getPos()){
					entdeckteFelder++;
					// The break leaves only this row's inner loop, so a row counts once however
					// many settlements it holds.
					break;
				}
				
			}
		}
		return entdeckteFelder;		
	}
	
	public int calcRemovePoints(KingdomBuilderGame game, Hexagon targetHexagon,
			Player player, boolean checkGroup,
			Vector<Vector<Figur>> sdgruppenOhneEntferntes) {
		// Removal costs base only when the settlement is the player's only one in its row.
		return calcPoints(game, targetHexagon, player);
		
	}
	
	public Vector<Vector<Object>> getPointDetaills(KingdomBuilderGame game, Player player) {
		Vector<Vector<Object>> targetPoints=new Vector<>();
		Hexagon[][] field=game.getField();		
		for(int y=0;y<field.length;y++){
			for(int x=0;x<field[y].length;x++){
				Figur figur=field[y][x].getFigur();
				if(figur!=null && figur.isType(0) && figur.getOwner().getPos()==player.getPos()){
					Vector<Object> tupel=new Vector<>();
					tupel.add(1);
					tupel.add(figur.getHexagon());
					// Each row adds one tuple worth 1 with the first, lowest-x settlement found in
					// that row.
					targetPoints.add(tupel);
					break;
				}
				
			}
		}
		return targetPoints;
	}
	
}
