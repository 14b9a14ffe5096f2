/*
 * Builds the hexagon grid of a game board from eight fixed 10 by 10 terrain tables. getField
 * places four of these tables, chosen by index, into the four quarters of a 20 by 20 array. Each
 * index can also select its table turned by 180 degrees. Each cell becomes a Hexagon through
 * createHexagon, which accepts only terrain codes 0 to 15 and returns null for any other code.
 */
package de.nornelin.game;

import java.lang.reflect.Array;

public class TerrainFactory {
  static final int     ROWS       = 10;
  static final int     COLS       = 10;
  /**
   * Derived from ROWS and COLS, so they stay 20 while those constants keep their values; unlike
   * ROWS and COLS they are not final.
   */
  static int           FIELDROWS  = 2 * ROWS;
  static int           FIELDCOLS  = 2 * COLS;
  /**
   * Indexed as [table][row][col], where row and col are the positions within one table; getField
   * relies on every table being exactly ROWS by COLS.
   */
  final private static int[][] quadranten[] = new int[][][]{
      {
          {1,2,2,2,2,2,2,2,2,2},
          {1,1,1,2,2,2,2,2,1,2},
          {7,7,7,2,7,7,14,2,2,1},
          {1,7,7,7,7,7,3,3,1,1},
          {1,1,1,7,7,6,3,3,3,1},
          {0,1,1,1,7,3,3,6,4,1},
          {0,0,14,4,3,3,6,3,3,4},
          {0,0,4,4,3,3,0,5,4,4},
          {0,0,0,4,4,6,0,0,4,4},
          {0,0,0,4,6,0,0,4,4,4},
      },
      {
          {2,2,1,6,6,4,4,4,0,0},
          {2,5,1,6,4,4,4,9,0,0},
          {1,1,1,3,3,3,4,1,3,3},
          {1,1,3,3,6,2,2,1,1,3},
          {1,0,0,6,3,3,2,2,1,1},
          {0,0,9,3,6,3,6,2,2,1},
          {0,0,0,4,3,3,6,6,2,2},
          {0,0,4,4,7,6,6,6,2,6},
          {0,7,4,4,6,6,6,6,6,6},
          {4,4,4,6,6,6,6,6,6,6},
      },
      {
          {0,0,0,4,4,6,0,4,4,4},
          {0,0,0,5,4,6,0,4,4,4},
          {0,3,3,0,4,4,6,0,0,4},
          {3,3,1,0,4,6,3,8,4,4},
          {3,3,3,1,1,6,3,3,6,6},
          {7,7,1,0,0,6,6,6,2,2},
          {1,1,1,7,0,3,3,3,2,2},
          {1,1,5,2,7,2,3,3,1,1},
          {6,6,6,2,2,2,2,7,1,1},
          {6,6,6,6,2,2,2,2,2,1},
      },
      {
          {0,0,4,4,4,6,0,4,4,3},
          {0,3,4,4,6,0,4,4,3,3},
          {0,3,3,4,6,0,0,3,3,3},
          {3,3,4,4,6,0,7,3,2,2},
          {1,3,5,4,6,0,2,2,2,2},
          {1,1,4,6,0,0,7,7,2,2},
          {1,1,6,6,6,0,2,2,2,1},
          {6,6,0,0,6,6,12,1,7,1},
          {6,2,5,0,6,7,6,1,1,1},
          {6,2,2,6,6,6,6,1,1,1},
      },
      {
          {4,4,4,4,7,7,0,7,1,1},
          {4,7,4,4,3,0,7,7,7,1},
          {3,3,4,3,3,3,0,0,6,7},
          {2,3,3,3,6,11,0,6,7,7},
          {2,2,2,2,3,6,0,6,1,1},
          {2,1,2,2,2,6,6,1,0,1},
          {2,2,1,2,2,6,3,5,0,1},
          {1,1,11,2,6,3,3,3,0,0},
          {2,1,6,6,6,4,4,3,0,0},
          {2,1,1,6,4,4,4,0,0,0},
      },
      {
          {2,2,1,6,6,4,4,0,0,0},
          {2,1,6,3,3,4,4,4,0,0},
          {2,2,6,3,3,4,4,15,3,0},
          {6,6,6,3,0,4,3,3,3,3},
          {6,6,6,6,0,0,0,0,3,3},
          {6,4,4,6,0,0,1,1,2,1},
          {6,4,1,4,6,0,1,1,2,1},
          {6,5,1,3,6,15,2,2,1,6},
          {6,6,1,3,6,6,6,2,2,6},
          {6,6,6,6,6,6,6,6,6,6},
      },
      {
          {1,1,1,2,2,6,2,2,2,2},
          {7,7,1,2,2,6,2,2,2,2},
          {7,7,1,7,7,6,2,2,13,3},
          {7,1,7,7,6,7,2,3,3,3},
          {1,1,4,4,6,7,7,1,3,3},
          {1,4,4,6,1,1,1,7,3,3},
          {1,13,4,4,6,3,3,3,3,3},
          {0,0,4,6,0,5,0,3,0,4},
          {0,0,4,4,6,0,0,0,0,4},
          {0,0,4,4,6,0,0,0,4,4},
      },
      {
          {3,2,2,7,7,2,2,1,1,1},
          {3,3,2,2,2,7,7,1,1,1},
          {3,3,3,3,3,3,3,7,7,7},
          {6,6,3,5,0,0,4,4,7,7},
          {3,3,6,6,0,0,0,4,4,1},
          {3,1,1,6,0,4,4,1,1,1},
          {2,3,10,1,6,4,4,10,1,0},
          {2,2,1,6,4,4,0,0,0,0},
          {2,2,2,6,4,4,4,0,0,0},
          {2,2,6,6,4,4,4,0,0,0},
      },
  };
  
  /**
   * Returns null for a terrain code outside 0 to 15, so a table entry outside that range would
   * leave an empty cell in the grid. The quadrant argument is the slot the cell was placed in, not
   * the table number.
   */
  public static Hexagon createHexagon(KingdomBuilderGame game, int col, int row, int terrain, int quadrant) {
    Hexagon hex = null;
    switch (terrain) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
        hex = new Hexagon(game, col, row, terrain, quadrant);
      break;
    }
    return hex;
  }
  
  public static int getAnzQuadranten() {
    return quadranten.length;
  }
  
  /**
   * Slots 0 to 3 are top-left, top-right, bottom-left and bottom-right, each taken from the offset
   * pair at the same position in colVersatz and rowVersatz. An index of 8 or more, or below -8,
   * throws ArrayIndexOutOfBoundsException.
   */
  public static Hexagon[][] getField(KingdomBuilderGame game, int q0, int q1, int q2, int q3) {
    int q[] = {q0, q1, q2, q3};
    int colVersatz[] = {0, COLS, 0, COLS};
    int rowVersatz[] = {0, 0, ROWS, ROWS};
    // Rows come first, so the result is indexed hex[row][col].
    int size[] = {ROWS * 2, COLS * 2};
    Hexagon hex[][];
    // Starts with every cell null; the four slots together cover all 400 cells, so each one is
    // overwritten.
    hex =(Hexagon[][]) Array.newInstance(Hexagon.class, size);
    for (int i = 0; i < q.length; i++) {
      int[][] qua;
      boolean spiegeln = false;
      // a negative index -(n+1) selects quadrant n rotated by 180 degrees
      if (q[i] < 0) {
        spiegeln = true;
        // For example, -3 becomes 3 - 1 = 2. The change applies only to the local array q, never
        // to the caller's arguments.
        q[i] = q[i] * -1 - 1;
      }
      qua = quadranten[q[i]];
      
      for (int row = 0; row < ROWS; row++)
        for (int col = 0; col < COLS; col++) {
          int c, r;
          
          if (spiegeln) {
            // Mirrors both axes inside the slot's own block. For example, in slot 1, cell (row 0,
            // col 0) lands at c = 10 - 0 - 1 + 10 = 19 and r = 9.
            c = COLS - col - 1 + colVersatz[i];
            r = ROWS - row - 1 + rowVersatz[i];
          } else {
            c = col + colVersatz[i];
            r = row + rowVersatz[i];
          }
          int terrain = qua[row][col];
          hex[r][c] = createHexagon(game, c, r, terrain, i);
        }
    }
    return hex;
  }
  
}
