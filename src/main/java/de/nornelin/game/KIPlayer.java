/*
 * Computer opponent that takes over a seat from an existing Player, keeps its own grid of
 * KIHexagon scores, and chooses settlement placements and tile (Plaettchen) uses. Game events come
 * in through the listener and are queued for the worker thread in run, or are handled directly by
 * gameEventSingleThread when the game runs single-threaded; both paths call calcAttraction and
 * then doMove on this player's turn. calcAttraction searches up to three placements ahead on
 * GameClone copies and leaves its plan in bestCor, bestCorAtt and bestBonusMoves, which doMove,
 * setSettlement and useBonusMove then carry out. bestMove and plaettchenSubMove hold a two-step
 * tile move across calls, and initStrategyValues sets thresholds, time limits and tile weights
 * from kiTyp.
 */
package de.nornelin.game;

import com.google.j2objc.annotations.AutoreleasePool;

import de.nornelin.gen.IntVector;
import de.nornelin.gen.ObjArr;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class KIPlayer extends Player implements KingdomBuilderGameListener, Runnable {

	static final long[] sleepFactors={3,2,0,2,4,3,1,2,2,4,4,4,3,3,3,3,2,3,2,3};
	private static final long serialVersionUID = 5508580202681115778L;
	int burgBaseValue;
	
	Thread thread;
	/**
	 * Stays true until initStrategyValues clears it; while true, calcAttraction ignores all of its
	 * time limits.
	 */
	boolean test=true;
	/**
	 * Weight per tile type, indexed 1 to 8, filled by initStrategyValues; index 5 is raised again
	 * by calcTopologicInfluence.
	 */
	int plaettchenBaseValues[]=new int[9];
	/**
	 * Four bonus steps set per difficulty in initStrategyValues; all zero on easy.
	 */
	int freeHexBonus[]=new int[4];
	/**
	 * Replaced on each calcAttraction by the table entry that estimateRestRounds picks for the
	 * estimated rounds left.
	 */
	int pointsRatio=50;
	/**
	 * Read by useAdvanced to decide whether a card's advanced scoring applies yet.
	 */
	int estimatedRestRounds=8;
	/**
	 * Score grid indexed [y][x] through getKIHex; each cell wraps the game field cell at the same
	 * indices.
	 */
	KIHexagon fieldKI[][]=new KIHexagon[20][20];
	/**
	 * Per terrain type 0 to 4: count of empty adjacent fields, or -1 when none are adjacent but
	 * some exist elsewhere (see counttFieldsForGelaendeKarten).
	 */
	int[] freeHexes=new int[5];
	/**
	 * Candidate first placements from the last calcAttraction, sorted so the best-scored one is
	 * last.
	 */
	List<KIHexagon> valid=new ArrayList<KIHexagon>();
	/**
	 * Planned placements as [step][x,y] for up to three steps; unused steps hold -1, and
	 * setSettlement reads step 3 minus the settlements still to place.
	 */
	int[][] bestCor=new int[3][2];
	/**
	 * A tile move whose second field is still to be selected, together with plaettchenSubMove; set
	 * by useBonusMove and completed by the next doMove.
	 */
	Move bestMove=null;
	/**
	 * Best evaluated move per held tile, rebuilt by each calcAttraction and read by doMove and
	 * useBonusMove.
	 */
	Hashtable<Plaettchen, Move> bestBonusMoves=new Hashtable<Plaettchen, Move>();

	int plaettchenSubMove=0;
	
	/**
	 * Highest single-step score within the chosen placement plan, not the plan's total; doMove
	 * compares it against tile moves.
	 */
	int bestCorAtt=0;
	/**
	 * The run loop continues only while this is false; start clears it and stop sets it.
	 */
	public boolean quit=true;
	/**
	 * Set once run has left its loop.
	 */
	public boolean done=false;
	
	public String fileName="";
	
	/**
	 * Events handed from the game's listener thread to the worker thread; run consumes from the
	 * front.
	 */
	Vector<GameEvent> queue=new Vector<GameEvent>();
	/**
	 * Base delay in milliseconds; run multiplies it by the feedback from doMove.
	 */
	long sleepTime=500;
	
	/**
	 * Pruning and acceptance thresholds set per difficulty; [0] and [1] gate deeper search, [3]
	 * and [4] mark very good and good scores, [5] is the minimum for a move-tile move, [6] is the
	 * start of the cheapest-source search.
	 */
	int[] calcMovelimits=new int[7];
	/**
	 * Maximum time for the whole calculation
	 */
	long timelimit=10000;
	long goodtimelimit=5000;
	/**
	 * Max Time for every Hex
	 */
	long hexTimelimit=5000;

	/**
	 * KI Type 0=easy 1=normal 2=hard
	 */
	int kiTyp=2;
	/**
	 * Per-field value of the connected area the field belongs to, computed by
	 * calcTopologicInfluence at setup.
	 */
	int[][] startBonus=ObjArr.get2Int(TerrainFactory.FIELDROWS, TerrainFactory.FIELDCOLS);
	
	/**
	 * Counts failed placements; setSettlement gives up and passes at 3, and initTurn resets it.
	 */
	int errors=0;
	/**
	 * Lets gameEventSingleThread retry only once after an exception.
	 */
	boolean retrying=false;
	
	/**
	 * Does not build the score grid, load strategy values or start the worker; the three-argument
	 * constructor does all of that.
	 */
	public KIPlayer(KingdomBuilderGame game,int pos) {
		super(game, pos);
	}

	public KIPlayer(Player spieler,int pos) {
		this(spieler,pos,2);
	}
	
	/**
	 * Takes over the seat of an existing player: its settlements and tiles are re-owned by this
	 * object, and its terrain card, points and pending placements are copied.
	 */
	public KIPlayer(Player spieler, int pos,int kiTyp2) {

		super(spieler.game, pos);
		this.name = spieler.name;
		siedlungen = new Vector<Figur>(40);
		plaettchen = new Vector<Plaettchen>();
		for (int c = 0; c < spieler.siedlungen.size(); c++) {
			Figur element = spieler.siedlungen.get(c);
			element.setOwner(this);
			this.siedlungen.addElement(element);
		}
		for (int c = 0; c < spieler.plaettchen.size(); c++) {
			Plaettchen element = spieler.plaettchen.get(c);
			element.setOwner(this);
			this.plaettchen.addElement(element);
		}
		gelaendeKarte = spieler.gelaendeKarte;
		punkte = spieler.punkte;
		siedlungenToPlace = spieler.siedlungenToPlace;
		// A fixed 20 by 20 grid; each cell wraps the game field cell with the same indices, so
		// getKIHex(x,y) matches game.field[y][x].
		fieldKI=(KIHexagon[][])Array.newInstance(KIHexagon.class, new int[]{20,20});

		for (int x = 0; x < game.field.length; x++) {
			for (int y = 0; y < game.field[x].length; y++) {
				fieldKI[x][y]=new KIHexagon(game.field[x][y],this);
			}	
		}
		// In single-thread mode no listener is registered, and the game is expected to call
		// gameEventSingleThread instead.
		if(!game.singleThread) {
			game.addKingdomBuilderGameListener(this);
		}
		// kiTyp must be assigned before initStrategyValues, which reads the field rather than its
		// argument; start then launches the worker thread if one is needed.
		kiTyp=kiTyp2;
		initStrategyValues(kiTyp);
		start();
	
	}

	/**
	 * Handles one queued event on the worker thread. On this player's turn outside phase 1 it may
	 * recompute the plan and then returns doMove's feedback (1 to 3), which run uses as a sleep
	 * multiplier; all other cases return 1.
	 */
	private long gameEvent(GameEvent event) {
		if(event.eventType>-1&&event.eventType<4000) {
				switch (event.eventType) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 11:
					if(game.currentPlayer.pos == pos && 	game.phase!=1) {
						// The plan is recomputed only at the start of a placement sequence (0 or 3
						// left to place), so the second and third placements follow the bestCor
						// plan from that point; easy recomputes every time.
						if(getSiedlungenToPlace()==0||getSiedlungenToPlace()==3||kiTyp==0) {
							if(game.phase==2||game.phase==3) {
								calcAttraction();
							}
						}
							 
						
						return doMove();
					}
					break;
				case 10:
				case 12:
					stop();
					break;
				}
			}
		return 1;
	}	
	/**
	 * Called by run after 5 seconds without events on this player's turn: it resets a
	 * half-finished placement to 3, forces phase 2 and queues an event so that run computes a move
	 * again.
	 */
	private void triggerResponse() {
		if(getSiedlungenToPlace()>0&&getSiedlungenToPlace()<3) {
			siedlungenToPlace=3;
			game.phase=2;
		}
		game.phase=2;
		queue.add(new GameEvent(game,PLAETTCHEN_CHANGED,null,null));
	}

	/**
	 * Returns a scaling factor for a tile, where 100 is neutral. Example: with a maximum of 3
	 * settlements per turn, a settlement-moving tile gives 20 if a tile of the same type is
	 * already held, otherwise 50; a tile adding one settlement gives 150 if any tiles are held.
	 */
	int adjustAttraction(Plaettchen p) {
		
		if(p.anzNewSettlements()==0) {
			if(getSettlementMaxSet()==3) {
				if(hasPlaettchen(p.type))  return 20 ;

				
				if(!hasPlaettchen(p.type)) return 50;
			}
		} else {
			if(p.anzNewSettlements()==1) {
				if(getSettlementMaxSet()==3&&plaettchen.size()>0) return 150;
				if(getSettlementMaxSet()<getSettlementMaxSetOthers()) return 120;
			}
		}
		return 100;
		
	}

	/**
	 * Builds this turn's plan: scores every legal field for the terrain card, searches up to three
	 * placements on cloned games within the time limits, then scores each unused tile type into
	 * bestBonusMoves. Synchronized on this player, so a call from setSettlement cannot interleave
	 * with one from the worker.
	 */
	@AutoreleasePool
	public synchronized void calcAttraction() {
		// Clears only this player's score slot in the grid so old values do not affect the sort.
		resetAttraction();
		estimatedRestRounds=estimateRestRounds(game);
		valid.clear();
		bestBonusMoves.clear();
		bestCorAtt=0;
		
		
		freeHexes=counttFieldsForGelaendeKarten(game,game.getPlayerAt(getPos()));
		Vector<Vector<Figur>> gebiete = getSiedlungsgebiete();
	        Vector<Object> comp= game.getComplete(-2);
	        List<Hexagon> valid0=getFieldsForGelaendeKarte(game, this, getGelaendeKarte());
	        
		// Each scoring card prepares its data for the real game before any field is scored.
		for (int i = 0; i < game.getKingdomBuilderKarten().length; i++) {
			game.getKingdomBuilderKarten()[i].initCalcData(game, this);
		}
		
		
		// valid and valid0 share indices only because valid was cleared above; valid.get(i) is the
		// hex that was just added.
		for (int i = 0; i < valid0.size(); i++) {
			valid.add(getKIHex(valid0.get(i).getX(),valid0.get(i).getY()));
			valid.get(i).calcAttractionAt(this, this,freeHexes,gebiete,false);
		}
		
		java.util.Collections.sort(valid);

		int bestAtt=-10000000;
		
		long start=System.currentTimeMillis();
		// Once the mandatory placement is done, no placement search is needed and only the tile
		// section runs.
		if(pflichtzugDone()) {
		} else {
			// Easy takes the top-scored single field with no lookahead and fills only bestCor[0].
			if(kiTyp<=0) {
				if(valid.size()>0) {
					KIHexagon kiHx=valid.get(valid.size()-1);
					Hexagon h=kiHx.hex;
					bestCor[0][0] = h.getX();
					bestCor[0][1] = h.getY();
					bestCorAtt = kiHx.attraction[getPos()];		
					System.err.println("valid size="+valid.size());
				}
			} else {
				// Collects evaluated three-step moves; while it is empty, the pruning tests below
				// are skipped so at least one full path is always searched.
				Vector<Move> seenMoves=new Vector<Move>();
				for (int i = valid.size() - 1; i >-1; i--) {
					System.err.println("-@autoreleasepool {");
					long startHex=System.currentTimeMillis();
					KIHexagon kiHx=valid.get(i);
					Hexagon h=kiHx.hex;
					
					int[] values=new int[3];
					// Each first-step candidate gets its own clone, which is stopped at the end of
					// its iteration.
					GameClone gameClone=cloneGame(comp, game,freeHexes, this);
					values[0]=	kiHx.attraction[getPos()];
					
					// With one settlement in hand, only the first step counts and the later steps
					// are marked unused.
					if(getSiedlungenAufHand()==1) {
						if(bestAtt<values[0]) {
							bestAtt=values[0];
							bestCor[0][0] = h.getX();
							bestCor[0][1] = h.getY();
							bestCor[1][0] = -1;
							bestCor[1][1] = -1;
							bestCor[2][0] = -1;
							bestCor[2][1] = -1;
							bestCorAtt = values[0];
						}					
					} else {
						
						// Expands further only for the first candidate or when the first step
						// scores above calcMovelimits[0], for example above 4500000 on hard.
						if(seenMoves.size()==0||values[0]>calcMovelimits[0]) {
							// Places the first settlement on the clone and recomputes free fields
							// and areas, so the second-step candidates see the changed board.
							gameClone.game.selectField(gameClone.game.getPlayerAt(getPos()), h.getX(), h.getY());
							gameClone.calcFreeHexes(this);
							gameClone.calcSiedlungsgebiete(this);
							
							List<Hexagon> validFields=getFieldsForGelaendeKarte(gameClone.game, gameClone.game.getPlayerAt(getPos()), getGelaendeKarte());
							List<KIHexagon> valid2=new ArrayList<KIHexagon>();
							for (int k2 = 0; k2 < validFields.size(); k2++) {
								valid2.add(gameClone.getKIHex(validFields.get(k2).getX(),validFields.get(k2).getY()));
								valid2.get(k2).calcAttractionAt(this, gameClone.game.getPlayerAt(getPos()),gameClone.freeHexes,gameClone.gebiete,false);
							}
							java.util.Collections.sort(valid2);
							
							for (int k = valid2.size()-1; k > -1; k--) {
								KIHexagon kiHx2=valid2.get(k);
								Hexagon h2=kiHx2.hex;
								// The second clone is made from the first one so that a third step
								// sees both placements; the second-step scores for every player
								// are copied into it.
								GameClone gameClone2=cloneGame(gameClone.game, this);
								for (int k2 = 0; k2 < game.anzMitspieler; k2++) {
									gameClone2.getKIHex(h2).setAttractionAt(kiHx2.getAttraction(k2),k2);
								}
								values[1]=gameClone2.getKIHex(h2).attraction[getPos()];
								// With two in hand, the plan's value is the sum of both steps.
								if(getSiedlungenAufHand()==2) {
									if(bestAtt<values[0]+values[1]) {
										bestAtt=values[0]+values[1];
										bestCor[0][0] = h.getX();
										bestCor[0][1] = h.getY();
										bestCor[1][0] = h2.getX();
										bestCor[1][1] = h2.getY();
										bestCor[2][0] = -1;
										bestCor[2][1] = -1;
										// bestCorAtt becomes the larger single step; for example,
										// steps of 3000000 and 5000000 give bestAtt 8000000 and
										// bestCorAtt 5000000.
										bestCorAtt = values[0];
										
										if(bestCorAtt<values[1]) {
											bestCorAtt = values[1];
										}
									}
									
								} else {
									// Third-step pruning: the first two steps together must exceed
									// half of the best total so far, and the second step must
									// exceed calcMovelimits[1]. Example: with bestAtt 10000000,
									// the two steps need more than 5000000 combined.
									if(seenMoves.size()==0||((values[1]+values[0]>(bestAtt>>1))&&values[1]>calcMovelimits[1])) {
										gameClone2.game.selectField(gameClone2.game.getPlayerAt(getPos()), h2.getX(), h2.getY());
										gameClone2.calcFreeHexes(this);
										gameClone2.calcSiedlungsgebiete(this);
										List<Hexagon> validFields2=getFieldsForGelaendeKarte(gameClone2.game, gameClone2.game.getPlayerAt(getPos()), getGelaendeKarte());
										// Only hard refreshes card data on the two-step clone
										// before scoring third steps.
										if(kiTyp==2) {
											for (int i3 = 0; i3 < gameClone2.game.getKingdomBuilderKarten().length; i3++) {

												gameClone2.game.getKingdomBuilderKarten()[i3].initCalcData(gameClone2.game, this);
											}
										}
										
										for (int i2 = 0; i2 < validFields2.size(); i2++) {
											
											Hexagon h3=validFields2.get(i2);
											
											// The same ordered triple of fields reached again is
											// skipped; contains relies on Move.equals.
											Move move=new Move(0,h.getX(), h.getY(),h2.getX(), h2.getY(),h3.getX(), h3.getY());
											
											if(seenMoves.contains(move)) {
												continue;
											} else {
												seenMoves.add(move);
											}
											
											values[2]=gameClone2.getKIHex(h3).calcAttractionAt(this, gameClone2.game.getPlayerAt(getPos()),gameClone2.freeHexes,gameClone2.gebiete,false);
											move.setValue(values[2]+values[1]+values[0]);
											if(bestAtt<values[2]+values[1]+values[0]) {
												bestAtt=values[2]+values[1]+values[0];
												bestCor[0][0] = h.getX();
												bestCor[0][1] = h.getY();
												bestCor[1][0] = h2.getX();
												bestCor[1][1] = h2.getY();
												bestCor[2][0] = h3.getX();
												bestCor[2][1] = h3.getY();
												bestCorAtt = values[0];
												
												if(bestCorAtt<values[1]) {
													bestCorAtt = values[1];
												}
												if(bestCorAtt<values[2]) {
													bestCorAtt = values[2];
												}
											}
										}
									}
								}
								gameClone2.game.stop();
								// Per first-step time limit: once hexTimelimit has passed since
								// this hex started, setting k to -1 ends the second-step loop.
								if(!test&&hexTimelimit+startHex<System.currentTimeMillis()) {
									System.err.println(" Stopped ind hex No. "+(valid.size()-i)+" after "+(k)+" sub-hexes");
									k=-1;
								}
							}
						}
					}
					
					// Overall limit measured from the start of the search; setting i to -1 ends
					// the outer loop after this iteration.
					if(!test&&timelimit+start<System.currentTimeMillis()) {
						System.err.println("Stopped after"+(valid.size()-i)+" of "+valid.size()+" hexes");
						i=-1;
					}
					// From round 3 on, the search also stops once goodtimelimit has passed and
					// some single step already exceeds calcMovelimits[3].
					if(!test&&game.runde>2&&goodtimelimit+start<System.currentTimeMillis()&&bestCorAtt>calcMovelimits[3]) {
						i=-1;
						System.err.println("stooped best move too good at i="+(valid.size()-i));
					}
					gameClone.game.stop();
					System.err.println("-}");

				}
			}
		}
		// Normal and hard always evaluate tiles; easy does so only when its placement scores at
		// most calcMovelimits[4].
		if(kiTyp>0||bestCorAtt<=calcMovelimits[4]) {
			// Easy passes this test by default; otherwise the placement must not exceed
			// calcMovelimits[3] shifted left by kiTyp-1, so it is unchanged on normal and doubled
			// on hard (59990000 becomes 119980000).
			if(kiTyp<=0||bestCorAtt<=(calcMovelimits[3]<<(kiTyp-1))) {
				// Only the first unused tile of each type is evaluated, because tiles of one type
				// give the same options.
				Vector<Integer> seenTypes=new Vector<Integer>();
	
				if(kiTyp>=1||game.getPhase()==2) {
				for (int i = 0; i < getPlaettchen().size(); i++) {
					System.err.println("-@autoreleasepool {");
					Plaettchen plaettchen=getPlaettchen().get(i);
					if(!plaettchen.used&&!seenTypes.contains(plaettchen.getType())) {
						seenTypes.add(plaettchen.getType());
						// Settlement-adding tiles need a free settlement and at least as many
						// settlements in hand as the tile places.
						if(plaettchen.anzNewSettlements()>0&&getFreeSiedlung() !=null&&getSiedlungenAufHand()>=plaettchen.anzNewSettlements()) {
							List<Hexagon> validFields=plaettchen.getValidFields(game, this);
							List<KIHexagon> validKI=new ArrayList<KIHexagon>();
							// Starting at 10 means a field scoring 10 or less is never chosen for
							// a tile.
							int bestAtt2=10;
							int bestInd=-1;
							for (int k = 0; k < validFields.size(); k++) {
		
								Hexagon h=validFields.get(k);
	
								// Repeated entries in validFields are scored only once.
								if(!validKI.contains(getKIHex(h))) {
									int attr=getKIHex(h).calcAttractionAt(this, this,freeHexes,gebiete,false);
									
									validKI.add(getKIHex(h));
									if(attr>bestAtt2) {
										bestAtt2=attr;
										bestInd=validKI.size()-1;
									}
									// good enough: stop searching this tile, and all tiles if very good
									if(bestAtt2>calcMovelimits[4]) {
										k=validFields.size();
										if(bestAtt2>calcMovelimits[3])
										i=getPlaettchen().size();
									}
								}
							}
							if(bestInd>-1) {
								KIHexagon h= validKI.get(bestInd);
								// The stored move carries the score, the target field and the
								// hex's nextMove.
								Move m=new Move(h.getAttraction(pos),h.hex.getX(),h.hex.getY(),h.nextMove);
								bestBonusMoves.put(plaettchen,m);
							}
						}
						// Tiles that add no settlement move an existing one: first choose a source
						// field, then a target field.
						if(plaettchen.anzNewSettlements()==0) {
							List<Hexagon> validFields=plaettchen.getValidFields(game, this);
							List<KIHexagon> validKI=new ArrayList<KIHexagon>();
							if(plaettchen.settlementMoveType()==0) {
								// Only sources scoring below calcMovelimits[6] can be picked; the
								// removal score is computed with the last argument true on a clone
								// where the tile was activated and the field selected.
								int bestAtt2=calcMovelimits[6];
	
								int bestInd=-1;
								// find the settlement whose removal costs the least
								for (int k = 0; k < validFields.size(); k++) {
	
									Hexagon h=validFields.get(k);
									GameClone gameClone=cloneGame(comp, game,freeHexes, this);
	
								        KingdomBuilderGame game2=gameClone.game;
								        Plaettchen plaettchen2=game2.getPlayerAt(getPos()).getPlaettchenInstance(plaettchen);
								        game2.activatePlaettchen(game2.getPlayerAt(getPos()),plaettchen2);
								        game2.selectField(game2.getPlayerAt(getPos()), h.getX(), h.getY());
								        gameClone.calcFreeHexes(this);
								        gameClone.calcSiedlungsgebiete(this);
									int attr=gameClone.getKIHex(h).calcAttractionAt(this, game2.getPlayerAt(getPos()),gameClone.freeHexes,gameClone.gebiete,true);
									if(attr<bestAtt2) {
										bestAtt2=attr;
										bestInd=k;
									}
									game2.stop();
								}
								// Normal and easy keep only the cheapest source; hard goes on to
								// evaluate targets for every source.
								if(bestInd>-1) {
									Hexagon h= validFields.get(bestInd);
									if(kiTyp!=2) {
										validFields.clear();
										validFields.add(h);
									}
								}
							}
							for (int k = 0; k < validFields.size(); k++) {
		
								Hexagon h=validFields.get(k);
								// Each source gets a fresh clone with the tile activated and the
								// source selected, so the listed targets reflect the settlement
								// being lifted.
								GameClone gameClone=cloneGame(comp, game,freeHexes, this);
	
								        KingdomBuilderGame game2=gameClone.game;
								        Plaettchen plaettchen2=game2.getPlayerAt(getPos()).getPlaettchenInstance(plaettchen);
								        game2.activatePlaettchen(game2.getPlayerAt(getPos()),plaettchen2);
								        game2.selectField(game2.getPlayerAt(getPos()), h.getX(), h.getY());
								        gameClone.calcFreeHexes(this);
								        gameClone.calcSiedlungsgebiete(this);
								        
								List<Hexagon> validFields2=plaettchen2.getValidFields(game2, game2.getPlayerAt(getPos()));
								
								IntVector seenHexes=new IntVector();
								
								// Score of the source field with its settlement removed; it is
								// subtracted from the best target below.
								int attr=gameClone.getKIHex(h).calcAttractionAt(this, game2.getPlayerAt(getPos()),	gameClone.freeHexes,gameClone.gebiete,true);
								int bestSubAtt=10;
								int[] bestXY=new int[2];
								bestXY[0]=-1;
								bestXY[1]=-1;
								for (int i2 = 0; i2 < validFields2.size(); i2++) {
									Hexagon h2=validFields2.get(i2);
									KIHexagon kiHx2=gameClone.getKIHex(h2);
									// Targets are deduplicated by coordinate so each one is scored
									// once per source.
									if(!seenHexes.contains(kiHx2.getCor())) {
									
									kiHx2.calcAttractionAt(this, game2.getPlayerAt(getPos()),	gameClone.freeHexes,gameClone.gebiete,false);					
									
									seenHexes.addElement(kiHx2.getCor());
									
									if(bestSubAtt<kiHx2.getAttraction(getPos())) {
										bestSubAtt=kiHx2.getAttraction(getPos());
										bestXY[0]=h2.getX();
										bestXY[1]=h2.getY();
									}
									
								} 
							}
							if(bestXY[0]>-1&&bestXY[1]>-1) {
								// The net value is the best target score minus the source score,
								// stored on the clone's hex with the target as nextMove. Example:
								// a target of 9000000 from a source of 2000000 nets 7000000.
								gameClone.getKIHex(h).setAttractionAt(bestSubAtt-attr,getPos());
								gameClone.getKIHex(h).setNextMove(bestXY);
								validKI.add(gameClone.getKIHex(h));
								// Early exit as in the adding case: the net value above
								// calcMovelimits[4] ends this tile's sources, and the gross target
								// above calcMovelimits[3] ends all tiles.
								if((bestSubAtt-attr)>calcMovelimits[4]) {
									k=validFields.size();
									if(bestSubAtt>calcMovelimits[3])
									i=getPlaettchen().size();
								}
							}
							gameClone.game.stop();
						}
						// The highest net move is kept only if it exceeds calcMovelimits[5], which
						// means strictly positive on hard.
						java.util.Collections.sort(validKI);
						if(validKI.size()>0) {
							KIHexagon h=validKI.get(validKI.size()-1);
							Move m=new Move(h.getAttraction(pos),h.hex.getX(),h.hex.getY(),h.nextMove);
							if(h.getAttraction(pos)> calcMovelimits[5]) bestBonusMoves.put(plaettchen,m);
						validKI.clear();
						}
						validFields.clear();
					}
					}
					System.err.println("-}");
				}
				}
			}
		}
		
	}
	/**
	 * Scores connected land areas at setup and fills startBonus. Areas are labelled by depth-first
	 * search on one layer, plus a second layer joined across water when a type-5 tile is in the
	 * game. Each area then gets 300 for meeting a card's threshold and 200 for leading in a
	 * feature. When the water-joined layer beats a land-only maximum, tile weight 5 and fields in
	 * areas next to type-12 fields are raised.
	 */
	public void calcTopologicInfluence() {
		int anz=1;
		for (int i = 0; i < game.getPlaettchen().size(); i++) {
			if(game.getPlaettchen().elementAt(i).getType()==5) {
				anz=2;
			}
		}
 		int b[][][]=ObjArr.get3Int(anz,TerrainFactory.FIELDROWS, TerrainFactory.FIELDCOLS);
		int[] areas=new int[2];
		Hexagon[][] field;
		Vector<Hexagon> nextIterative=new Vector<Hexagon>();
		field=game.getField();
		// -2 marks a field not yet labelled; labelled fields get area ids 0, 1, 2 and so on.
		for (int layer = 0; layer < anz; layer++) {
			for (int y = 0; y < field.length; y++) {
				for (int x = 0; x < field[y].length; x++) {
					b[layer][y][x]=-2;
				}
			}
		}
		// label connected areas; the second layer also connects across water
		for (int i = 0; i < anz; i++) {
			// Every unlabelled terrain field (or water in layer 1) starts a new search, so area
			// ids are consecutive and areas[i] holds their count.
			int area=0;
			for (int k = 0; k < field.length; k++) {
				for (int k2 = 0; k2 < field[k].length; k2++) {
					if(b[i][k][k2]==-2&&(field[k][k2].isGelaende()||i==1&&field[k][k2].isType(6))){
						nextIterative.add(field[k][k2]);
						field[k][k2].dfsIterativ(nextIterative, b[i],area,i==1);
						area++;
					}
				}
			}
			areas[i]=area;;
		    
		}
		int[][] values=ObjArr.get2Int(2, areas[0]+0);
		
		int[] magicBonus=new int[9];
		int magicTileBonus=0;
		IntVector ids=new IntVector();
		
		for (int round = 0; round < anz; round++) {
			// index areas[round] holds the maximum over all areas
			int[] maxType6=new int[areas[round]+1];
			// These counters are sized one larger than the area count, with the last slot holding
			// the maximum over all areas.
			int[] maxOrt=new int[areas[round]+1];
			int[] maxType5=new int[areas[round]+1];
			int[] maxType7=new int[areas[round]+1];
			int[] maxType8=new int[areas[round]+1];
			int[] maxXAtY=new int[areas[round]+1];
			int[] areaSize=new int[areas[round]+1];
			int[][] maxCompas=ObjArr.get2Int(areas[round]+1,4);
			// Records which of the 20 rows each area touches, used for the row-count card.
			boolean[][] areaRows=ObjArr.get2Bool(areas[round], 20);
		    for (int k = 0; k < field.length; k++) {
		        	// Per-row field count per area; its largest value across rows goes into
		        	// maxXAtY.
		        	int[] areaTemp=new int[areas[round]];
		    		for (int k2 = 0; k2 < field[k].length; k2++) {
		    			if(b[round][k][k2]>-1) {
		    				areaTemp[b[round][k][k2]]++;
		    				areaSize[b[round][k][k2]]++;
		    				maxCompas[b[round][k][k2]][field[k][k2].quadrant]++;
		    				areaRows[b[round][k][k2]][k]=true;
		    			}
		    			
		            	// Reset for each field so that one special field adjacent to an area
		            	// counts once for it. Example: a type-5 field with three neighbours in
		            	// area 2 adds 1 to maxType5[2], not 3.
		            	boolean[] markedOrt=new boolean[areas[round]];
		    			boolean[] marked5=new boolean[areas[round]];
		    			for (int i = 0; i < 6; i++) {
		    				Hexagon h=field[k][k2].getNeighborAt(i);
		    				if(h!=null) {
		    					if(b[round][h.y][h.x]>-1) {
		    						if(!marked5[b[round][h.y][h.x]]&&field[k][k2].isType(5)) {
		    							maxType5[b[round][h.y][h.x]]++;
		    							maxOrt[b[round][h.y][h.x]]++;
		    							marked5[b[round][h.y][h.x]]=true;
		    							markedOrt[b[round][h.y][h.x]]=true;
		    						}
		    						if(!markedOrt[b[round][h.y][h.x]]&&field[k][k2].isOrtsfeld()) {
		    							maxOrt[b[round][h.y][h.x]]++;
		    							markedOrt[b[round][h.y][h.x]]=true;
		    						}
		    						
		    					}
		    					// For a labelled field, each neighbour of type 5 or an Ortsfeld
		    					// adds to maxType8, and water or type 7 neighbours add to their
		    					// counters; these count per neighbour pair, so one special field
		    					// can count several times.
		    					if(b[round][k][k2]>-1) {
		    						// Layer-0 areas touching a type-12 field are remembered in ids
		    						// for the bonus in startBonus.
		    						if(round==0&&h.isType(12)&&!ids.contains(b[round][k][k2])) {
		    							ids.addElement(b[round][k][k2]);
		    						}
		    						
			    					if(h.isType(5)){
			    						maxType8[b[round][k][k2]]++;
			    					} else if(h.isOrtsfeld()){
			    						maxType8[b[round][k][k2]]++;
			    					} else if(h.getType()==6) {
			    						maxType6[b[round][k][k2]]++;
			    					} else if(h.getType()==7) {
			    						maxType7[b[round][k][k2]]++;
			    					}
		    					}
		    				}
		    			}
		    		}
		    		for (int i = 0; i < areas[round]; i++) {
		    			if(areaTemp[i]>maxXAtY[i]) {
		    				maxXAtY[i]=areaTemp[i];
		    			}
		    		}
		    }
		    
		    int[] compas2=new int[areas[round]];
		    int maxRowCount=0;
		    int bestCompas=0;
		    int bestCompasArea=-1;
		    for (int i = 0; i < areas[round]; i++) {
		    	// More than two adjacent type-5 fields give the area a base of 300.
		    	if(maxType5[i]>2) {
		    		values[round][i]=300;
		    		if(maxType5[i]>maxType5[areas[round]]) {
		    			maxType5[areas[round]]=maxType5[i];
		    		}
		    	}
		    	// Each card type present sets a threshold bonus and updates the maximum for its
		    	// feature; the maxima, and so the later +200, exist only for cards in play.
		    	for (int i2 = 0; i2 < game.getKingdomBuilderKarten().length; i2++) {
			    	if(game.getKingdomBuilderKarten()[i2].getType()==0) {
			    		if(maxType6[i]>=20){
			    			values[round][i]+=300;
			    		}
			    		if(maxType6[areas[round]]<maxType6[i]) {
			    			maxType6[areas[round]]=maxType6[i];
			    		}
			    	}
			    	if(game.getKingdomBuilderKarten()[i2].getType()==5) {
			    		if(maxType7[i]>=20){
			    			values[round][i]+=300;
			    		}
			    		if(maxType7[areas[round]]<maxType7[i]) {
			    			maxType7[areas[round]]=maxType7[i];
			    		}
			    	}
			    	if(game.getKingdomBuilderKarten()[i2].getType()==6) {
			    		if(maxType8[i]>=20){
			    			values[round][i]+=300;
			    		}
			    		if(maxType8[areas[round]]<maxType8[i]) {
			    			maxType8[areas[round]]=maxType8[i];
			    		}
			    	}
			    	if(game.getKingdomBuilderKarten()[i2].getType()==1) {
			    		if(maxOrt[i]>=4){
			    			values[round][i]+=300;
			    		}
			    		if(maxOrt[areas[round]]<maxOrt[i]) {
			    			maxOrt[areas[round]]=maxOrt[i];
			    		}
			    	}
			    	if(game.getKingdomBuilderKarten()[i2].getType()==4) {
			    		if(areaSize[i]>=40){
			    			values[round][i]+=300;
			    		}
			    		if(areaSize[areas[round]]<areaSize[i]) {
			    			areaSize[areas[round]]=areaSize[i];
			    		}
			    	}
			    	if(game.getKingdomBuilderKarten()[i2].getType()==7) {
			    		if(maxXAtY[i]>=10){
			    			values[round][i]+=300;
			    		}
			    		if(maxXAtY[areas[round]]<maxXAtY[i]) {
			    			maxXAtY[areas[round]]=maxXAtY[i];
			    		}
			    	}
			    	if(game.getKingdomBuilderKarten()[i2].getType()==2) {
			    		int sum=0;
			    		for (int i3 = 0; i3 < areaRows[i].length; i3++) {
			    			if(areaRows[i][i3]) {
			    				sum++;
			    			}
						}
			    		
			    		if(sum>=12){
			    			values[round][i]+=300;
			    		}
			    		if(maxRowCount<sum) {
			    			maxRowCount=sum;
			    		}
			    	}
			    	// Compass cards: each quadrant used adds 200 after the first, so an area in 3
			    	// quadrants gets +400; with fewer than 4 quadrants the minimum is treated as
			    	// 0.
			    	if(game.getKingdomBuilderKarten()[i2].getType()==8||game.getKingdomBuilderKarten()[i2].getType()==9) {
			    		int min=1000;
			    		int sum=0;
			    		int diff=0;
			    		for (int i3 = 0; i3 < 4; i3++) {
							if(maxCompas[i][i3]>0) {
								sum++;
								diff+=maxCompas[i][i3];
								if(min>maxCompas[i][i3]) {
									min=maxCompas[i][i3];
								}
							}
						}
			    		if(sum<4) {
			    			min=0;
			    		}
			    		values[round][i]+=sum*200-200;
			    		// packed: quadrants used, smallest quadrant count, total count
			    		compas2[i]=(sum<<20)|(min<<10)|(diff);
			    		// Comparing packed values ranks areas by quadrants used, then by the
			    		// smallest quadrant count, then by the total.
			    		if(bestCompas<compas2[i]) {
			    			bestCompasArea=i;
			    			bestCompas=compas2[i];
			    		}
			    	} 
			    }
		    }
		    // Every area that equals a nonzero maximum for a feature gets +200, so ties all
		    // receive it.
		    for (int i = 0; i < areas[round]; i++) {
		    	if(maxType6[areas[round]]>0&&maxType6[areas[round]]==maxType6[i]) {
	    			values[round][i]+=200;
	    		}
		    	if(maxType7[areas[round]]>0&&maxType7[areas[round]]==maxType7[i]) {
	    			values[round][i]+=200;
	    		}
		    	if(maxType8[areas[round]]>0&&maxType8[areas[round]]==maxType8[i]) {
	    			values[round][i]+=200;
	    		}
		    	if(maxOrt[areas[round]]>0&&maxOrt[areas[round]]==maxOrt[i]) {
	    			values[round][i]+=200;
	    		}
		    	if(areaSize[areas[round]]>0&&areaSize[areas[round]]==areaSize[i]) {
	    			values[round][i]+=200;
	    		}
		    	if(maxXAtY[areas[round]]>0&&maxXAtY[areas[round]]==maxXAtY[i]) {
	    			values[round][i]+=200;
	    		}
		    	
		    	int sum=0;
	    		for (int i3 = 0; i3 < areaRows[i].length; i3++) {
	    			if(areaRows[i][i3]) {
	    				sum++;
	    			}
				}
	    		
	    		if(maxRowCount>0&&maxRowCount==sum) {
	    			values[round][i]+=200;
	    		}
		    	if(bestCompasArea>-1&&bestCompasArea==i) {
					values[round][i]+=200;
					// Any area touching all four quadrants exceeds 4<<20, because its minimum is
					// at least 1, and earns another 200.
					if(compas2[i]>(4<<20)) {
						values[round][i]+=200;	
					}
				}
			}
			// Round 1 runs after round 0 has filled magicBonus, and each of the nine stored
			// figures beaten by the water-joined layer adds one to magicTileBonus.
			if (round== 1) {
				if(magicBonus[0]>0&&magicBonus[0]<maxType6[areas[round]]) {
					magicTileBonus+=1;
				}
				if(magicBonus[1]>0&&magicBonus[1]<maxType7[areas[round]]) {
					magicTileBonus+=1;
				}
				if(magicBonus[2]>0&&magicBonus[2]<maxType8[areas[round]]) {
					magicTileBonus+=1;
				}
				if(magicBonus[3]>0&&magicBonus[3]<maxOrt[areas[round]]) {
					magicTileBonus+=1;
				}
				if(magicBonus[4]>0&&magicBonus[4]<areaSize[areas[round]]) {
					magicTileBonus+=1;
				}
				if(magicBonus[5]>0&&magicBonus[5]<maxXAtY[areas[round]]) {
					magicTileBonus+=1;
				}
				if(magicBonus[6]>0&&magicBonus[6]<maxRowCount) {
					magicTileBonus+=1;
				}
				if(magicBonus[7]>0&&magicBonus[7]<bestCompasArea) {
					magicTileBonus+=1;
				}
				if(magicBonus[8]>0&&magicBonus[8]<maxType5[areas[round]]) {
					magicTileBonus+=1;
				}
			} else {
				magicBonus[0]=maxType6[areas[round]];
				magicBonus[1]=maxType7[areas[round]];
				magicBonus[2]=maxType8[areas[round]];
				magicBonus[3]=maxOrt[areas[round]];
				magicBonus[4]=areaSize[areas[round]];
				magicBonus[5]=maxXAtY[areas[round]];
				magicBonus[6]=maxRowCount;
				magicBonus[7]=bestCompasArea;
				magicBonus[8]=maxType5[areas[round]];
			}
		}
		// Each beaten figure adds 150 to tile weight 5.
		if(magicTileBonus>0) {
			plaettchenBaseValues[5]+=(magicTileBonus*150);
		}
	    // Each labelled field takes its layer-0 area value, plus 100 per magicTileBonus when its
	    // area touches a type-12 field.
	    for (int k = 0; k < field.length; k++) {
    		for (int k2 = 0; k2 < field[k].length; k2++) {
    			if(b[0][k][k2]>-1) {
    				startBonus[k][k2]=values[0][b[0][k][k2]];
					if(ids.contains(b[0][k][k2])) {
						startBonus[k][k2]+=magicTileBonus*100;
					}
				}
    		}
    	}
		
	}
	public GameClone cloneGame(KingdomBuilderGame game,KIPlayer pl) {
		return new GameClone(game, pl);
	}
	public GameClone cloneGame(Vector<Object> v,KingdomBuilderGame game,int[] freehex,KIPlayer owner) {
		return new GameClone(v,game,freehex, owner);
	}
	/**
	 * For terrain types 0 to 4, counts the distinct empty fields of that type adjacent to any
	 * placed settlement of p. The counted grid stops a field shared by two settlements from being
	 * counted twice.
	 */
	public int[] counttFieldsForGelaendeKarten(KingdomBuilderGame game, Player p) {
		int[] freeHexes2=new int[5];
		List<Hexagon> countedFields=new ArrayList<Hexagon>();
		boolean[][] counted=ObjArr.get2Bool(TerrainFactory.FIELDROWS, TerrainFactory.FIELDCOLS);
	
		for (int i = 0; i < freeHexes2.length; i++) {
			countedFields.clear();
			for (int i2 = 0; i2 < counted.length; i2++) {
				for (int i3 = 0; i3 < counted[i2].length; i3++) {
					counted[i2][i3]=false;
				}
			}
			
			Iterator<Figur> it= p.siedlungen.iterator();
			
			while(it.hasNext()) {
				Figur siedlung2=it.next();
				Hexagon hex=siedlung2.getHexagon();
				if(hex != null) {
					for (int i2 = 0; i2 < 6; i2++) {
						Hexagon h=hex.getNeighborAt(i2);
						if(h!=null&&!counted[h.getY()][h.getX()]&&h.isType(i)&&h.isEmpty()) {
							countedFields.add(h);
							counted[h.getY()][h.getX()]=true;
							freeHexes2[i]++;
						} 
					}
				}
			}
			// -1: no adjacent field, but free fields of this type exist elsewhere
			if(freeHexes2[i]==0) {
				// The value stays 0 only when no empty field of the type exists anywhere on the
				// board.
				Hexagon[][] field=game.getField();
				for (int i2 = 0; i2 < field.length; i2++) {
					for (int i3 = 0; i3 < field[i2].length; i3++) {
						if(field[i2][i3].isType(i)&&field[i2][i3].isEmpty()) {
							freeHexes2[i]=-1;
							// Setting i2 past the end together with break leaves both loops at the
							// first match.
							i2=field.length;
							break;
						}
					}
				}
			}
		}
		return freeHexes2;
	}
	/**
	 * Carries out one step of the plan and returns the run feedback: 2 after most actions, 1 after
	 * a fallback placement when no tile won, and 3 after completing a pending tile move.
	 */
	public int doMove() {
		int feedBack=3;
		if(game.isPhase(3)) {
			setSettlement();
			feedBack=2;
		} else {
			// Second half of a settlement-moving tile: selects the target field that useBonusMove
			// stored.
			if(bestMove!=null&&plaettchenSubMove>0) {
				game.selectField(this, bestMove.getSecond()[0], bestMove.getSecond()[1]);
				plaettchenSubMove=0;
				bestMove=null;
			} else {
				int bestValue=getBaseMoveValue(); 
				int[] itemValues=new int[getPlaettchen().size()];
				
				boolean endForced=forceEnd();
				boolean settlingTileMove=false;
				for (int i = 0; i < getPlaettchen().size(); i++) {
					Plaettchen plaettchen=getPlaettchen().get(i);
					itemValues[i]=-100000;
					// Tiles adding two or more settlements are never chosen here; a tile without a
					// stored move keeps -100000.
					if(!plaettchen.used&&plaettchen.anzNewSettlements()<2) {
						Move move=bestBonusMoves.get(plaettchen);
						if(move!=null) {
							itemValues[i]=move.getValue();
							if(plaettchen.anzNewSettlements()>0) settlingTileMove=true;
							
						}
					}
				}
				// Forcing the end applies only when some settlement-adding tile has a move.
				if(settlingTileMove==false) {
					endForced=false;
				}
				int bestItem=-1;
				// After the mandatory placement, passing is worth 0, or -100000 when the end is
				// forced so that any stored tile move beats it.
				if(pflichtzugDone()) {
					bestValue=0;
					if(endForced) {
						bestValue=-100000;
					} 
				} 
				for (int i = 0; i < getPlaettchen().size(); i++) {
					if(itemValues[i]>bestValue) {
						bestValue=itemValues[i];
						bestItem=i;
					}
				}
				// A tile wins only when its value exceeds the placement or pass value. Example:
				// mandatory placement pending with bestCorAtt 5000000 and a tile move worth
				// 7000000 means the tile is used first.
				if(bestItem>-1) {
					if(bestValue<=0&&!endForced) {
						if(pflichtzugDone()) {
							game.weiter(game.getPlayerAt(pos));
							feedBack=2;
						} else {
							setSettlement();
							feedBack=2;
						}
					} else {
							
							useBonusMove(getPlaettchen().get(bestItem));
							
						feedBack=2;
						
							
						}
				} else {
					if(pflichtzugDone()) {
						game.weiter(game.getPlayerAt(pos));
						feedBack=2;
					} else {
						setSettlement();
						feedBack=1;
					}
				}
				
			}
		}
		return feedBack;
	}
	
	
	public void errOut(Object object) {
		
			errOut(object + "");
			
	}
	
	public void errOut(String object) {
		
			System.err.println(object);
			
	}
	/**
	 * Estimates remaining rounds as the smallest ceiling of free settlements divided by
	 * settlements per turn over all players, and sets pointsRatio from the difficulty's table.
	 * Example: ratios 2.5 and 1.2 give 3 and 2, so the estimate is 2.
	 */
	protected int estimateRestRounds(KingdomBuilderGame game) {
		int min=1000;
		double ratios[]=new double[game.anzMitspieler];
		for (int i = 0; i < game.anzMitspieler; i++) {
			ratios[i]=(double)game.player[i].countFreeSiedlung()/(double)game.player[i].getSettlementMaxSet();
			
		}
		int minP=-1;
		int nextP=-1;
		int c=0;
		int px=game.startSpieler;
		while(c<game.anzMitspieler) {
			if(Math.ceil(ratios[px])<min) {
				min=(int)Math.ceil(ratios[px]);
				minP=c;
			}
			if(game.currentPlayer.getPos()==px) {
				nextP=c;
			}
			c++;
			px=(px+1)%game.anzMitspieler;
		}
		// One extra round is added when the player with the fewest rounds comes before the current
		// player in turn order from startSpieler.
		if(minP<nextP) {
			min++;
		}
		
		int[][] pointsRatioTable={{100,100,100,100,100,90,90,70,70,70,70,70,70,70,70},{100,100,90,80,70,60,50,50,50,50,40,50,50,50,50,50},{100,100,100,85,75,65,55,50,45,40,40,40,40,40,40,40}};
		// The index is clamped to the table row, then to 10 on normal and 9 on hard; hard with 3
		// rounds gets a ratio of 85.
		if(min>=pointsRatioTable[kiTyp].length) {
			min=pointsRatioTable[kiTyp].length-1;
		}
		if(kiTyp>0 && min>10) {
			min=10;
		}
		if(kiTyp>(1) && min>9) {
			min=9;
		}
		pointsRatio=pointsRatioTable[kiTyp][min];
		return min;
	}
	
        
	/**
	 * True when this player leads (ties included) and either the game ends this round or the
	 * settlements it can still place reach those in hand.
	 */
	public boolean forceEnd() {
		boolean rv=game.gameEndsThisRound&&leader(pos);
		if(getUsableSettlements()>=getSiedlungenAufHand()) { 
			if(leader(pos)) rv=true;
		}
		return rv;
	}

	/**
	 * Runs on the game's thread and only queues events. Turn events are queued only when this
	 * player is current, type 6 always, and 10 or 12 stop the player.
	 */
	@Override
	public void gameEvent(KingdomBuilderGame source,int eventType,	Object[] oldData, Object[] newData) {
		switch (eventType) {
		case 0:
		case 2:
		case 3:
		case 4:
		case 5:
		case 7:
		case 8:
		case 11:
			if(source.currentPlayer.pos==pos) {
			GameEvent event=new GameEvent(source,eventType,oldData,newData);
			queue.addElement(event);
			}
			break;
		case 6:
			{
				GameEvent event=new GameEvent(source,eventType,oldData,newData);
				queue.addElement(event);
			}
			break;
		case 10:
		case 12:
			stop();
			break;
		}
		
	}

	/**
	 * Calculates and performs a move if the game is running in single thread mode
	 * @param game2
	 * @param eventType
	 * @return the result of the move, used as factor for the delay, or 1 if no move was made
	 */
	public long gameEventSingleThread(KingdomBuilderGame game2,int eventType) {
		if(eventType>-1&&eventType<4000) {
				switch (eventType) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 11:
					// Same flow as the threaded path, but on the caller's thread. After an
					// exception, one retry runs and then System.exit(-1) ends the process whatever
					// the retry did.
					if(game.currentPlayer.pos == pos && 	game.phase!=1) {
						double x=0;
						try {
							if(getSiedlungenToPlace()==0||getSiedlungenToPlace()==3||kiTyp==0) {
								if(game.phase==2||game.phase==3) {
									calcAttraction();
								}
							}
								x=
									doMove();
						} catch (Exception e) {
							e.printStackTrace();
							if(!retrying) {
								retrying=true;
								gameEventSingleThread(game, eventType);
							}
							System.exit(-1);
								 
							
						}
						return (long)x;
					}
					break;
				case 10:
				case 12:
					stop();
					break;
				}
			}
		return 1;
		
	}
	public int genericResponse() {
		return 0;
	}
	/**
	 * Scores each player: 3 points for every settlement next to each type-5 field, plus every
	 * card's calcPoints; settlements with owner position -1 are skipped.
	 */
	public int[] getActualPoints() {
		int[] points=new int[game.anzMitspieler];
		for (int i = 0; i < game.field.length; i++) {
			for (int i2 = 0; i2 < game.field[i].length; i2++) {
				if(game.field[i][i2].isType(5)) {
					Iterator<Hexagon> it1=game.field[i][i2].getNeighbors().iterator();
					while(it1.hasNext()) {
						Hexagon hex=it1.next();
						Figur fig=hex.getFigur();
						if(fig!=null) {
							if(fig.getOwner().getPos()>-1) {
								points[(fig.getOwner().getPos())]+=3;
							}
						}
							
					}
				}
			}
			
		}
		for (int c2 = 0; c2 < game.anzMitspieler; c2++) {
			for (Card card : game.kingdomBuilderKarten) {
					points[c2]+=card.calcPoints(game,game.player[c2]);
				}
		}
		return points;
	}
	/**
	 * The value of placing now is bestCorAtt while the mandatory placement is pending (on easy, or
	 * with settlements left to place); otherwise 0.
	 */
	public int getBaseMoveValue() {
		int feedBack=0;
		if(!pflichtzugDone()) {
			if(kiTyp==0) {
				feedBack=bestCorAtt;
			} else if(getSiedlungenToPlace()>0){
				feedBack=bestCorAtt;
			}
		}
		return feedBack;
	}
	/**
	 * Arguments are x,y but the grid is indexed [y][x].
	 */
	KIHexagon getKIHex(int x,int y) {
		return fieldKI[y][x];
	}
	KIHexagon getKIHex(Hexagon hex) {
		return getKIHex(hex.getX(),hex.getY());
	}
	
	public String getSimpleName() {
		return "KBKI";
	}
	
	public long getSleepTime() {
		return sleepTime;
	}
	/**
	 * Settlements this turn can still place: 3 for a pending mandatory placement plus the
	 * settlements of every unused tile. Example: pending placement and one unused one-settlement
	 * tile give 4.
	 */
	public int getUsableSettlements() {
		int backValue=0;
	
		if(!pflichtzugDone()) backValue+=3;
		for (int i = 0; i < getPlaettchen().size(); i++) {
			Plaettchen element = getPlaettchen().get(i);
			if(!element.used) backValue+=element.anzNewSettlements();
		}
		return backValue;
	}
	

	/**
	 * Rebuilds the score grid after the base reset so that cells wrap the current field objects.
	 */
	@Override
	public void init() {
		super.init();
		fieldKI=(KIHexagon[][])Array.newInstance(KIHexagon.class, new int[]{20,20});

		for (int y = 0; y < game.field.length; y++) {
			for (int x = 0; x < game.field[y].length; x++) {
				fieldKI[y][x]=new KIHexagon(game.field[y][x],this);
			}	
		}
	}
	/**
	 * Sets search limits, tile and card weights and free-field bonuses by the field kiTyp (the
	 * argument is not read). Any value other than 1 or 2 gets the easy settings.
	 */
	public void initStrategyValues(int strategy) {
		burgBaseValue=300000;
		test=false;
		if(kiTyp==2) {
			pointsRatio=40;
			calcMovelimits[0]=4500000;
			calcMovelimits[1]=2500000;
			calcMovelimits[2]=6500000;
			calcMovelimits[3]=59990000;
			calcMovelimits[4]=39990000;
			calcMovelimits[5]=0;
			calcMovelimits[6]=400000000;
			timelimit=10000;
			hexTimelimit=3000;
			goodtimelimit=5000;
		} else if(kiTyp==1) {
			pointsRatio=50;
			calcMovelimits[0]=6500000;
			calcMovelimits[1]=7500000;
			calcMovelimits[2]=9500000;
			calcMovelimits[3]=49990000;
			calcMovelimits[4]=39990000;
			calcMovelimits[5]=2000000;
			calcMovelimits[6]=80000000;
			timelimit=6000;
			hexTimelimit=2000;
			goodtimelimit=3000;
		} else {
			pointsRatio=80;
			calcMovelimits[0]=6500000;
			calcMovelimits[1]=9500000;
			calcMovelimits[2]=12500000;
			calcMovelimits[3]=39990000;
			calcMovelimits[4]=29990000;
			calcMovelimits[5]=10000000;
			calcMovelimits[6]=20000000;
			timelimit=4000;
			hexTimelimit=1500;
			goodtimelimit=2000;
		}
		if(kiTyp<=1) {
			plaettchenBaseValues[1]=200;
			plaettchenBaseValues[2]=300;
			plaettchenBaseValues[8]=300;
			plaettchenBaseValues[3]=200;
			plaettchenBaseValues[4]=200;
			plaettchenBaseValues[6]=600;
			plaettchenBaseValues[5]=300;
			plaettchenBaseValues[7]=200;
		}
		if(kiTyp==2) {
			plaettchenBaseValues[1]=200;
			plaettchenBaseValues[2]=400;
			plaettchenBaseValues[8]=400;
			plaettchenBaseValues[3]=300;
			plaettchenBaseValues[4]=200;
			plaettchenBaseValues[6]=600;
			plaettchenBaseValues[5]=300;
			plaettchenBaseValues[7]=200;
		}
		// Cards in play raise tile weights; type 2 raises both 4 and 3.
		if(kiTyp>=1) {
			for (int i = 0; i < game.kingdomBuilderKarten.length; i++) {
				Card k0 = game.kingdomBuilderKarten[i];
				if(k0.type==2) {
					plaettchenBaseValues[4]+=500;
				}
				if(k0.type==7) {
					plaettchenBaseValues[3]+=600;         
				}
				if(k0.type==2) {
					plaettchenBaseValues[3]+=600;         
				}
				if(k0.type==3) {
					plaettchenBaseValues[5]+=600;
				}
				if(k0.type==0) {
					plaettchenBaseValues[5]+=400;
				}
				if(k0.type==7) {
					plaettchenBaseValues[5]+=300;
				}
				if(k0.type==9) {
					plaettchenBaseValues[5]+=300;
				}
				if(k0.type==1) {
					plaettchenBaseValues[5]+=500;
				}
				if(k0.type==8) {
					plaettchenBaseValues[5]+=400;
				}
				if(k0.type==3) {
					plaettchenBaseValues[6]+=800;
				}
				if(k0.type==9) {
					plaettchenBaseValues[6]+=500;
				}
				if(k0.type==1) {
					plaettchenBaseValues[6]+=400;
				}
				if(k0.type==4) {
					plaettchenBaseValues[7]+=200;
				}
				if(k0.type==8) {
					plaettchenBaseValues[7]+=200;
				}
				if(k0.type==9) {
					plaettchenBaseValues[7]+=200;
				}
				if(k0.type==3) {
					plaettchenBaseValues[7]+=400;
				}
				if(plaettchenBaseValues[7]>=700) plaettchenBaseValues[7]=700;
				if(k0.type==4||k0.type==8||k0.type==9) {
					plaettchenBaseValues[1]+=400;
					plaettchenBaseValues[2]+=100;
					plaettchenBaseValues[8]+=100;
					plaettchenBaseValues[4]+=100;
					plaettchenBaseValues[3]+=200;
				}
			}
		}
		// This cap makes 500 the effective maximum for tile weight 7, below the 700 cap inside the
		// loop. Example: hard with a type-3 card reaches 600 and ends at 500.
		if(plaettchenBaseValues[7]>=500) plaettchenBaseValues[7]=500;
	if(kiTyp==2) {
		for (int i = 0; i < game.kingdomBuilderKarten.length; i++) {
			Card k0 = game.kingdomBuilderKarten[i];
			if(k0.type==4||k0.type==8||k0.type==9) {
				plaettchenBaseValues[3]+=100;
				plaettchenBaseValues[2]+=100;
				plaettchenBaseValues[8]+=100;         
				plaettchenBaseValues[4]+=100;         
			}
		}
		
	}
	
	
		// targetCardBaseValues is inherited, indexed by card type 0 to 9.
		targetCardBaseValues[0]=1000;
                targetCardBaseValues[1]=4000;
                targetCardBaseValues[2]=1000;
                targetCardBaseValues[3]=1000;
                targetCardBaseValues[4]=500;
                targetCardBaseValues[5]=1000;
		targetCardBaseValues[6]=1000;
                targetCardBaseValues[7]=2000;
                targetCardBaseValues[8]=1000;
                targetCardBaseValues[9]=3000;
		if(kiTyp==2) {
			freeHexBonus[0]=-1500000;
			freeHexBonus[1]=-500000;
			freeHexBonus[2]=0;
			freeHexBonus[3]=500000;

		} else if(kiTyp==1) {
			freeHexBonus[0]=-1250000;
			freeHexBonus[1]=-250000;
			freeHexBonus[2]=0;
			freeHexBonus[3]=500000;
		} else {
			freeHexBonus[0]=0;
			freeHexBonus[1]=0;
			freeHexBonus[2]=0;
			freeHexBonus[3]=0;
		}
		// Runs last because it adds to plaettchenBaseValues[5], which is set above.
		if(kiTyp==2) {
			calcTopologicInfluence();
		}
	}

	@Override
	public void initTurn() {
		errors=0;
		super.initTurn();
	}
	@Override
	public boolean isKI() {
		return true;
	}
	/**
	 * Compares against the maximum over all players including this one, so a tie counts as
	 * leading. Example: points 40, 40, 35 make seat 0 and seat 1 leaders.
	 */
	public boolean leader(int pos) {
		int others=0;
		int[] points=getActualPoints();
		for (int i1 = 0; i1 < game.anzMitspieler; i1++) {
			if(others<points[i1]) {
				others=points[i1];
			}
		}
		return points[pos]>=others;
	}
	/**
	 * True when a card of type 1 or 9 is in play.
	 */
	public boolean needsBFS() {
		boolean rv=true;
		for (int i = 0; i < game.kingdomBuilderKarten.length; i++) {
                    if(game.kingdomBuilderKarten[i].type==1||game.kingdomBuilderKarten[i].type==9) {
                        return rv;
                    }
		}
		rv=false;
		return rv;
	}
	/**
	 * True when a card of type 1, 3 or 4 is in play.
	 */
	public boolean needsGebiete() {
		boolean rv=true;
		for (int i = 0; i < game.kingdomBuilderKarten.length; i++) {
                    if(game.kingdomBuilderKarten[i].type==1||game.kingdomBuilderKarten[i].type==3||game.kingdomBuilderKarten[i].type==4) {
                        return rv;
                    }
		}
		rv=false;
		return rv;
	}
	
	public boolean needsResponse() {
		return (pos==game.currentPlayer.pos);
	}

	/**
	 * Unknown strings leave kiTyp unchanged; strategy values are not reloaded here.
	 */
	public void readConfig(String config) {
		if(config.equals("Hard")) {
			kiTyp=2;
		}
		if(config.equals("Normal")) {
			kiTyp=1;
		}
		if(config.equals("Easy")) {
			kiTyp=0;
		}
	}

	/**
	 * Only this player's slot is cleared; a seat of -1 skips the reset.
	 */
	public void resetAttraction() {
		if(pos>-1) {
			for (int i = 0; i < fieldKI.length; i++) {
				for (int i2 = 0; i2 < fieldKI[i].length; i2++) {
					fieldKI[i][i2].setAttractionAt(0,pos);
				}
				
			}		
		}
	}
	/**
	 * Worker loop: takes the oldest event and, when it is this player's turn in this game outside
	 * phase 1, drops the rest of the queue and plays. The sleep is sleepTime times the feedback
	 * minus the time spent, with a floor of 100 ms. Example: 500 times 2 minus 300 ms of work
	 * gives 700.
	 */
	public void run() {
		 try {
				GameEvent event = null;
				long idleheart = 0;
				while(!quit) {

					try {
	long sleep = 100;
	long	waitUntil=System.currentTimeMillis();
	if(queue!=null) {
		if(queue.size()>0) {
			event=queue.elementAt(0);
			queue.removeElementAt(0);
			// Reference equality ignores events coming from cloned games.
			if(game.currentPlayer.pos==pos&&event.src==game&& 	game.phase!=1) {
					queue.removeAllElements();
					
						errOut("Got Event:"+event.eventType+" start to calulate at:"+waitUntil);
						sleep=getSleepTime()*gameEvent(event);
						errOut(" -> stopped to calulate at:"+System.currentTimeMillis()+" Took: "+(System.currentTimeMillis()-waitUntil));
					sleep=sleep-(System.currentTimeMillis()-waitUntil);
			} else {
				// Events not acted on are discarded after a 10 ms pause.
				sleep=10;
			}
			idleheart=0;
		} else {
			if(idleheart==0) {
				idleheart=System.currentTimeMillis();
			}
			// no event for some time: trigger a move ourselves
			if(System.currentTimeMillis()-idleheart>5000&&needsResponse()) {
				// idleheart is not reset here, so this repeats on each idle pass until the queued
				// event is taken.
				triggerResponse();
			} else {
				Thread.sleep(100);
			}
		}
	}
	
					if(sleep<=0) {
						sleep=100;
					}
					Thread.sleep(sleep);
					} catch (Exception e) {	
					errOut("In KIPlayer.run()");
					e.printStackTrace();
					// After an error the event is queued again as a copy so the move is retried.
					queue.add(new GameEvent(event));
				}}
					
	
			
		} catch (Throwable t) { 
			errOut("In KIPlayer.run()");
			t.printStackTrace();
		}
		
		done=true;
		thread=null;
	}
	
	
	
	/**
	 * Places the next planned settlement: on easy always bestCor[0], recomputing if valid is
	 * empty; otherwise the step given by 3 minus the settlements left (3 gives step 0, 1 gives
	 * step 2). An unused step ends the turn.
	 */
	public void setSettlement() {
		if(kiTyp==0) {
			KIHexagon nexMove=null;
			if(valid.size()==0) calcAttraction();
			nexMove= getKIHex(bestCor[0][0], bestCor[0][1]);
			if(!game.selectField(this,nexMove.getHex().getX(),nexMove.getHex().getY())) {
				errors++;
			}
		} else if(getSiedlungenToPlace()>0){
			if(bestCor[3-getSiedlungenToPlace()][0]>-1&&bestCor[3-getSiedlungenToPlace()][1]>-1) {
				KIHexagon nexMove= getKIHex(bestCor[3-getSiedlungenToPlace()][0], bestCor[3-getSiedlungenToPlace()][1]);
				if(!game.selectField(this,nexMove.getHex().getX(),nexMove.getHex().getY())) {
					errors++;
				}
			} else {
				siedlungenToPlace=0;
				game.weiter(this);
			}
		}
		// Three failed selections end the turn so the player cannot stall.
		if(errors==3) {
			errors=0;
			siedlungenToPlace=0;
			game.weiter(this);
		}
	}

	public void setSleepTime(long sleepTime) {
		this.sleepTime = sleepTime;
	}
	
	public void sleep(long i) {
		try {
			Thread.sleep(i);
		} catch (InterruptedException e) {
			e.printStackTrace();
			errOut("In KIPlayer.sleep()");
		}
	}

	/**
	 * Clears quit either way, but creates a worker only in multi-thread mode and when none exists.
	 */
	public void start() {
		quit=false;
		if(!game.singleThread) {
			if(thread==null) {
				thread=new Thread(this,"KiBu-KI Player");
				quit=false;
				
				thread.start();
			}
		}
			
	}


	/**
	 * Ends the worker loop and hands the seat to a plain Player at the same position, copying the
	 * complete state while a game is running, and unregisters the listener.
	 */
	public void stop() {
		quit=true;
		
		Player p=new Player(game,getPos());
		p.init();
		if(game.isRunningGame()){
			p.setComplete(getComplete().toArray());
		}
		game.setPlayerAt(p,getPos());
		game.setIsKiPlayerAt(false, getPos());
		if(!game.singleThread) {
			game.removeKingdomBuilderGameListener(this);
		}
	}
	/**
	 * Easy never uses advanced scoring; cards 8, 9 and 1 use it from round 2, and other cards once
	 * the estimate falls below 6 rounds (normal) or 8 (hard).
	 */
	boolean useAdvanced(Card k) {
		boolean rv = false;
		if(kiTyp!=0) {
			if(k.getType()==8||k.getType()==9||k.getType()==1) {
				if(game.runde>1) {
					rv = true;
				}
			} else {
				if(estimatedRestRounds<(kiTyp!=2?6:8)) {
					rv = true;
				}
			}
		}
		return rv;
	}

	/**
	 * Activates the tile and selects its first field. A settlement-moving tile leaves bestMove set
	 * so the next doMove selects the target; game.weiter is called first when the tile needs more
	 * settlements than are free.
	 */
	public void useBonusMove(Plaettchen plaettchen) {
		Move m=bestBonusMoves.get(plaettchen);
		if(m!=null) {
			if(plaettchen.anzNewSettlements()>countFreeSiedlung()) {
			
				game.weiter(game.getPlayerAt(pos));
			}
			if(game.activatePlaettchen(this,plaettchen)) {
				game.selectField(this,m.getFirst()[0],m.getFirst()[1]);
				if(plaettchen.anzNewSettlements()==0) {
					plaettchenSubMove=1;
					bestMove=m;
				} else {
					plaettchenSubMove=0;
					bestMove=null;
				}
			}
		}

	}

}
