/*
 * Scores one board cell as a possible move for computer players. It wraps a Hexagon and keeps one
 * attraction value per player position. calcAttractionAt fills the entry for the given player from
 * castle, card, tile, path and opening bonuses. compareTo then orders cells by the score of the
 * player fixed at construction, so sorting a list of these ranks candidate fields for that player
 * in ascending order.
 */
package de.nornelin.game;

import java.io.Serializable;
import java.util.Vector;

public class KIHexagon implements Serializable, Comparable<KIHexagon>{
	private static final long serialVersionUID = 3729909515700912237L;
	
	Hexagon hex=null;
	/**
	 * Indexed by player position, so positions 0..4 are supported.
	 */
	int[] attraction=new int[5];
	/**
	 * The position whose score compareTo uses. It is fixed to the constructing player.
	 */
	int sortIndex=-1;
	int[] nextMove=new int[2];
	
	public KIHexagon(Hexagon h, KIPlayer player){
		this.hex=h;
		sortIndex=player.getPos();
		nextMove[1]=nextMove[0]=-1;
	}
	
	/**
	 * With removeAttraction set, card removal points are used instead of placement points.
	 * pointsRatio splits the weight: at 70, card and castle points are multiplied by 70 and tile
	 * points by 30.
	 */
	public int calcAttractionAt(KIPlayer player, Player currentplayer, int[] kuerzesterWeg, Vector<Vector<Figur>> gebiete, boolean removeAttraction){
		int i,iter;
		Hexagon nachbar;
		nextMove[1]=nextMove[0]=-1;
		
		//Burggebiet-Bonus
		int att=0;
		for(i=0;i<6;i++){
			nachbar=hex.getNeighborAt(i);
			if(nachbar==null || !nachbar.isType(Hexagon.BURG)){
				continue;
			}
			// A castle counts only while no own settlement other than one on this field touches it.
			boolean inGruppe=true;
			for(Hexagon h:nachbar.getNeighbors()){
				if(h==hex){
					continue;
				}
				Figur f=h.getFigur();
				if(f!=null && f.isType(0) && f.getOwner().getPos()==player.getPos()){
					inGruppe=false;
				}
			}
			if(inGruppe){
				att+=player.burgBaseValue;
			}
		}
		for(iter=0;iter<hex.game.kingdomBuilderKarten.length;iter++){
			Card c=hex.game.kingdomBuilderKarten[iter];
			att+=(removeAttraction?
					c.calcRemovePoints(hex.game, hex, currentplayer, player.useAdvanced(c), player.needsGebiete()?gebiete:null)
					:c.calcPoints(hex.game, hex, currentplayer, player.useAdvanced(c), player.needsGebiete()?gebiete:null))
				*c.restRoundPointsAdjustment(player, player.estimatedRestRounds);
		}
		attraction[player.pos]=att*player.pointsRatio;
		
		//Plaettchenbonus
		int ort=0;
		// Tile and path bonuses are weighted by the estimated remaining rounds minus one, clamped
		// to 0, so they vanish in the last round.
		int gewicht=player.estimatedRestRounds-1;
		if(gewicht<0)gewicht=0;
		for (i = 0; i < 6; i++) {
			nachbar=hex.getNeighborAt(i);
			if(nachbar!=null && nachbar.isOrtsfeld()){
				Plaettchen p=nachbar.getPlaettchen();
				// When scoring a removal next to an empty location field, the player's own tile
				// that matches the field type (field type minus 7) is used instead.
				if(removeAttraction && p==null){
					for(int pl=0;pl<player.getPlaettchen().size();pl++){
						Plaettchen pla;
						if((pla=player.getPlaettchen().get(pl)).type==nachbar.type-7){
							p=pla;
						}
					}
				}
				if(p==null){
					continue;
				}
				boolean inGruppe=true;
				for(Hexagon h:nachbar.getNeighbors()){						
					if(h==hex){
						continue;
					}
					Figur f=h.getFigur();
					if(f!=null && f.isType(0) && f.getOwner().pos==player.pos){
						inGruppe=false;break;
					}
				}
				if(inGruppe){
					ort+=player.plaettchenBaseValues[p.type]*gewicht*player.adjustAttraction(p);
				}
			}
		}
		attraction[player.pos]+=(100-player.pointsRatio)*ort;
		
		//Weg-Bonus
		int gesamtBonus=0;
		if(player.kiTyp>0){
			boolean[] art=new boolean[5];
			for(int k=0;k<6;k++){
				int weg=0;
				nachbar=hex.getNeighborAt(k);
				// Each terrain type is counted at most once. Fields that are occupied, of this
				// cell's own type, or of type BURG and above are skipped.
				if(nachbar==null || nachbar.getType()>=Hexagon.BURG || nachbar.getFigur()!=null || nachbar.getType()<0 || nachbar.getType()==hex.getType() || art[nachbar.getType()]){
					continue;
				}
				// Buckets of kuerzesterWeg: -1 gives freeHexBonus[0], 1 or 2 give [1], 0 or 3..5
				// give [2], and anything above 5 gives [3].
				if(kuerzesterWeg[nachbar.getType()]==-1){
					weg+=player.freeHexBonus[0];
				} else if(kuerzesterWeg[nachbar.getType()]>0 && kuerzesterWeg[nachbar.getType()] < 3){
					weg+=player.freeHexBonus[1];
				} else if(kuerzesterWeg[nachbar.getType()] <= 5){
					weg+=player.freeHexBonus[2];
				} else if(kuerzesterWeg[nachbar.getType()] > 5){
					weg+=player.freeHexBonus[3];
				}
				art[nachbar.getType()]=true;
				gesamtBonus+=weg;
			}
			attraction[player.pos]+=gesamtBonus*gewicht;
		}
		
		// During the first two rounds, the type-2 AI's start table is multiplied by 10000 so that
		// it outweighs all other bonuses.
		if(player.game.runde<2 && player.kiTyp==2){
			attraction[player.pos]+=player.startBonus[hex.y][hex.x]*10000;
		}
		return attraction[player.pos];
	}
	
	@Override
	public int compareTo(KIHexagon h){
		return (getAttraction(sortIndex)<h.getAttraction(sortIndex))?-1:(((getAttraction(sortIndex)>h.getAttraction(sortIndex))?1:0));
	}
			
	public int getAttraction(int pos){
		return attraction[pos];
	}
	
	public int[] getAttraction(){
		return attraction;
	}
	
	public int getCor(){
		// Packs the coordinates into one int: x goes in the low 10 bits and y is shifted left by
		// 10, so (5,3) gives 5|3072 = 3077.
		return hex.x & 0x3ff | (hex.y<<10);
	}
		
	public Hexagon getHex(){
		return hex;
	}

	public int[] getNextMove() {
		return nextMove;
	}

	public void modAttractionAt(int attraction, int pos){
		this.attraction[pos]+=attraction;
	}

	/**
	 * Stores the caller's array itself, so later changes are shared with the caller.
	 */
	public void setAttraction(int[] attraction) {
		this.attraction = attraction;
	}

	public void setAttractionAt(int attraction, int pos){
		this.attraction[pos]=attraction;
	}

	public void setHex(Hexagon hex) {
		this.hex = hex;
	}

	public void setNextMove(int[] nextMove) {
		this.nextMove = nextMove;
	}

	@Override
	public String toString(){
		// Shows the scores of positions 0 and 1 only.
		return	"x="+hex.x+".y="+hex.y+" hex.type="+hex.type
		+" attr="+attraction[0]+" ="+attraction[1];
	}

}
