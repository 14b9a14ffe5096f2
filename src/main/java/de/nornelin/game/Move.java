/*
 * Holds one candidate turn of up to three x,y picks in turn plus a score in value; unused slots
 * hold -1,-1. compareTo orders moves by value, while equals ignores the score and compares only
 * the picked positions.
 */
package de.nornelin.game;

import java.io.Serializable;

class Move implements Serializable,Comparable<Move> {
  private static final long serialVersionUID = 7548875950875561702L;
  int value = 0;
  /**
   * Row i is the i-th pick as {x, y}.
   */
  int[][] turn;

	public Move(int value, int x1, int y1, int x2, int y2, int x3, int y3) {
	  turn = new int[3][2];
	  this.value = value;
		turn[0][0] = x1;
		turn[0][1] = y1;
		turn[1][0] = x2;
		turn[1][1] = y2;
		turn[2][0] = x3;
		turn[2][1] = y3;
		
	}

	/**
	 * The array passed as third fills the second slot; the third slot is left -1,-1.
	 */
	public Move(int value, int x, int y, int[] third) {
	  turn = new int[3][2];
	  this.value = value;
		turn[0][0] = x;
		turn[1][0] = third[0];
		turn[0][1] = y;		
		turn[1][1] = third[1];
		turn[2][0] = -1;
		turn[2][1] = -1;
	}

	public Move(int value, int[] first, int[] second) {
	  turn = new int[3][2];
	  this.value = value;
		turn[0][0] = first[0];
		turn[1][0] = second[0];
		turn[0][1] = first[1];		
		turn[1][1] = second[1];
		turn[2][0] = -1;
		turn[2][1] = -1;
	}

	public Move(int[][] turn) {
	  this.turn = new int[3][2];
    this.turn = turn;		
	}

	@Override
	public int compareTo(Move m2) {
		if (value<m2.value) {
			return -1;
		}
		else if (value>m2.value) {
			return 1;
		}
		else {
			return 0;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o==null || !(o instanceof Move)) {
			return false;
		}
		Move v = (Move) o;
		// Order does not matter: each of o's three picks must appear somewhere in this move, e.g.
		// picks (1,2),(3,4),(-1,-1) equal (3,4),(1,2),(-1,-1).
		boolean[] teq = new boolean[3];
		for (int i=0;i<3;i++) {
			for (int j=0;j<3;j++) {
				if (v.turn[i][0]==turn[j][0] && v.turn[i][1]==turn[j][1]) {
					teq[i] = true;
					break;
				}
			}
		}
		
		if (teq[0] && teq[1] && teq[2]) {
			return true;
		}
		
		return false;		
	}

  
  /**
   * Getters and setters hand out and store the arrays themselves, so changing a returned array
   * changes the move.
   */
  public int[] getFirst() {
    return turn[0];
  }

  
  public int[] getSecond() {
    return turn[1];
  }

  
  public int[] getThird() {
    return turn[2];
  }

  
  public int[][] getTurn() {
    return turn;
  }

  public int[]getTurnAt(int x) {
    return turn[x];
  }
  
  public int getValue() {
    return value;
  }

  
  public void setFirst(int[] first) {
    turn[0] = first;
  }

  
  public void setSecond(int[] second) {
    turn[1] = second;
  }

  
  public void setThird(int[] third) {
    turn[2] = third;
  }

  
  public void setTurn(int[][] turn) {
    this.turn = turn;
  }

  public void setTurnAt(int[] turn, int x) {
    this.turn[x] = turn;
  }

  
  public void setValue(int value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return "value="+value+" First"+turn[0][0]+"."+turn[0][1]+" 2nd"+turn[1][0]+"."+turn[1][1]+" 3rd"+turn[2][0]+"."+turn[2][1];
  }
  
  

}
