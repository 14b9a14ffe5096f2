/*
 * Models one cell of the hex board: its terrain or location type, grid position, quadrant, and the
 * at most one figure and two tiles that sit on it. Neighbours are looked up in the owning game's
 * board array through the row-parity offset tables. The search methods walk those neighbours to
 * find reachable fields and connected areas, and they write their results into caller-supplied
 * grids indexed [y][x]. Placing or removing a figure reports the change to the game as a
 * FIGUR_CHANGED event.
 */
package de.nornelin.game;

import com.google.j2objc.annotations.Weak;

import java.io.Serializable;
import java.util.Vector;

public class Hexagon implements Serializable {
	private static final long serialVersionUID = -8100317909543686994L;

	int type;
	int x,y;
	@Weak
	KingdomBuilderGame game;
	/**
	 * Both lists are created lazily on first placement, so a cell that has never held anything
	 * keeps null here; readers check for null before using them.
	 */
	Vector<Figur> figuren=null;
	Vector<Plaettchen> plaettchen=null;
	int quadrant=-1;
	
	/** Anzahl der maximal platzierbaren Figuren */
	public static final int MAX_FIGUREN=1;
	/** Anzahl der maximal platzierbaren Plaettchen */
	public static final int MAX_PLAETTCHEN=2;
	/** Terrain Typ */
	public static final int CANYON=1,WUESTE=2,BLUMEN=3,WALD=4,BURG=5,WASSER=6,BERG=7;
	/** Ortsfeld Typ */
	public static final int ORAKEL=8,FARM=9,TAVERNE=10,TURM=11,HAFEN=12,KOPPEL=13,SCHEUNE=14,OASE=15;
	/** Feld Typ */
	public static final int GRAS=0;
	
	/**
	 * The first index is the row parity y&1, because odd rows are shifted on the hex grid. For
	 * example, index 1 from (4,2) leads to (4,3), while index 1 from (4,3) leads to (5,4).
	 */
	public static final int[][] neighborOffsetX={{1,0,-1,-1,-1,0},{1,1,0,-1,0,1}};
	public static final int[][] neighborOffsetY={{0,1,1,0,-1,-1},{0,1,1,0,-1,-1}};
	
	
	public Hexagon(){
		System.err.println("New Hexagon");
	}
	
	public Hexagon(KingdomBuilderGame game, int x, int y, int type, int quadrant){
		this.game=game;
		this.x=x;
		this.y=y;
		this.type=type;
		this.quadrant=quadrant;
	}
	
	/**
	 * Returns false for a null figure or when the cell already holds MAX_FIGUREN figures. An event
	 * is fired only if the figure's stored location differs from this cell; the complete arrays
	 * are snapshotted before and after setLocation so listeners receive both states.
	 */
	public boolean addFigur(Figur figur){
		boolean result=false;
		if(figur!=null){
			if(figuren==null){
				figuren=new Vector<Figur>(MAX_FIGUREN);
			} else if(figuren.size()==MAX_FIGUREN){
				return result;
			}
			figuren.add(figur);
			if(figur.getX()!=x || figur.getY()!=y){
				Object[] oldComplete=figur.getComplete().toArray();
				figur.setLocation(x, y);
				game.fireGameEvent(KingdomBuilderGameListener.FIGUR_CHANGED, oldComplete, figur.getComplete().toArray());
			}
			result=true;
		}
		return result;
	}
	
	/**
	 * Uniform-cost search seeded by the caller through queue, pre, abstand and cost. A null entry
	 * in pre marks an unreached field. Entering an empty field costs 1, while entering one of the
	 * player's own figures costs 0. A field is re-relaxed whenever a cheaper cost is found, and it
	 * is expanded further only while its cost is below maxKosten. A type of -1 accepts any type.
	 */
	public void bfs(Hexagon [][] pre, int [][] abstand, int [][] cost, Vector<Hexagon> queue, int type, int pos, int maxKosten, boolean koppel){
		boolean hatHafen=false;
		boolean hatKoppel=false;
		Hexagon next;
		PlaettchenKoppel koppelPlaettchen=null;
		int i,ki;
		// Only unused tiles count. A HAFEN tile makes water passable, and a KOPPEL tile, if koppel
		// is set, adds its jump targets.
		for(i=0;i<game.getPlayerAt(pos).plaettchen.size();i++){
			if(game.getPlayerAt(pos).plaettchen.get(i).getType() == Piece.HAFEN && !game.getPlayerAt(pos).plaettchen.get(i).isUsed()){
				hatHafen=true;
			}
			if(koppel && game.getPlayerAt(pos).plaettchen.get(i).getType() == Piece.KOPPEL && !game.getPlayerAt(pos).plaettchen.get(i).isUsed()){
				hatKoppel=true;
				koppelPlaettchen=(PlaettchenKoppel)game.getPlayerAt(pos).plaettchen.get(i);
			}
		}
		while(queue.size()>0){
			Hexagon u=queue.remove(0);
			for(i=0;i<6;i++){
				next=u.getNeighborAt(i);
				if(next==null){
					continue;
				}
				// Example: u has cost 1. An empty neighbour gets cost 2, and a neighbour holding
				// the player's own figure gets cost 1, yet abstand still grows by 1 in both cases.
				if(pre[next.getY()][next.getX()]==null || cost[next.getY()][next.getX()]>cost[u.getY()][u.getX()]+((next.getFigur()==null)?1:0)){
					if((next.getFigur()==null || next.getFigur().getOwner().getPos()==pos) && (next.isGelaende() || (next.getType() == Hexagon.WASSER && hatHafen)) && (next.type==type || type==-1)){
						pre[next.getY()][next.getX()]=u;
						abstand[next.getY()][next.getX()]=abstand[u.getY()][u.getX()]+1;
						cost[next.getY()][next.getX()]=cost[u.getY()][u.getX()]+((next.getFigur()==null)?1:0);
						if(cost[next.getY()][next.getX()]<maxKosten){
							queue.addElement(next);
						}
					}
				}
			}
			// Jump targets are taken only if they are unreached, empty, plain terrain and of the
			// requested type. Each jump adds 2 to both distance and cost, and an already reached
			// field is never improved by a jump.
			if(hatKoppel){
				Vector<Hexagon> ziele=koppelPlaettchen.getTargetFields(u);
				for(ki=0;ki<ziele.size();ki++){
					next=ziele.get(ki);
					if(next!=null && pre[next.getY()][next.getX()]==null && next.getFigur()==null && next.isGelaende() && (next.type==type || type==-1)){
						pre[next.getY()][next.getX()]=u;
						abstand[next.getY()][next.getX()]=abstand[u.getY()][u.getX()]+2;
						cost[next.getY()][next.getX()]=cost[u.getY()][u.getX()]+2;
						if(cost[next.getY()][next.getX()]<maxKosten){
							queue.addElement(next);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Recursive flood fill that labels every terrain field connected to u with nr. The value -2
	 * marks an unvisited cell. Non-terrain cells that are reached are set to -1 and not expanded,
	 * and water is crossed only if durchWasser is set. Recursion depth grows with the size of the
	 * area.
	 */
	public void dfs(Hexagon u, int [][] gebiet, int nr, boolean durchWasser){
		Hexagon next;
		for(int i=0;i<6;i++){
			next=u.getNeighborAt(i);
			if(next!=null){
				if(gebiet[next.y][next.x]==-2){
					if(next.isGelaende() || (next.getType() == Hexagon.WASSER && durchWasser)){
						gebiet[next.y][next.x]=nr;
						dfs(next, gebiet, nr, durchWasser);
					} else {
						gebiet[next.y][next.x]=-1;
					}
				}
			}
		}
	}
	
	/**
	 * Produces the same labelling as dfs without recursion. Because cells are taken from the front
	 * of the queue, they are labelled in breadth-first order. The caller enqueues and labels the
	 * seed.
	 */
	public void dfsIterativ(Vector<Hexagon> queue, int [][] gebiet, int nr, boolean durchWasser){
		Hexagon next;
		while(queue.size()>0){
			Hexagon u=queue.remove(0);
			for(int i=0;i<6;i++){
				next=u.getNeighborAt(i);
				if(next!=null){
					if(gebiet[next.y][next.x]==-2){
						if(next.isGelaende() || (next.getType() == Hexagon.WASSER && durchWasser)){
							gebiet[next.y][next.x]=nr;
							queue.add(next);
						} else {
							gebiet[next.y][next.x]=-1;
						}
					}
				}
			}
		}
	}
	
	@Override
	public boolean equals(Object o){
		if(o==null){
			return (this==null)?true:false;
		} else if(!(o instanceof Hexagon)){
			return false;
		} else {
			Hexagon h=(Hexagon)o;
			if(this==null){
				return false;
			} else {
				// Equality depends only on board coordinates, so cells of different games at the
				// same (x,y) compare equal.
				return (h.getY()==getY() && h.getX()==getX());
			}
		}
	}
	
	public Figur getFigur(){
		if(figuren==null || figuren.isEmpty()){
			return null;
		}
		return figuren.get(0);
	}
	
	public Hexagon getNeighborAt(int index){
		Hexagon[][] f=game.getField();
		int newx=x+neighborOffsetX[y&0x1][index];
		int newy=y+neighborOffsetY[y&0x1][index];
		// Bounds are checked against the fixed TerrainFactory dimensions, and null is returned off
		// the board.
		if(newy<0 || newy>=TerrainFactory.FIELDROWS || newx<0 || newx>=TerrainFactory.FIELDCOLS){
			return null;
		}
		return f[newy][newx];
	}
	
	public Vector<Hexagon> getNeighbors(){
		Vector<Hexagon> n=new Vector<Hexagon>();
		for(int i=0;i<6;i++){
			int newx=x+neighborOffsetX[y&0x1][i];
			int newy=y+neighborOffsetY[y&0x1][i];
			// Bounds are checked against the actual array lengths, and off-board directions are
			// skipped, so border cells return fewer than six entries.
			if(newy>=0 && newy<game.getField().length && newx>=0 && newx<game.getField()[newy].length){
				n.add(game.getField()[newy][newx]);
			}
		}
		return n;
	}
	
	/**
	 * Tiles behave as a stack: the most recently placed one is returned here and removed first by
	 * removePlaettchen.
	 */
	public Plaettchen getPlaettchen(){
		if(plaettchen==null || plaettchen.isEmpty()){
			return null;
		}
		return plaettchen.get(plaettchen.size()-1);
	}
	
	public int getQuadrant(){
		return quadrant;		
	}
	
	public int getType(){
		return type;
	}
	
	public int getX(){
		return x;
	}
	public int getY(){
		return y;
	}
	
	public boolean isEmpty(){
		return !((figuren!=null && !figuren.isEmpty()) || (plaettchen!=null && !plaettchen.isEmpty()));
	}
	
	/**
	 * The range 0..4 covers GRAS, CANYON, WUESTE, BLUMEN and WALD, but not BURG, WASSER, BERG or
	 * location fields.
	 */
	public boolean isGelaende(){
		return type>=0 && type<=4;
	}
	
	public boolean isOrtsfeld(){
		return type>=8 && type<=15;
	}
	
	public boolean isType(int type){
		return (this.type==type);
	}
	
	public boolean isValidPlaettchen(Plaettchen p){
		// A tile of type t fits only a location field of type t+7, so a HAFEN field (12) accepts
		// tile type 5.
		return(isOrtsfeld() && p.getType()>=1 && p.getType()<=8 && (type-15==p.getType()-8));
	}
	
	public boolean placePlaettchen(Plaettchen p){
		boolean result=false;
		if(p!=null){		
			if(plaettchen==null){
				plaettchen=new Vector<Plaettchen>(MAX_PLAETTCHEN);
			} else if(plaettchen.size()==MAX_PLAETTCHEN){
				return result;
			}
			plaettchen.add(p);
			// A placed tile takes this cell's location and loses its owner.
			p.setLocation(x, y);
			p.setOwner(null);
			result=true;
		}
		return result;
	}

	public Figur removeFigur(){
		return removeFigur(false);
	}

	/**
	 * The figure's location is reset to (-1,-1). With force set, the move is not reported to the
	 * listeners.
	 */
	public Figur removeFigur(boolean force){
		Figur f;
		if(figuren==null || figuren.isEmpty()){
			f=null;
		} else {
			f=figuren.remove(0);
			Object[] oldComplete=f.getComplete().toArray();
			f.setLocation(-1, -1);
			if(!force)game.fireGameEvent(KingdomBuilderGameListener.FIGUR_CHANGED, oldComplete, f.getComplete().toArray());
		}
		return f;
	}	

	public Plaettchen removePlaettchen(){
		Plaettchen p;
		if(plaettchen==null || plaettchen.isEmpty()){
			p=null;
		} else {
			p=plaettchen.remove(plaettchen.size()-1);
		}
		return p;
	}	
	
	/**
	 * Detaches every figure and tile from its owner and game. The figure list is dropped, while
	 * the tile list is only emptied.
	 */
	public void stop(){
		if(figuren!=null){
			for(int i=0;i<figuren.size();i++){
				figuren.elementAt(i).setOwner(null);
				figuren.elementAt(i).setGame(null);
			}
			figuren.removeAllElements();
			figuren=null;
		}
		if(plaettchen!=null){
			for(int i=0;i<plaettchen.size();i++){
				plaettchen.elementAt(i).setOwner(null);
				plaettchen.elementAt(i).setGame(null);
			}
			plaettchen.removeAllElements();
		}
	}
	
	@Override
	public String toString(){
		return "x="+x+".y="+y+" type="+type;
	}


}
