/*
 * Rewards growing the player's largest settlement area: at game end it scores half the size of the
 * biggest area. The per-hexagon rating finds which existing areas a new settlement would join and
 * how much it would raise the maximum size.
 */
package de.nornelin.game;

import de.nornelin.gen.IntVector;

import java.util.Vector;

public class CardBuerger extends Card {

	private static final long serialVersionUID = 8880986065407864949L;

	public CardBuerger() {
		super(BUERGER);
	}
	
	public int calcPoints(KingdomBuilderGame game, Hexagon target,Player targetPlayer) {
		return calcPoints(game, target, targetPlayer, false, null);
	}
	  
	public int calcPoints(KingdomBuilderGame game, Hexagon target,Player targetPlayer, boolean simulate,Vector<Vector<Figur>> sdgruppen) {
		int erreichteFelder=0;
		int teilpunkte=0;

		Vector<Vector<Figur>> sdgruppenIntern;
		// A caller can pass area groups computed without a removed settlement; otherwise the
		// player's current areas are used.
		if(sdgruppen!=null)sdgruppenIntern=sdgruppen;
		else sdgruppenIntern=targetPlayer.getSiedlungsgebiete();
		int laengste=0;
		for(int i=0;i<sdgruppenIntern.size();i++){
			if(laengste<sdgruppenIntern.get(i).size()){
				laengste=sdgruppenIntern.get(i).size();
			}
		}
		IntVector updatetGruppen=new IntVector();
		// Collects the indices of the distinct areas that contain one of the player's own type-0
		// figures next to the target, so an area touching the target on several sides is counted
		// once.
		for(int j=0;j<6;j++){
			Hexagon nachbar=target.getNeighborAt(j);
			Figur figur=null;
			if(nachbar!=null){
				figur=nachbar.getFigur();
			}
			if(figur!=null) {
				if( figur.isType(0) && figur.getOwner().getPos()==targetPlayer.getPos()){
					for(int i=0;i<sdgruppenIntern.size();i++){
						if(sdgruppenIntern.get(i).contains(figur) && !updatetGruppen.contains(i)){
							updatetGruppen.addElement(i);						
						}
					}
				}
			}
		}
		for(int i=0;i<updatetGruppen.size();i++){
			int rightIndex=updatetGruppen.elementAt(i);
			if(sdgruppenIntern.get(rightIndex).size()==laengste){
				erreichteFelder=targetPlayer.targetCardBaseValues[type];
			}
			teilpunkte+=sdgruppenIntern.get(rightIndex).size();
		}
		// The merged area is the joined sizes plus the new settlement. For example, with a largest
		// area of 5, joining areas of 3 and 4 gives 8, a gain of 3, so 3*base. Joining only the
		// size-5 area gives 1*base. Joining nothing scores only when the player has no areas at
		// all.
		if( teilpunkte+1>laengste) erreichteFelder=(teilpunkte+1-laengste)*targetPlayer.targetCardBaseValues[type];
		
		return erreichteFelder;
	}
	
	public int calcPoints(KingdomBuilderGame game, Player player) {
		
		int laengste=0;
		for(int i=0;i<player.getSiedlungsgebiete().size();i++){
			if(laengste<player.getSiedlungsgebiete().get(i).size()){
				laengste=player.getSiedlungsgebiete().get(i).size();
			}
		}
		// Half of the largest area, rounded down; 7 gives 3.
		return laengste>>1;
	}

	public int calcRemovePoints(KingdomBuilderGame game, Hexagon targetHexagon,
			Player player, boolean checkGroup,
			Vector<Vector<Figur>> sdgruppenOhneEntferntes) {
		return calcPoints(game, targetHexagon, player, checkGroup, sdgruppenOhneEntferntes);
		
	}
	
	public Vector<Vector<Object>> getPointDetaills(KingdomBuilderGame game, Player player) {
		Vector<Vector<Object>> targetPoints=new Vector<>();
		int laengste=0;
		int laengsteI=-1;
		Vector<Vector<Figur>> sdgruppenIntern = player.getSiedlungsgebiete();
		for(int i=0;i<sdgruppenIntern.size();i++){
			if(laengste<sdgruppenIntern.get(i).size()){
				laengste=sdgruppenIntern.get(i).size();
				laengsteI=i;
			}
		}
		Vector<Object> tupel=new Vector<>();
		tupel.add(laengste/2);
		// laengsteI stays -1 when the player has no areas, so this needs at least one non-empty
		// area.
		for(Figur figur:sdgruppenIntern.get(laengsteI)){
			tupel.add(figur.getHexagon());
		}
		targetPoints.add(tupel);
		
		return targetPoints;
	}
	@Override
	public int restRoundPointsAdjustment(KIPlayer kiPlayer, int round) {
		if(kiPlayer.kiTyp==0)return 100;
		if(round<=3)return 100;
		else if(round<=6)return 70;
		else return 50;
	}
	
}
