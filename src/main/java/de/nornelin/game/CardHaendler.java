/*
 * Scores one target card for a player based on how the player's settlement areas border Ort hexes,
 * meaning hexes for which isOrtsfeld() or isType(5) holds. initCalcData runs a search from every
 * Ort and stores per-cell dist and cost tables indexed [y][x][ort], where ort is the Ort's
 * position in a row-major scan of the board. calcPoints with a hexField reads that cost table to
 * estimate the value of one placement, so initCalcData or copyCalcData must fill the tables first.
 * The two-argument calcPoints gives the end-game score, and findNearest with getPointDetaills
 * builds the paths shown for that score.
 */
package de.nornelin.game;

import de.nornelin.gen.ObjArr;

import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class CardHaendler extends Card {

	private static final long serialVersionUID = 6653968575418296377L;

	public CardHaendler() {
		super(HAENDLER);
		// The third index of dist and cost is filled per Ort, in the same row-major order that
		// calcPoints and initCalcData use to build ortsfelder.
		dist=ObjArr.get3Int(20, 20, 12);
		cost=ObjArr.get3Int(20, 20, 12);
	}

	@Override
	public int calcPoints(KingdomBuilderGame game,Hexagon hexField,Player player) {
		// Passes null areas so the player's own settlement areas are used, and remove false so no
		// cost-0 bonus is added.
		return calcPoints(game, hexField, player, false, false,null);
	}
	@Override
	public int calcPoints(KingdomBuilderGame game,Hexagon hexField,Player player,boolean simulate,Vector<Vector<Figur>> tmpSiedlungsgebiete) {
		return calcPoints(game, hexField, player, simulate, false,tmpSiedlungsgebiete);
	}

	/**
	 * Estimates the value of hexField. The result is candidate Orts next to hexField times the
	 * base value, plus a bonus for unconnected Orts that are cheap to reach from hexField. When
	 * remove is true, it also adds the base value for each unconnected Ort at cost 0.
	 */
	public int calcPoints(KingdomBuilderGame game,Hexagon hexField,Player player,boolean simulate,boolean remove,Vector<Vector<Figur>> tmpSiedlungsgebiete) {
		Hexagon hexN;
		Figur figN;
		Vector<Hexagon> ortsfelder;
		Hexagon[][] feld = game.getField();
		Vector<Hexagon> unknownOrte = new Vector<Hexagon>();
		Hashtable<Hexagon, Vector<Integer>> siedlunggebieteZumOrt;
		
		ortsfelder = new Vector<Hexagon>();
		for (int y = 0; y < feld.length; y++) {
			for (int x = 0; x < feld[y].length; x++) {
				if (feld[y][x].isOrtsfeld() || feld[y][x].isType(5))
					ortsfelder.add(feld[y][x]);
			}
		}
		
		Vector<Vector<Figur>> siedlungen;
		
		// A non-null tmpSiedlungsgebiete lets a caller score a trial grouping of settlers without
		// changing the player.
		if (tmpSiedlungsgebiete != null) {
			siedlungen = tmpSiedlungsgebiete;
		} else {
			siedlungen = player.getSiedlungsgebiete();
		}
		
		siedlunggebieteZumOrt=new Hashtable<Hexagon, Vector<Integer>>(ortsfelder.size());
		Hashtable<Integer, Vector<Hexagon>> ortsZuSieldungshaeusern=new Hashtable<Integer, Vector<Hexagon>>();
		
		Vector<Hexagon> handled = new Vector<Hexagon>();
		
		// Maps each Ort to the indices of the player's areas that have a settler next to it, with
		// no index repeated. An Ort with no such area counts as unknown.
		for (Hexagon hex : ortsfelder) {
			Vector<Integer> v=new Vector<Integer>(3);
			for (int i=0;i<6;i++) {
				hexN=hex.getNeighborAt(i);
				if (hexN!=null) {
					figN=hexN.getFigur();
				} else {
					figN=null;
				}
				if (figN!=null) { // Nicht leeres Feld
					if (figN.isType(0)) { // Eigener Siedler
						if (figN.getOwner().getPos()==player.getPos()) {
							for (int p=0;p<siedlungen.size();p++) {
								if (siedlungen.get(p).contains(figN) && !v.contains(p)) {
									v.add(p);
								}
							}
						}
						
					}
				}		
			}
			siedlunggebieteZumOrt.put(hex,v);			
			if (v.size() == 0 && !unknownOrte.contains(hex)) {
				unknownOrte.add(hex);
			}
		}
		
		// Collects the distinct Orts bordering each area. An area touching exactly one Ort also
		// marks that Ort as unknown, since it still links to nothing else.
		for (int i=0;i<siedlungen.size();i++) {
			Vector<Figur> g=siedlungen.get(i);
			Vector<Hexagon> vec = new Vector<Hexagon>();
			for (Figur f:g) {
				Hexagon fHex=f.getHexagon();
				for (int p=0;p<6;p++) {
					hexN=fHex.getNeighborAt(p);
					if (hexN!=null && ( hexN.isOrtsfeld() || hexN.isType(5))) {
						if (!vec.contains(hexN)) {
							vec.add(hexN);
						}
					}
				}
			}
			ortsZuSieldungshaeusern.put(i, vec);
			if (vec.size()==1 && !unknownOrte.contains(vec.get(0))) {
				unknownOrte.add(vec.get(0));
			}
			if (vec.size()>0) {
				for (Figur f:g) {
					if (!handled.contains(f.getHexagon())) {
						handled.add(f.getHexagon());
					}
				}	
			}		
		}

		// Cleared as soon as any area reached from hexField borders more than one Ort, either
		// through a neighbouring Ort or through a neighbouring own settler.
		boolean jedeSiedlungNachbarnMehrOrte=true;
		
		// Für jedes Feld um das aktuelle Feld (hexField evtl. ein Ortsfeld)
		Vector<Hexagon> bestOrte = new Vector<Hexagon>();
		// Each neighbour of hexField can add candidates in two ways. An Ort neighbour counts if it
		// has no own area, or if one of its areas borders at most one Ort. An own settler
		// neighbour adds the single Ort bordered by its area.
		for (int i=0;i<6;i++) {
			hexN=hexField.getNeighborAt(i);
			if (hexN==null) continue;
			// wenn Ortsfeld
			if (hexN.isType(5) || hexN.isOrtsfeld()) {
				Vector<Integer> nachbarschaft=siedlunggebieteZumOrt.get(hexN);
				if (nachbarschaft!=null) {
			
					// Wenn nicht angesiedelt
					if (nachbarschaft.size() == 0) {
						bestOrte.add(hexN);
					}
					for (int j=0;j<nachbarschaft.size();j++) {
						Vector<Hexagon> orte=ortsZuSieldungshaeusern.get(nachbarschaft.get(j));
						if (orte == null || orte.size() <= 1) {
							if (!bestOrte.contains(hexN)) {
								bestOrte.add(hexN);
							}
						} else {
							jedeSiedlungNachbarnMehrOrte = false;
						}
					}

				}
			}
			// Figur vom Typ Siedler des aktuellen Spielers
			figN=hexN.getFigur();
			if (figN!=null && figN.isType(0) && figN.getOwner().getPos()==player.getPos()) {
				// für alle Gebiete des Spielers
				for (int s=0;s<siedlungen.size();s++) {
					Vector<Figur> figuren=siedlungen.get(s);
					if (figuren.contains(figN)) { // Wenn Figur im Gebiet
							Vector<Hexagon> nachbarschaft = ortsZuSieldungshaeusern.get(s);
							if (nachbarschaft!=null) {
								// A settler can belong to several areas in the list, so every area
								// containing it is checked.
								if (nachbarschaft.size()==1) { // wenn nur ein Ortsfeld im Umkreis
									if (!bestOrte.contains(nachbarschaft.get(0))) {
										bestOrte.add(nachbarschaft.get(0));
									}
								} else if (nachbarschaft.size()>1) { // Gebiet grenzt an mehrere Ortsfelder
									jedeSiedlungNachbarnMehrOrte = false;
								}
							} // if keine Nachbarn
					} // if nicht im Gebiet
				} // for siedlungsgebiete
			} // if figur benachbart
		}
		
		int targetPoints=0;
		
		// With one candidate, points are given only if some area near hexField already borders
		// several Orts. Example: bestOrte has size 1 and the flag is false, so the result is
		// 1×base; with the flag true it is 0. Three candidates give 3×base in every case.
		if (bestOrte.size()==1 && jedeSiedlungNachbarnMehrOrte==false) {
			targetPoints=player.targetCardBaseValues[this.type];
		}
		
		if (bestOrte.size()>=2) {
			targetPoints=bestOrte.size()*player.targetCardBaseValues[this.type];
		}
		
		// Optional

		int anzNachKosten[]=new int[4];
		int n=0;
		for (int i=0;i<ortsfelder.size();i++) {
			hexN=ortsfelder.get(i);
			// Costs from initCalcData start at 1000, so an Ort the search never reached fails the
			// n<4 test.
			n=cost[hexField.getY()][hexField.getX()][i];
			// Only unknown Orte at cost 0 to 3 from hexField are counted, bucketed by cost in anzNachKosten.
			if (n<4 && unknownOrte.contains(hexN)) {
				anzNachKosten[n]++;
			}
		}
		
		// Example: remove true, base 10 and two unknown Orts at cost 0 give 20 before the bonus
		// below.
		int optionalpoints=remove ? player.targetCardBaseValues[type]*anzNachKosten[0]:0;
		
		
		// Bonus applies only when more than one unknown Ort lies within cost 2. Example with base
		// B and anzNachKosten={0,2,1,3}: 0+2+1=3>1, so add 2B+1600+1200.
		if (anzNachKosten[0]+anzNachKosten[1]+anzNachKosten[2]>1) {
			optionalpoints+=player.targetCardBaseValues[type]*anzNachKosten[1]+anzNachKosten[2]*1600+anzNachKosten[3]*400;
		}
		
		// targetPoints and the optional bonus are added without any clamping.
		return targetPoints+ optionalpoints;		
		
	}

	/**
	 * Counts each Ort whose adjacent own areas include one that also borders a different Ort, and
	 * gives 4 points per such Ort. Example: Orts A and B both border area 0, and Ort C borders
	 * only area 1. A and B each count, C does not, so the result is 2×4=8.
	 */
	@Override
	public int calcPoints(KingdomBuilderGame game, Player player) {
		Hexagon[][] feld = game.getField();
		
		Hexagon reachable;
		
		Vector<Hexagon> ortsfelder;
		
		int points = 0;
		
		ortsfelder=new Vector<Hexagon>();
		
		for (int y=0;y<feld.length;y++) {
			for (int x=0;x<feld[y].length;x++) {
				if (feld[y][x].isOrtsfeld() || feld[y][x].isType(5)) {
					ortsfelder.add(feld[y][x]);
				}
			}
		}
		
		Vector<Vector<Integer>> siedlunggebieteZumOrt;
		Vector<Vector<Figur>> siedlungen = player.getSiedlungsgebiete();
		siedlunggebieteZumOrt=new Vector<Vector<Integer>>(ortsfelder.size());
		
		for (Hexagon hex:ortsfelder) {
			Vector<Integer> v=new Vector<Integer>(3);
			for (int i=0;i<6;i++) {
				reachable=hex.getNeighborAt(i);
				Figur figN=null;
				if (reachable!=null) {
					figN=reachable.getFigur();
				}
				if (figN!=null) { // Nicht leeres Feld
					if (figN.isType(0)) { // Eigener Siedler
						if (figN.getOwner().getPos()==player.getPos()) {
							for (int p=0;p<siedlungen.size();p++) {
								if (siedlungen.get(p).contains(figN) && !v.contains(p)) {
									v.add(p);
								}
							}
						}
						
					}
				}					
			}
			siedlunggebieteZumOrt.add(v);			
		}
		
		for (int i=0;i<siedlunggebieteZumOrt.size();i++) {
			Vector<Integer> v=siedlunggebieteZumOrt.elementAt(i);
			boolean found=false;
			for (int j=0;j<v.size();j++) {
				int gebiet=v.elementAt(j);
				for (int k=0;k<siedlunggebieteZumOrt.size();k++) {
					Vector<Integer> w=siedlunggebieteZumOrt.elementAt(k);
					// Each Ort has its own vector, so the reference test w!=v skips only the Ort
					// being checked.
					if (w!=v && w.contains(gebiet)) {
						found=true;
						points++;
						break;
					}
				}
				// Leaves the outer loop as well, so each Ort adds at most one point.
				if (found) {
					break;
				}
			}
		}		

		return points*4;		
	}
	
	@Override
	public int calcRemovePoints(KingdomBuilderGame game, Hexagon hexField, Player player,
			boolean simulate, Vector<Vector<Figur>> tmpSiedlungsgebiete) {
		return calcPoints(game, hexField, player, simulate, true,tmpSiedlungsgebiete);
	}

	/**
	 * Overwrites the existing dist and cost arrays in place. Both copies take their length from
	 * nextDist, so nextCosts must be at least that long per cell.
	 */
	@Override
	public void copyCalcData(int[][][] nextDist,int[][][] nextCosts) {
		for (int y=0;y<nextDist.length;y++) {
			for (int x=0;x<nextDist[y].length;x++) {
				System.arraycopy(nextDist[y][x], 0, dist[y][x], 0, nextDist[y][x].length);
				System.arraycopy(nextCosts[y][x], 0, cost[y][x], 0, nextDist[y][x].length);
			}
		}
	}
	
	/**
	 * A breadth-first node holding its level in dist and a back link used to rebuild the path.
	 */
	class Knoten {
		Hexagon hex;
		Knoten prev;
		int dist;
		
		public Knoten(Hexagon hex,Knoten prev,int dist) {
			this.hex=hex;
			this.prev=prev;
			this.dist=dist;
		}		
	}

	/**
	 * Searches breadth-first from start, moving only through hexes that hold one of the player's
	 * settlers. It returns the path start, settlers..., Ort to the first Ort other than start, or
	 * null if none is reached. Example: start S touches settler A, and A touches Ort T. The first
	 * pass adds A at level 1, and the second pass returns [S, A, T]. An Ort directly next to S is
	 * returned at once as [S, Ort].
	 */
	public Vector<Hexagon> findNearest(KingdomBuilderGame game,Player player,Hexagon start) {
		Vector<Knoten> list=new Vector<Knoten>();  // Liste der zu bearbeitenden Knoten
		HashMap<Hexagon, Knoten> set=new HashMap<Hexagon, Knoten>(); // bereits erreichte Felder mit ihrem Knoten
		Knoten kStart=new Knoten(start, null, 0);
		list.add(kStart);
		set.put(start, kStart);
		
		int i=0;
		int dist=1;
		int num=0;
		
		// solange im letzten Durchlauf neue Knoten hinzugekommen sind
		while (num<list.size()) {
			// Each pass rescans the whole list but expands only nodes at level i. New nodes get
			// level i+1, and the loop ends once a pass adds nothing.
			num=list.size();
			for (int j=0;j<num;j++) {
				Knoten k=list.get(j);
				if (k.dist!=i) continue;
				Vector<Hexagon> nachbarn=k.hex.getNeighbors();
				for (Hexagon kNachbar:nachbarn) {
					Figur nachbarFigur=kNachbar.getFigur();
					
					// Wenn zum Spieler gehörender Siedler,
					// dann weitersuchen
					if ( nachbarFigur!=null && nachbarFigur.isType(0) && nachbarFigur.getOwner().getPos()==player.getPos() ) {
						if (set.get(kNachbar)==null) {
							Knoten nNeu=new Knoten(kNachbar,k,dist);
							list.add(nNeu);
							set.put(kNachbar, nNeu);
						}
						// Settler hexes are only walked through and are never returned as the
						// goal.
						continue;
					}
					// Reads as (not an Ort) or (is start), so non-Ort hexes and the start itself
					// are skipped.
					if (!kNachbar.isOrtsfeld() && !kNachbar.isType(5) || kNachbar==start) {
						continue;
					}
					Vector<Hexagon> v=new Vector<Hexagon>();
					v.add(kNachbar);
					v.add(k.hex);
					while (k.prev!=null) {
						k=k.prev;
						v.add(k.hex);
					}
					Collections.reverse(v);
					return v;
				}
			}
			i++;
			dist++;
		}
		return null;
	}
	
	/**
	 * Builds one entry per Ort that reaches another Ort: Integer 4 at index 0, then the path
	 * hexes. If an earlier entry already ran from this path's end back to this Ort, that entry's
	 * route is reused in reverse, so both directions show the same hexes.
	 */
	@Override
	public Vector<Vector<Object>> getPointDetaills(KingdomBuilderGame game,Player player) {
		Vector<Vector<Object>> targetPoints=new Vector<Vector<Object>>();
		
		Hexagon[][] feld=game.getField();
		
		Vector<Hexagon> path;
		Hexagon targetField;
		
		for (int y=0;y<feld.length;y++) {
			for (int x=0;x<feld[y].length;x++) {
				if (feld[y][x].isOrtsfeld() || feld[y][x].isType(5)) {
					path=findNearest(game, player, feld[y][x]);
					if (path!=null) {
						targetField=path.elementAt(path.size()-1);	
						for (Vector<Object> t:targetPoints) {
							Hexagon start=(Hexagon)t.get(1);
							Hexagon end=(Hexagon)t.get(t.size()-1);
							if (feld[y][x]==end && targetField==start) {
								path.clear();
								// Stops at index 1, so the Integer at index 0 is not copied into
								// the path.
								for (int i=t.size()-1;i>0;i--) {
									path.add((Hexagon)t.get(i));
								}
							}
						}
						
						
						
						Vector<Object> v = new Vector<Object>(path);
						v.add(0, Integer.valueOf(4));
						targetPoints.add(v);
					}				
				}
			}
		}
		
		Collections.sort(targetPoints,new GameEndAnimationComperator());
		
		return targetPoints;		
	}

	/**
	 * Fills this.dist and this.cost for the given player. For every Ort i, a fresh search starts
	 * at that Ort, and its per-cell results become slice i of both tables.
	 */
	@Override
	public void initCalcData(KingdomBuilderGame game, Player player) {
	
		Hexagon[][] feld = game.getField();
		
		Vector<Hexagon> unknownOrte = new Vector<Hexagon>();
		
		Vector<Hexagon> ortsfelder;
		
		ortsfelder=new Vector<Hexagon>();
		for (int y = 0; y < feld.length; y++) {
			for (int x = 0; x < feld[y].length; x++) {
				if (feld[y][x].isOrtsfeld() || feld[y][x].isType(5))
					ortsfelder.add(feld[y][x]);
			}
		}
		
		Vector<Vector<Figur>> siedlungen = player.getSiedlungsgebiete();
		Hashtable<Hexagon, Vector<Integer>> siedlunggebieteZumOrt=new Hashtable<Hexagon, Vector<Integer>>(ortsfelder.size());
		Hashtable<Integer, Vector<Hexagon>> ortsZuSieldungshaeusern=new Hashtable<Integer, Vector<Hexagon>>();
		
		Vector<Hexagon> handled = new Vector<Hexagon>();
		
		for (Hexagon hex : ortsfelder) {
			Vector<Integer> v=new Vector<Integer>(3);
			for (int i=0;i<6;i++) {
				Hexagon reachable=hex.getNeighborAt(i);
				Figur figN=null;
				if (reachable!=null) figN=reachable.getFigur();
				if (figN!=null) { // Nicht leeres Feld
					if (figN.isType(0)) { // Eigener Siedler
						if (figN.getOwner().getPos()==player.getPos()) {
							for (int p=0;p<siedlungen.size();p++) {
								if (siedlungen.get(p).contains(figN) && !v.contains(p)) {
									v.add(p);
								}
							}
						}
						
					}
				}		
			}
			siedlunggebieteZumOrt.put(hex,v);			
			if (v.size()==0 && !unknownOrte.contains(hex)) {
				unknownOrte.add(hex);
			}  // bisher noch nicht besiedelte Orte
		}
		
		for (int i=0;i<siedlungen.size();i++) {
			Vector<Figur> g=siedlungen.get(i);
			Vector<Hexagon> vec = new Vector<Hexagon>();
			for (Figur f:g) {
				Hexagon fHex=f.getHexagon();
				for (int p=0;p<6;p++) {
					Hexagon hexN=fHex.getNeighborAt(p);
					if (hexN!=null && ( hexN.isOrtsfeld() || hexN.isType(5))) {
						if (!vec.contains(hexN)) vec.add(hexN);
					}
				}
			}
			ortsZuSieldungshaeusern.put(i, vec);
			if (vec.size()==1 && !unknownOrte.contains(vec.get(0))) {
				unknownOrte.add(vec.get(0));
			}
			
			if (vec.size()>0) {
				for (Figur f: g) {
					if (!handled.contains(f.getHexagon())) {
						handled.add(f.getHexagon());
					}
				}	
			}		
		}
		
		for (int i=0;i<ortsfelder.size();i++) {
			Hexagon targetField=ortsfelder.get(i);
		
			// parent has a fixed size of 20×20, while dist and cost are sized from game.field.
			Hexagon[][] parent=new Hexagon[20][20];
			int[][] dist=ObjArr.get2Int(game.field.length, game.field[0].length);
			int[][] cost=ObjArr.get2Int(game.field.length, game.field[0].length);
			Vector<Hexagon> visitedNodes = new Vector<Hexagon>();
			
			for (int y=0;y<feld.length;y++) {
				for (int x=0;x<feld[y].length;x++) {
					// 1000 marks cells not reached. Any cell the search leaves untouched keeps
					// this value in the stored tables.
					dist[y][x]=1000;
					cost[y][x]=1000;
					parent[y][x]=null;
				}
			}
			
			// The Ort itself starts at distance and cost 0 and is its own parent. It is marked
			// visited before bfs runs.
			dist[targetField.getY()][targetField.getX()]=0;
			cost[targetField.getY()][targetField.getX()]=0;
			parent[targetField.getY()][targetField.getX()]=targetField;
			
			visitedNodes.addElement(targetField);
			targetField.bfs(parent, dist, cost, visitedNodes, -1, player.getPos(),40,false);
			
			for (int y=0;y<feld.length;y++) {
				for (int x=0;x<feld[y].length;x++) {
					// The local dist and cost hide the fields here, so this. is needed to write
					// into slice i of the tables.
					this.dist[y][x][i]=dist[y][x];
					this.cost[y][x][i]=cost[y][x];
				}
			}
		}

	}

	@Override
	public int restRoundPointsAdjustment(KIPlayer player, int round) {
		// Example: kiTyp 1 in round 8 gives 50, while the same player in round 7, or kiTyp 2 in
		// any round, gives 100.
		if (player.kiTyp!=2 && round>7) {
			return 50;
		} else {
			return 100;
		}
	}

}
