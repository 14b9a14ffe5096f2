/*
 * Sets up a two-player game and gives both seats KIPlayer instances. It then clones that game 100
 * times in each of four tests. The tests differ in what keeps the clones reachable: nothing, a
 * local vector, the clones field, or their hexagons collected in hexes. mainTest runs the four
 * tests in order on a fresh instance and empties that instance's vectors after tests 3 and 4.
 */
package de.nornelin.game;

import com.google.j2objc.annotations.AutoreleasePool;

import java.util.Vector;

public class TestMemory {
  
  Vector< KingdomBuilderGame > clones     = new Vector< KingdomBuilderGame >();
  Vector< Hexagon >            hexes      = new Vector< Hexagon >();
  KingdomBuilderGame           game = new KingdomBuilderGame();
  KIPlayer                     ki;
  
  public TestMemory() {
    clones = new Vector< KingdomBuilderGame >();
    
    for (int i = 0; i < 2; i++) {
      game.addPlayer();
      game.getPlayerAt(i).setName("Test" + i);
    }
    // Runs after both players are added, so the setup covers two players.
    game.initGame();
    for (int i = 0; i < game.getAnzMitspieler(); i++) {
      KIPlayer kIPlayer = new KIPlayer(game.getPlayerAt(i), i, 2);
      kIPlayer.readConfig("");
      kIPlayer.setName("Test "+i);
      game.setPlayerAt(kIPlayer, i);
      game.setIsKiPlayerAt(true, i);
    }
    // This cast depends on seat 0 having been replaced by a KIPlayer in the loop above.
    ki = (KIPlayer)game.getPlayerAt(0);
  }

  /**
   * Repeats the same assignment field.length times, each time on cell [10][10]. The field
   * therefore needs at least 11 rows and 11 columns.
   */
  void doStuff(KingdomBuilderGame game, KIPlayer kiPlayer) {
    for (int i = 0; i < game.field.length; i++) {
      Hexagon hexagon = game.getField()[10][10];
      hexagon.game.setPlayerAt(kiPlayer, 0);
    }
  }

  @AutoreleasePool
  void mainTest() {
    
    // Runs on a new instance rather than on this one, so its vectors are the ones emptied below.
    TestMemory test = new TestMemory();
    test.test1();
    System.err.println("after test 1");
    test.test2();
    System.err.println("after test 2");
    test.test3();
    test.clones.removeAllElements();
    System.err.println("after test 3");
    test.test4();
    test.hexes.removeAllElements();
    hexes.toArray();
    System.err.println("after test 4");
  }
  
  public void test1() {
    game.initField();
    
    for (int i = 0; i < 100; i++) {
      KingdomBuilderGame clone = game.clone();
      doStuff(clone, ki);
    }
  }
  
  public void test2() {
    game.initField();
    Vector< KingdomBuilderGame > allClones = new Vector< KingdomBuilderGame >();
    
    for (int i = 0; i < 100; i++) {
      KingdomBuilderGame g = game.clone();
      allClones.addElement(g);
      doStuff(g, ki);
    }
  }
  
  /**
   * Clones stay reachable through clones after this method returns.
   */
  public void test3() {
    game.initField();
    for (int i = 0; i < 100; i++) {
      KingdomBuilderGame g = game.clone();
      clones.addElement(g);
      doStuff(g, ki);
    }
  }
  
  public void test4() {
    game.initField();
    
    for (int i = 0; i < 100; i++) {
      KingdomBuilderGame g = game.clone();
      // Both bounds use getField().length, so this covers every cell only when the field is
      // square.
      for (int r = 0; r < g.getField().length; r++)
        for (int c = 0; c < g.getField().length; c++)
          hexes.addElement(g.getField()[r][c]);
      doStuff(g, ki);
    }
  }
  
}
