/*
 * Maps a piece type constant to a new piece object: figures only for SIEDLUNG, tiles for the types
 * ORAKEL to OASE, each bound to game, owner and, for tiles, a quadrant.
 */
package de.nornelin.game;

public class PieceFactory {

  public static final Figur createFigur(KingdomBuilderGame game, Player owner, int figType) {
    Figur fig = null;
    // Any type other than SIEDLUNG returns null.
    switch (figType) {
    case Piece.SIEDLUNG:
      fig = new Figur(game, owner, figType);
    break;
    }
    return fig;
  }

  public static final Plaettchen createPlaettchen(KingdomBuilderGame game, Player owner, int plType, int quadrant) {
    Plaettchen fig = null;
    // SIEDLUNG and unknown types return null, so callers must check the result.
    switch (plType) {
    case Piece.ORAKEL:
      fig = new PlaettchenOrakel(game, owner, quadrant);
    break;
    case Piece.FARM:
      fig = new PlaettchenFarm(game, owner, quadrant);
    break;
    case Piece.TAVERNE:
      fig = new PlaettchenTaverne(game, owner, quadrant);
    break;
    case Piece.TURM:
      fig = new PlaettchenTurm(game, owner, quadrant);
    break;
    case Piece.HAFEN:
      fig = new PlaettchenHafen(game, owner, quadrant);
    break;
    case Piece.KOPPEL:
      fig = new PlaettchenKoppel(game, owner, quadrant);
    break;
    case Piece.SCHEUNE:
      fig = new PlaettchenScheune(game, owner, quadrant);
    break;
    case Piece.OASE:
      fig = new PlaettchenOase(game, owner, quadrant);
    break;
    }
    return fig;
  }

}
