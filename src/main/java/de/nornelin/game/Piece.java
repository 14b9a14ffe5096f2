/*
 * Base data for a game piece: a type from the constants 0 to 8, a running id, an owner and a board
 * position. getComplete and setComplete turn these into a flat Object list and back; subclasses
 * append their own values, and the lists serve as the old and new states carried by game events.
 */
package de.nornelin.game;

import com.google.j2objc.annotations.Weak;

import java.io.Serializable;
import java.util.Vector;

public class Piece implements Serializable {

  private static final long serialVersionUID = -7958591256166598605L;

  /**
   * Number of type constants below, which run 0 to 8.
   */
  public static final int ANZ_TYPES = 9;

  /**
   * Siedlung
   */
  public static final int SIEDLUNG = 0;

  /**
   * Orakel
   */
  public static final int ORAKEL = 1;

  /**
   * Farm
   */
  public static final int FARM = 2;

  /**
   * Taverne
   */
  public static final int TAVERNE = 3;

  /**
   * Turm
   */
  public static final int TURM = 4;

  /**
   * Hafen
   */
  public static final int HAFEN = 5;

  /**
   * Koppel
   */
  public static final int KOPPEL = 6;

  /**
   * Scheune
   */
  public static final int SCHEUNE = 7;

  /**
   * Oase
   */
  public static final int OASE = 8;

  /**
   * Shared by all games in the JVM, so ids only differ within one run; counting starts at the
   * lowest int.
   */
  private static int nextId = Integer.MIN_VALUE;

  int type = -1;
  int id = -1;

  int x = -1;
  int y = -1;

  @Weak
  KingdomBuilderGame game = null;
  @Weak
  Player owner = null;

  public Piece(KingdomBuilderGame game, Player owner, int type) {
    this.game = game;
    this.owner = owner;
    this.type = type;
    this.id = nextId++;
  }

  /**
   * Layout: type, id, owner position or -1, x, y; setComplete reads the same five slots.
   */
  public Vector<Object> getComplete() {
    Vector<Object> params = new Vector<Object>();
    params.add(type);
    params.add(id);
    params.add(owner != null ? owner.getPos() : -1);
    params.add(x);
    params.add(y);
    return params;
  }

  public KingdomBuilderGame getGame() {
    return game;
  }

  public Hexagon getHexagon() {
    // The board is indexed [y][x]; -1 in either coordinate means the piece is not on the board.
    return x > -1 && y > -1 ? game.getField()[y][x] : null;
  }

  public int getId() {
    return id;
  }

  public Player getOwner() {
    return owner;
  }

  public int getType() {
    return type;
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }

  public boolean isType(int type) {
    return this.type == type;
  }

  public int setComplete(Object[] params, int pos) {
    // type is not restored
    pos++;
    id = (Integer) params[pos++];
    int ownerPos = (Integer) params[pos++];
    // An owner position outside the game's players gives no owner.
    owner = (ownerPos > -1 && ownerPos < game.getAnzMitspieler()) ? game.getPlayerAt(ownerPos) : null;
    x = (Integer) params[pos++];
    y = (Integer) params[pos++];
    return pos;
  }

  public void setComplete(Object[] params) {
    setComplete(params, 0);
  }

  public void setGame(KingdomBuilderGame game) {
    this.game = game;
  }

  public void setLocation(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public void setOwner(Player owner) {
    this.owner = owner;
  }

  public void setType(int type) {
    this.type = type;
  }

  public void setX(int x) {
    this.x = x;
  }

  public void setY(int y) {
    this.y = y;
  }

}
