/*
 * Card is the base for the scoring cards, and each card is identified by one of the ten type
 * constants. Each scoring method here returns 0 and each data hook does nothing, so a subclass
 * overrides only the rules its card needs. The methods come in three kinds: per-hexagon calcPoints
 * values that rate one placement or removal, a whole-board calcPoints total for one player, and
 * getPointDetaills, which pairs scores with the hexagons that earned them. The per-hexagon values
 * are scaled by the player's targetCardBaseValues entry for the card's type.
 */
package de.nornelin.game;

import java.io.Serializable;
import java.util.Collections;
import java.util.Vector;

public class Card implements Serializable{
	public static final int FISCHER=0;
	public static final int HAENDLER=1;
	public static final int ENTDECKER=2;
	public static final int EINSIEDLER=3;
	public static final int BUERGER=4;
	public static final int BERGLEUTE=5;
	public static final int ARBEITER=6;
	public static final int RITTER=7;
	public static final int LORDS=8;
	public static final int BAUERN=9;
	public static final int ANIM_GROUP=0;
	public static final int ANIM_SINGLE=1;
	
	/**
	 * Indexed by the type constants above, so its entry order must follow 0 to 9; HAENDLER is the
	 * only type given ANIM_SINGLE.
	 */
	public static final int[] CARD_ANIMATION_STYLE=new int[]{ANIM_GROUP,ANIM_SINGLE,ANIM_GROUP,ANIM_GROUP,ANIM_GROUP,ANIM_GROUP,ANIM_GROUP,ANIM_GROUP,ANIM_GROUP,ANIM_GROUP};
	
	private static final long serialVersionUID = -1851707432616030056L;
	/**
	 * Set once in the constructor and used by subclasses as the index into targetCardBaseValues.
	 */
	final int type;
	
	protected Card(int type){
		this.type=type;
	}

	int[][][] cost;
	int[][][] dist;

	
	public int calcPoints(KingdomBuilderGame game, Hexagon target,Player player, boolean calcGroup,Vector<Vector<Figur>> sdgruppen) {//gibt bei positiven Werten die Punkte zurück, bei negativen die Strafe für das entfernen einer Siedlung
		return 0;
	}
	
	public void copyCalcData(int[][][] distance,int[][][] cost) {
	}
	
	public int calcPoints(KingdomBuilderGame game, Hexagon target,Player targetPlayer) {//gibt bei positiven Werten die Punkte zurück, bei negativen die Strafe für das entfernen einer Siedlung
		return 0;
	}

	public int calcPoints(KingdomBuilderGame game, Player player){
		return 0;
	}
	
	public int getType(){
		return type;
	}

	public Vector<Vector<Object>> getPointDetaills(KingdomBuilderGame game, Player player) {
		Vector<Vector<Object>> targetPoints=new Vector<>();
		// Reads the settlements through game.getPlayerAt(player.getPos()), that is, the game's
		// player object at that position rather than the object passed in.
		Vector<Figur> locatedSiedlungen=game.getPlayerAt(player.getPos()).getLocatedSiedlungen();
		for(int i=0;i<locatedSiedlungen.size();i++){
			Figur figur=locatedSiedlungen.get(i);
			// Dividing by the base value turns a per-hexagon score of base or 0 into 1 or 0; for
			// example, 10/10 gives 1 point for that hexagon.
			int score=calcPoints(game, figur.getHexagon(), player)/player.targetCardBaseValues[type];
			// Hexagons that score nothing are left out, so an empty result means no settlement
			// counts for this card.
			if(score>0){
				Vector<Object> tupel=new Vector<>();
				tupel.add(score);
				tupel.add(figur.getHexagon());
				targetPoints.add(tupel);
			}				
		}
		Collections.sort(targetPoints, new GameEndAnimationComperator());
		return targetPoints;
	}
	
	public Vector<Object> getComplete() {
		return new Vector<>();
	}

	/**
	 * The base card reads no parameters, so it returns the counter unchanged.
	 */
	public int setComplete(Object[] parameter,int counter) {
		return counter;
	}
	

	public void setComplete(Object[] parameter) {
		setComplete(parameter, 0);
	}

	public  void initCalcData(KingdomBuilderGame kingdomBuilderGame, Player player) {
		
	}

	public int calcRemovePoints(KingdomBuilderGame game, Hexagon targetHexagon,
			Player player, boolean checkGroup,
			Vector<Vector<Figur>> sdgruppenOhneEntferntes) {
		return 0;
	}

	/**
	 * Returns 100 for every round; CardBuerger overrides this with lower values in later rounds.
	 */
	public int restRoundPointsAdjustment(KIPlayer kiPlayer, int round) {
		return 100;
	}
	
	
}
