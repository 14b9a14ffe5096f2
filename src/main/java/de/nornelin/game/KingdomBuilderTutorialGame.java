/*
 * Runs a scripted tutorial on top of the base game by checking each move against the current row
 * of Tutorial.flow and advancing tutorialStep when the move matches. Tile activation, field
 * selection and turn ending are each filtered by an allowed-check or the WEITER column, then
 * passed to the base game. A matching move by the player at position 0 calls doTutorialStep, which
 * also carries out automatic rows itself. During automatic rows game events are held back and
 * replaced by one COMPLETE_CHANGED event that starts from the state before the run. Terrain cards
 * come from a fixed tutorial deck.
 */
package de.nornelin.game;

import de.nornelin.gen.IntVector;

public class KingdomBuilderTutorialGame extends KingdomBuilderGame {
  private static final long serialVersionUID = 4522057857849292208L;
  /**
   * Index of the current row of Tutorial.flow; at or past Tutorial.STEPS the script has ended and
   * every check that reads a row is skipped.
   */
  public int tutorialStep = 0;
  /**
   * Snapshot of getComplete(-2) taken before an automatic run; null while no run is pending.
   */
  protected Object[] oldAutoplayGame = null;
  
  public boolean activatePlaettchen(Player player, Plaettchen plaettchen) {
    if(!isActivatePlaettchenAllowed(plaettchen)) return false;
    if(super.activatePlaettchen(player, plaettchen)) {
      // Only the player at position 0 advances the script here, and only on rows that wait for
      // input (AUTOPLAY -1) and name a tile or none (PLAETTCHEN not -2).
      if(player.getPos() == 0 && tutorialStep < Tutorial.STEPS && 
          Tutorial.flow[tutorialStep][Tutorial.AUTOPLAY] == -1 && 
          Tutorial.flow[tutorialStep][Tutorial.PLAETTCHEN] > -2) {
        // When null is passed and the previous row named a tile by index, the step moves back one,
        // so that row's activation is asked for again.
        if(plaettchen == null && player.getPos() == 0 && Tutorial.flow[tutorialStep-1][Tutorial.PLAETTCHEN] > -1) {
          tutorialStep--;
        }
        else if(plaettchen != null) {
          doTutorialStep();
        }
      }
      return true;
    }
    return false;
  }
  
  public void doTutorialStep() {
    // Before leaving an automatic run for a row that waits for input, listeners get one event from
    // the saved pre-run state to the current state.
    if(tutorialStep < Tutorial.STEPS-1 && 
        Tutorial.flow[tutorialStep+1][Tutorial.AUTOPLAY] == -1 &&
        oldAutoplayGame != null) {
      super.fireGameEvent(KingdomBuilderGameListener.COMPLETE_CHANGED, 
        oldAutoplayGame,
        getComplete(-2).toArray());
      oldAutoplayGame = null;
    }
    tutorialStep++;
    // An automatic run keeps the state from before its first change.
    if(oldAutoplayGame == null && tutorialStep < Tutorial.STEPS && Tutorial.flow[tutorialStep][Tutorial.AUTOPLAY] > -1) {
      oldAutoplayGame = getComplete(-2).toArray();
    }
    // The row is carried out here when it is automatic or when the active player is the one at
    // position 1; otherwise the step waits for a move by the player at position 0.
    if(tutorialStep < Tutorial.STEPS && (Tutorial.flow[tutorialStep][Tutorial.AUTOPLAY] > -1 || (getActivePlayer() != null && 
        getActivePlayer().getPos() == 1))) {
      boolean doNext = false;
      if(Tutorial.flow[tutorialStep][Tutorial.PLAETTCHEN] > -1) {
        // Goes through this class's activatePlaettchen, so the tile must pass the same index check
        // as a player's choice.
        activatePlaettchen(getActivePlayer(),getActivePlayer().getPlaettchen().get(Tutorial.flow[tutorialStep][Tutorial.PLAETTCHEN]));
        doNext = true;
      }
      // From column FIELDS on, the row holds x,y pairs; the list ends at the first negative value.
      for(int x=Tutorial.FIELDS;x<Tutorial.flow[tutorialStep].length && Tutorial.flow[tutorialStep][x] > -1;x+=2) {
        if(selectField(getActivePlayer(), Tutorial.flow[tutorialStep][x], Tutorial.flow[tutorialStep][x+1])) {
          doNext = true;          
        }
      }
      if(Tutorial.flow[tutorialStep][Tutorial.WEITER] == 1) {
        weiter(getCurrentPlayer());
        doNext = true;
      }
      // Recursion chains automatic rows; e.g. with rows 5 and 6 automatic and 7 interactive, row 5
      // runs and recurses into 6, and the next call sends the saved snapshot and stops at 7.
      if(doNext || Tutorial.flow[tutorialStep][Tutorial.AUTOPLAY] > -1) {
        doTutorialStep();
      }
    }    
  }

  @Override
  protected int drawGelaendeKarte() {
    // An empty deck is refilled with Tutorial.gelaendeKartenStapel and the discard pile is
    // cleared, so draws follow the scripted card order again.
    if (gelaendeKarten.size()==0) {
      // Stapel muss neu gefuellt werden aus Ablagestapel
      gelaendeKartenAblage.removeAllElements();
      gelaendeKarten = new IntVector(Tutorial.gelaendeKartenStapel, 5);
    }
    return super.drawGelaendeKarte();
  }
  
  
  @Override
  public void fireGameEvent(int type, Object[] oldState, Object[] newState) {
    // While an automatic row is current, events are swallowed and only the first one records the
    // pre-run state; doTutorialStep later reports the whole run as one change.
    if(tutorialStep < Tutorial.STEPS && Tutorial.flow[tutorialStep][Tutorial.AUTOPLAY] > -1) {
      if(oldAutoplayGame == null) {
        oldAutoplayGame = getComplete(-2).toArray();
      }
    }
    else {
      super.fireGameEvent(type, oldState, newState);
    }
  }
  
  public int getTutorialStep() {
    return tutorialStep;
  }
  
  public boolean isActivatePlaettchenAllowed(Plaettchen plaettchen) {
    // A null tile is always allowed; PLAETTCHEN -2 allows any tile; an index above -1 allows only
    // the active player's tile at that index, compared by id, with the size check guarding the
    // lookup.
    return (plaettchen == null || 
        (tutorialStep < Tutorial.STEPS && Tutorial.flow[tutorialStep][Tutorial.PLAETTCHEN] == -2) || 
        (tutorialStep < Tutorial.STEPS && Tutorial.flow[tutorialStep][Tutorial.PLAETTCHEN] > -1 && 
        getActivePlayer() != null && Tutorial.flow[tutorialStep][Tutorial.PLAETTCHEN] < getActivePlayer().getPlaettchen().size() &&
        getActivePlayer().getPlaettchen().get(Tutorial.flow[tutorialStep][Tutorial.PLAETTCHEN]).getId() == plaettchen.getId()));
  }
  
  
  public boolean isSelectFieldAllowed(int x, int y) {
    if(tutorialStep < Tutorial.STEPS) {
      // -2 in column FIELDS allows any field in this step.
      if(Tutorial.flow[tutorialStep][Tutorial.FIELDS] == -2) return true;
      // Same pair list as in doTutorialStep: e.g. a row holding 3,4,7,2,-1 from FIELDS on allows
      // only (3,4) and (7,2).
      for(int xx=Tutorial.FIELDS;xx<Tutorial.flow[tutorialStep].length && Tutorial.flow[tutorialStep][xx] > -1;xx+=2) {
        if(x == Tutorial.flow[tutorialStep][xx] && y == Tutorial.flow[tutorialStep][xx+1]) return true;
      }
    }
    return false;
  }
  
  public boolean selectField(Player player, int x, int y) {
    if(!isSelectFieldAllowed(x, y)) return false;
    if(super.selectField(player, x, y)) {
      // Rows with -2 in PLAETTCHEN or FIELDS are open rows and are not advanced by a field choice
      // here; an open field row advances in weiter instead.
      if(player.getPos() == 0 && tutorialStep < Tutorial.STEPS && 
          Tutorial.flow[tutorialStep][Tutorial.AUTOPLAY] == -1 && 
          Tutorial.flow[tutorialStep][Tutorial.PLAETTCHEN] > -2 &&
          Tutorial.flow[tutorialStep][Tutorial.FIELDS] > -2) {
        doTutorialStep();
      }
      return true;
    }
    return false;
  }

  public boolean weiter(Player player, boolean prepareNextTurn) {
    // block finishing the turn unless the current step allows it
    if(prepareNextTurn || tutorialStep >= Tutorial.STEPS || Tutorial.flow[tutorialStep][Tutorial.WEITER] >= 0) {
      // When column FIELDS is -2, this step ends by finishing the turn, so the tutorial advances
      // before the base turn change.
      if(tutorialStep < Tutorial.STEPS && Tutorial.flow[tutorialStep][Tutorial.FIELDS] == -2) {
        doTutorialStep();
      }
      return super.weiter(player, prepareNextTurn);
    }
    return false;
  }
}
