/*
 * Base class for special tiles that let a player place or move settlements. selectField drives a
 * tile through its phases: a valid field holding a settlement picks it up (P_SET_ACTIVE_FIGUR),
 * and a valid empty field places the picked-up or a free settlement and ends the use (P_FINISH).
 * Subclasses supply the allowed fields through getValidFields. setPhase and setUsed report each
 * change as a PLAETTCHEN_CHANGED event with before and after snapshots from getComplete.
 */
package de.nornelin.game;

import java.util.Vector;

public class Plaettchen extends Piece {

  private static final long serialVersionUID = 50519322051309487L;

  /**
   * Siedlung zum Versetzen aufgenommen
   */
  public static final int P_SET_ACTIVE_FIGUR = 2;

  /**
   * Plaettchen genutzt
   */
  public static final int P_FINISH = 1;

  /**
   * Plaettchen noch nicht genutzt
   */
  public static final int P_START = 0;

  boolean used = false;
  int phase = P_START;
  /**
   * The settlement taken off the board in the current use; null until one is picked up.
   */
  Figur activSiedlung = null;
  /**
   * Board position the active settlement was taken from, used by reset and by subclasses to
   * compute targets.
   */
  int selectedFieldX = -1;
  int selectedFieldY = -1;
  int quadrant = -1;

  public Plaettchen(KingdomBuilderGame game, Player owner, int plaettchenType, int quadrant) {
    super(game, owner, plaettchenType);
    this.quadrant = quadrant;
  }

  /**
   * Anzahl der mit diesem Plaettchen neu gesetzten Siedlungen
   */
  protected int anzNewSettlements() {
    return 0;
  }

  public Figur getActiveSiedlung() {
    return activSiedlung;
  }

  @Override
  public Vector<Object> getComplete() {
    // Appends to Piece's five values: used, phase, selected x and y, quadrant, then either -1 or
    // the active settlement's full record.
    Vector<Object> params = super.getComplete();
    params.add(used);
    params.add(phase);
    params.add(selectedFieldX);
    params.add(selectedFieldY);
    params.add(quadrant);
    if (activSiedlung == null) {
      params.add(-1);
    }
    else {
      params.addAll(activSiedlung.getComplete());
    }
    return params;
  }

  public int getPhase() {
    return phase;
  }

  public int getQuadrant() {
    return quadrant;
  }

  public int getSelectedFieldX() {
    return selectedFieldX;
  }

  public int getSelectedFieldY() {
    return selectedFieldY;
  }

  /**
   * @return Felder, die mit diesem Plaettchen gewaehlt werden koennen
   */
  public Vector<Hexagon> getValidFields(KingdomBuilderGame game, Player player) {
    return null;
  }

  /**
   * Makes the tile usable again; setUsed and setPhase fire events only if the value actually
   * changes.
   */
  public void initTurn() {
    setUsed(false);
    setActivSiedlung(null);
    selectedFieldX = selectedFieldY = -1;
    setPhase(P_START);
  }

  public boolean isPhase(int phase) {
    return phase == this.phase;
  }

  public boolean isPhase(Vector<Integer> phase) {
    // True if the current phase equals any of the given values.
    for (Integer _phase : phase) {
      if (_phase == this.phase) {
        return true;
      }
    }
    return false;
  }

  public boolean isUsed() {
    return used;
  }

  public void reset() {
    // Undoes a pick-up: the settlement goes back to the field it came from and the tile returns to
    // P_START.
    if (!isPhase(P_START) && activSiedlung != null) {
      game.getField()[selectedFieldY][selectedFieldX].addFigur(activSiedlung);
      initTurn();
    }
  }

  /**
   * 
   * @param player
   * @param x
   * @param y
   * @return true, wenn die Auswahl gueltig war
   */
  public boolean selectField(KingdomBuilderGame game, Player player, int x, int y) {
    Hexagon selField = game.getField()[y][x];

    // getValidFields is asked on each call, so the result follows the current phase and board.
    if (getValidFields(game, player).contains(selField)) {
      Figur fig = selField.getFigur();
      if (fig != null) {
        // Figur bewegen
        if (fig.getType() == Piece.SIEDLUNG) {
          selectedFieldX = x;
          selectedFieldY = y;
          selField.removeFigur();
          activSiedlung = fig;
          setPhase(P_SET_ACTIVE_FIGUR);
          return true;
        }
        else {
          System.err.println("KingdomBuilder: Ungueltige Figur in Plaettchen gewaehlt. ["
              + this.getClass().getSimpleName() + "," + fig.getType() + "]");
          return false;
        }
      }
      else {
        // After a pick-up the moved settlement is placed; otherwise a free settlement from the
        // player's supply is used, and nothing happens if none is left or the field rejects it.
        Figur act = activSiedlung != null ? activSiedlung : player.getFreeSiedlung();
        if (act != null && selField.addFigur(act)) {
          // who are my neighbors now?
          game.checkPlaettchenForSiedlung(act);
          setUsed(true);
          setPhase(P_FINISH);
          return true;
        }
      }
    }
    return false;
  }

  public void setActivSiedlung(Figur fig) {
    activSiedlung = fig;
  }

  @Override
  public int setComplete(Object[] params, int pos) {
    pos = super.setComplete(params, pos);
    used = (Boolean) params[pos++];
    phase = (Integer) params[pos++];
    selectedFieldX = (Integer) params[pos++];
    selectedFieldY = (Integer) params[pos++];
    quadrant = (Integer) params[pos++];
    // -1 stands for no active settlement; any other value is the first value of the settlement's
    // record, so pos steps back one to let the figure read that record whole.
    if ((Integer) params[pos++] > -1) {
      Figur fig = PieceFactory.createFigur(game, null, Piece.SIEDLUNG);
      pos--;
      pos = fig.setComplete(params, pos);
      if (fig.getOwner() != null) {
        // The restored copy is swapped for the player's own settlement that equals it, so the tile
        // and the player share one instance.
        Vector<Figur> possibleSiedlungen = game.getPlayerAt(fig.getOwner().getPos()).getSiedlungen();
        for (Figur possible : possibleSiedlungen) {
          if (fig.equals(possible)) {
            activSiedlung = possible;
            break;
          }
        }
      }
    }
    else {
      activSiedlung = null;
    }
    return pos;
  }

  public void setPhase(int phase) {
    if (this.phase != phase) {
      // The old state is taken before the change so listeners get both sides of it.
      Object[] oldState = getComplete().toArray();
      this.phase = phase;
      game.fireGameEvent(KingdomBuilderGameListener.PLAETTCHEN_CHANGED, oldState, getComplete().toArray());
    }
  }

  public void setUsed(boolean used) {
    if (this.used != used) {
      Object[] oldState = getComplete().toArray();
      this.used = used;
      game.fireGameEvent(KingdomBuilderGameListener.PLAETTCHEN_CHANGED, oldState, getComplete().toArray());
    }
  }

  /**
   * Art, wie das Plaettchen Siedlungen versetzt; -1 fuer keine
   */
  protected int settlementMoveType() {
    return -1;
  }

}
