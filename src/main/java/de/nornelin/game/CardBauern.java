/*
 * Rates placements so that the player's settlements spread across the board's quadrants, and at
 * game end scores 3 points per settlement in the least-populated quadrant. Each method first
 * counts the player's settlements per quadrant. The per-hexagon rating adds weights for reaching
 * empty quadrants, for a sparse target quadrant and for the target being in or near the
 * least-filled quadrant. When there are no quadrants the scores are 0, and every method except
 * getPointDetaills checks this first.
 */
package de.nornelin.game;

import de.nornelin.gen.ObjArr;

import java.util.Vector;

public class CardBauern extends Card {

	private static final long serialVersionUID = 6407937972850439708L;

	public CardBauern() {
		super(BAUERN);
	}
	
	public int calcPoints(KingdomBuilderGame game, Hexagon target,Player targetPlayer) {
		return calcPoints(game, target, targetPlayer, false, null);
	}

	public int calcPoints(KingdomBuilderGame game, Hexagon target,Player targetPlayer, boolean simulate,Vector<Vector<Figur>> sdgruppen) {
		int erreichteFelder=0;
		Hexagon[][] field=game.getField();
		if(game.getQuadranten()!=null){
			int[] zaehler1=new int[game.getQuadranten().length];
			for(int i=0;i<targetPlayer.getLocatedSiedlungen().size();i++){
				Figur figur=targetPlayer.getLocatedSiedlungen().get(i);
				// Counts only settlements already on the board, so the target hexagon is not
				// counted in its own quadrant.
				zaehler1[figur.getHexagon().getQuadrant()]++;
			}
			int minZaehler1=Integer.MAX_VALUE;
			int minI1=-1;
			int minLaenge1=0;
			// minI1 keeps the first quadrant with the smallest count, and minLaenge1 counts how
			// many quadrants share that count; for counts {2,0,3,0} this gives minimum 0, minI1=1
			// and minLaenge1=2.
			for(int i=0;i<zaehler1.length;i++){
				if(minZaehler1>zaehler1[i]){
					minI1=i;
					minZaehler1=zaehler1[i];
					minLaenge1=1;
				}else if (minZaehler1==zaehler1[i]){
					minLaenge1++;
				}
			}
			// The reach bonuses below apply only while at least one quadrant has none of the
			// player's settlements.
			if(minZaehler1==0 ){
				if(simulate){
					Hexagon[][] parent=new Hexagon[20][20];
					int[][] sdcost=ObjArr.get2Int(game.field.length, game.field[0].length);
					int[][] cost=ObjArr.get2Int(game.field.length, game.field[0].length);
					Vector<Hexagon> queue= new Vector<>();
					for(int y=0;y<field.length;y++){
						for(int x=0;x<field[y].length;x++){
							// 1000 marks a cell the search has not reached.
							sdcost[y][x]=1000;//unendlich
							cost[y][x]=1000;
							parent[y][x]=null;
						}
					}
					sdcost[target.getY()][target.getX()]=0;
					cost[target.getY()][target.getX()]=0;
					parent[target.getY()][target.getX()]=target;
					queue.addElement(target);
					target.bfs(parent,sdcost,cost,queue,-1,targetPlayer.getPos(),5,true);
					int[] mindist=new int[zaehler1.length]; //kleinste Kosten bis in den jeweiligen Quadranten
					for(int i=0;i<mindist.length;i++){
						mindist[i]=1000;
					}for(int y=0;y<field.length;y++){
						for(int x=0;x<field[y].length;x++){
							// For each empty quadrant this keeps the lowest cost of any of its
							// cells; a quadrant nobody reaches stays at 1000.
							if(zaehler1[field[y][x].getQuadrant()]==0 && mindist[field[y][x].getQuadrant()]>cost[y][x]){
								mindist[field[y][x].getQuadrant()]=cost[y][x];
							}
						}
					}
					for(int i=0;i<zaehler1.length;i++){
						if(zaehler1[i]==0){
							// An empty quadrant at cost 0 earns the full base value, and one at
							// cost 1 to 4 earns 2400/cost, for example 1200 at cost 2; costs of 5
							// or more earn nothing.
							if(mindist[i]==0)erreichteFelder+=targetPlayer.targetCardBaseValues[type];
							else if(mindist[i]<5){
								erreichteFelder+=Math.abs(2400/mindist[i]);
							}
						}
					}

				}else{
					// Without simulation, the column and row are each weighted by
					// 7500/(95-10*coordinate) inside 7 to 12. Coordinate 7 gives 300, 9 gives
					// 1500, 10 gives |-1500|, that is 1500, and 12 gives 300, so the weight peaks
					// at 9 and 10. The denominator is never 0 because 95 is not a multiple of 10.
					if(target.x>=7 && target.x<=12){
						erreichteFelder+=Math.abs(7500/(95-10*target.x));
					}
					if(target.y>=7 && target.y<=12){
						erreichteFelder+=Math.abs(7500/(95-10*target.y));
					}

				}
			}
			//falls bereich nur klein
			if(zaehler1[target.getQuadrant()]<10 && erreichteFelder<6*targetPlayer.targetCardBaseValues[type]){
				// A target quadrant with fewer than 10 of the player's settlements adds one base
				// value, but only while the score so far is below six base values.
				erreichteFelder+=targetPlayer.targetCardBaseValues[type];
			}

			// The branches are exclusive. The target in the single least-filled quadrant earns
			// base; a quadrant tied for the minimum earns 2500 if that minimum is below 3;
			// otherwise a quadrant at most one settlement above the minimum earns 500.
			if(target.getQuadrant()==minI1 && minLaenge1==1 ){
				erreichteFelder+=targetPlayer.targetCardBaseValues[type];

			}else if(minLaenge1>1 && zaehler1[target.getQuadrant()]==minZaehler1 && minZaehler1<3){//mehrere mit Anfangszahl
				erreichteFelder+=2500;				
			}else if(zaehler1[target.getQuadrant()]<minZaehler1+2){
				erreichteFelder+=500;
			}




		}
		return erreichteFelder;
	
	}

	
	public int calcPoints(KingdomBuilderGame game, Player player) {
		int erreichteFelder=0;

		if(game.getQuadranten()!=null){
			int[] zaehler1=new int[game.getQuadranten().length];
			for(int i=0;i<player.getLocatedSiedlungen().size();i++){
				Figur figur=player.getLocatedSiedlungen().get(i);
				zaehler1[figur.getHexagon().getQuadrant()]++;
			}
			int minZaehler1=Integer.MAX_VALUE;
			for(int zaehler:zaehler1){
				if(minZaehler1>zaehler)minZaehler1=zaehler;
			}
			// For example, counts {4,2,5,3} give 2*3=6 points, and any empty quadrant makes the
			// total 0.
			erreichteFelder+=minZaehler1*3;
		}
		return erreichteFelder;
	}

	public int calcRemovePoints(KingdomBuilderGame game, Hexagon targetHexagon,
			Player player, boolean checkGroup,
			Vector<Vector<Figur>> sdgruppenOhneEntferntes) {
		// checkGroup is passed on as the simulate flag, so a removal check can run the path-cost
		// search.
		return calcPoints(game, targetHexagon, player,checkGroup, null);
	}

	public Vector<Vector<Object>> getPointDetaills(KingdomBuilderGame game, Player player) {
		Vector<Vector<Object>> targetPoints=new Vector<>();
		// getQuadranten() is dereferenced directly here, so quadrants must exist when this is
		// called.
		int[] zaehler1=new int[game.getQuadranten().length];
		for(int i=0;i<player.getLocatedSiedlungen().size();i++){
			Figur figur=player.getLocatedSiedlungen().get(i);
			zaehler1[figur.getHexagon().getQuadrant()]++;
		}
		int minZaehler1=Integer.MAX_VALUE;
		int minI1=-1;
		for(int i=0;i<zaehler1.length;i++){
			if(minZaehler1>zaehler1[i]){
				minI1=i;
				minZaehler1=zaehler1[i];
			}
		}
		Vector<Object> tupel=new Vector<>();
		// One tuple holds the final score first, then the player's hexagons in the first
		// least-populated quadrant.
		tupel.add(minZaehler1*3);
		for(Figur figur:player.getLocatedSiedlungen()){
			Hexagon targetHexagon=figur.getHexagon();
			if(targetHexagon.getQuadrant()==minI1)tupel.add(targetHexagon);
			
		}
		targetPoints.add(tupel);
		
		return targetPoints;
	}

	
}
