package de.nornelin.game;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MSpiel;
import java.util.ArrayList;
import java.util.List;

public class KingdomBuilderBoard extends JavaView implements KingdomBuilderGameListener, Runnable
{
  protected static int KB_KARTEN_UP_Y;
  private boolean finishedOnline;
  MSpiel spiel;
  public KingdomBuilderGame game;
  boolean quit = false;
  int iAmId = -1;

  List<GraphObject> locatedObjects = new ArrayList<GraphObject>();
  GraphObject overPlaettchen = null;
  boolean gameEndAnimationRunning = false;

  boolean hideWertung = false;

  protected int uipsScrollValue;
  protected  int[] uipsScroll;

  Rectangle playerQuadOver = null;
  Rectangle[] playerFieldRect = new Rectangle[4];
  Rectangle[][] playerQuadRect;
  Rectangle nextButtonRect;

  boolean wertungsMousePressed;
  float wertungsAlpha;

  float kartenAlpha;

  private long toolTipTicker;
  boolean nextButtonOver;

  @Override
  public void motionEvent(GeneralMotionEvent e)
  {
    int x = e.lastX;
    int y = e.lastY;

    // Action 0 begins a gesture, 2 continues it, and 1 or 3 ends it, which is why only 1 and 3
    // clear the active scroll state.
    if (e.lastAction == 0)
    {
      if (!game.isPhase(1))
      {
        for (int i = 0; i < uips.length; i++)
        {
          // Scale the view's frame about its center, e.g. width 200 at scale 0.5 gives 100, so x
          // becomes center.x - 50.
          Rectangle frame = new Rectangle(uips[i].frame);
          JvPoint center = uips[i].getCenter();
          frame.width *= uips[i].scale;
          frame.height *= uips[i].scale;
          frame.x = center.x - frame.width / 2;
          frame.y = center.y - frame.height / 2;

          // rotate the touch point back into the player view's frame
          int xn = x;
          int yn = y;
          if (uips[i].rotation != 0)
          {
            // Rotating by the negated angle about the same center undoes the view's rotation, so
            // the unrotated frame test below stays valid.
            double sin = Math.sin(Math.toRadians(-uips[i].rotation));
            double cos = Math.cos(Math.toRadians(-uips[i].rotation));
            xn = (int) (center.x + ((x - center.x) * cos) - ((y - center.y) * sin));
            yn = (int) (center.y + ((x - center.x) * sin) + ((y - center.y) * cos));
          }

          if (frame.contains(xn, yn))
          {
            // Local coordinates undo the scale, e.g. an offset of 50 at scale 0.5 gives lx 100.
            int lx = (int) ((xn - frame.x) / uips[i].scale);
            int ly = (int) ((yn - frame.y) / uips[i].scale);

            // Touches in the top 40 local pixels are not passed to the view, and the next view is
            // tried.
            if (ly < 40)
            {
              continue;
            }

            if (uips[i].click(lx, ly))
            {
              uipsScrollValue = uipsScroll[i];
              uipsAutoScrollModeActive = true;
              return;
            }
          }
        }

        // The tile hit area is a square of side 2 * 18 * scale centered on the tile, e.g. 36 by 36
        // at scale 1.
        int plaettchenSize = (int) (18.0 * uips[0].scale);
        // Entries are checked from the end of the list, and the first hit ends the search.
        for (int i = locatedObjects.size() - 1; i >= 0; i--)
        {
          GraphObject g = locatedObjects.get(i);

          // check plaettchen click
          if ((g.getObj() & 0xFF) == 2)
          {
            JvPoint c = g.getCenter();
            Rectangle r = new Rectangle(c.x - plaettchenSize, c.y - plaettchenSize, plaettchenSize << 1, plaettchenSize << 1);

            if (r.contains(e.lastX, e.lastY))
            {
              // A tile is only picked when none is active and it belongs to this player; otherwise
              // it is only marked as hovered.
              if (game.getActivePlaettchen() == null && game.getPlaettchen().stream().anyMatch((Plaettchen p) -> p.getId() == g.getId() && p.getOwner() != null && p.getOwner().getPos() == iAmId))
              {
                // anyMatch above guarantees this finds an element.
                Plaettchen plaettchen = game.getPlaettchen().stream().filter((Plaettchen p) -> p.getId() == g.getId() && p.getOwner() != null && p.getOwner().getPos() == iAmId).findFirst().orElse(null);
                sendAction(703, plaettchen.getType(), plaettchen.getId());
                uipsScrollValue = uipsScroll[iAmId];
                uipsAutoScrollModeActive = true;
                return;
              }
              overPlaettchen = g;
              break;
            }
          }
        }

        if (uipsScrollMode == 1)
        {

          int l = uips[0].getCenter().getX() - (int) (uips[0].getWidth() * uips[0].scale / 2);
          int r = l + (int) (uips[0].getWidth() * uips[0].scale);
          int t = uips[0].getCenter().getY() - (int) (uips[0].getHeight() * uips[0].scale / 2);
          // The range spans from the first to the last player view, using the first view's scale
          // for both, and needs anzMitspieler to be at least 1.
          int b = uips[game.anzMitspieler - 1].getCenter().getY() + (int) (uips[game.anzMitspieler - 1].getHeight() * uips[0].scale / 2);
          if (x >= l && x <= r && y >= t && y <= b)
          {
            uipsScrollModeActive = true;
            updateUipsScroll(e.lastY);
          }
        }
        else if (uipsScrollMode == 2)
        {
          // In horizontal mode, only touches left or right of the board start scrolling.
          if (e.lastX < board.getX() || e.lastX > board.getX() + board.getWidth())
          {
            uipsScrollModeActive = true;
            updateUipsScroll(e.lastX);
          }
        }
      }
      else
      {
        // During phase 1 any press toggles the score view state.
        wertungsMousePressed = !wertungsMousePressed;
        board.repaint();
      }
    }
    else if (e.lastAction == 2)
    {
      if (uipsScrollModeActive && uipsScrollMode == 1)
      {
        updateUipsScroll(e.lastY);
      }
      else if (uipsScrollMode == 2)
      {
        updateUipsScroll(e.lastX);
      }
      else
      {
        boolean redraw = false;
        for (int i = 0; i < game.getAnzMitspieler(); i++)
        {
          Rectangle[] rects = playerQuadRect[i];
          for (int j = 0; j < rects.length; j++)
          {
            Rectangle r = rects[j];
            if (r.contains(x, y))
            {
              for (Plaettchen plaettchen : game.getPlaettchen())
              {
                if (plaettchen.getQuadrant() == j)
                {
                }
              }
            }
          }
        }

        Rectangle playerQuadOverOld = playerQuadOver;
        playerQuadOver = null;
        if (game.isActivePlayer(iAmId))
        {
          for (Rectangle[] rects : playerQuadRect)
          {
            for (Rectangle quad : rects)
            {
              if (quad.contains(x, y))
              {
                playerQuadOver = quad;
              }
            }
          }
        }
        // References are compared, so a redraw only happens when a different quadrant is hovered.
        redraw |= playerQuadOver != playerQuadOverOld;

        boolean overNextButtonAlt = nextButtonOver;
        nextButtonOver = false;
        if (game.isActivePlayer(iAmId) && game.isPhase(2) && game.getPlayerAt(iAmId).pflichtzugDone())
        {
          // nextButtonRect is relative to the player's field, hence the offset is subtracted.
          if (nextButtonRect.contains(e.lastX - playerFieldRect[iAmId].x, e.lastY - playerFieldRect[iAmId].y))
          {
            nextButtonOver = true;
          }
        }
        redraw |= nextButtonOver != overNextButtonAlt;

        if (redraw)
        {
          repaint();
        }
      }
    }
    else if (e.lastAction == 1 || e.lastAction == 3)
    {
      toolTipTicker = -1;
      if (uipsScrollModeActive)
      {
        updateUipsScroll(e.lastY);
        uipsScrollModeActive = false;
      }
    }
  }

  public boolean plaettchenContains(GraphObject g, int x, int y)
  {
    if ((g.getObj() & 0xFF) == 2 && !g.isFlying() && g.isVisible())
    {
      // The tile hit box is 35 by 43 at offset 15, 16 from its position, and only visible,
      // non-flying tiles can be hit.
      int x1 = g.getX() + (int) (15 * 1.0);
      int y1 = g.getY() + (int) (16 * 1.0);
      Rectangle r = new Rectangle(x1, y1, (int) (35 * 1.0), (int) (43 * 1.0));
      return (r.contains(x, y));
    }

    return false;
  }

  @Override
  public void refresh()
  {
    super.refresh();
    // One failing object stops the rest of this list, but the views below are still refreshed.
    try
    {
      for (GraphObject g : locatedObjects)
      {
        g.refresh();
      }
    }
    catch (Exception e)
    {
      // Continue refreshing the other views, just with less objects
    }

    for (int i = 0; i < 4; i++)
    {
      if (uips[i] != null)
      {
        uips[i].refresh();
      }
    }
    if(borderView != null) borderView.refresh();
    if(board != null) board.refresh();
    if(kartenView != null) kartenView.refresh();
    if(wertungsView != null) wertungsView.refresh();
  }

  public void relax(Player p, boolean siebterplaettchen)
  {
    for (int i = 0; i < p.plaettchen.size(); i++)
    {
      Plaettchen plaettchen = p.plaettchen.elementAt(i);
      GraphObject g = null;
      // If several objects share the id, the last one wins, and one must exist for setZ below.
      for (GraphObject go : locatedObjects)
      {
        if (go.getId() == plaettchen.getId())
        {
          g = go;
        }
      }
      // Spacing is 40 by default; with more than 6 tiles it is 200 / (n - 1), e.g. 9 tiles gives
      // 25; with the flag and more than 2 tiles, 80 / (n - 1) overrides both, e.g. 5 tiles gives
      // 20.
      int abstand = 40;
      if (p.getPlaettchen().size() > 6)
      {
        abstand = 200 / (p.getPlaettchen().size() - 1);
      }

      if (siebterplaettchen && p.getPlaettchen().size() > 2)
      {
        abstand = 80 / (p.getPlaettchen().size() - 1);
      }

      JvPoint pt = this.convertToScreenFromPlayer(p.pos, 118 + (i * abstand), 100);
      // The tile's z is derived from its player view's z, so tiles of one view share a layer.
      g.setZ(uips[p.getPos()].getZ() * 10 + 2);
      NativAnimation ati = new NativAnimation(g);
      ati.setCurve(2);
      ati.setType(1);
      ati.setDuration(10);
      ati.setCenter(pt);
      g.addAnimation(ati);
    }
  }

  @Override
  public void repaint()
  {
    super.repaint();

    repaintPlayer();
  }

  public void repaintPlayer()
  {
    for (int i = 0; i < 4; i++)
    {
      if (uips[i] != null)
      {
        uips[i].repaint();
      }
    }
  }

  public void reset()
  {
    game.reset();

    // Iterating a copy lets locRemove change locatedObjects without disturbing the loop.
    List<GraphObject> locatedObjectsCpy = new ArrayList<GraphObject>();
    for (GraphObject g : locatedObjects)
    {
      locatedObjectsCpy.add(g);
    }
    for (GraphObject g : locatedObjectsCpy)
    {
      this.locRemove(g);
    }
    locatedObjectsCpy.clear();

    gameEndAnimationRunning = false;
    for (int i = 0; i < wertungButtons.length; i++)
    {
      wertungButtons[i].setVisibleState(false);
    }
    hideWertung = true;
    locatedObjects.clear();

    wertungsMousePressed = false;
    wertungsAlpha = 0;
    kartenAlpha = 0;
    wertungsView.setCenter(512, -394);
    kartenView.setCenter(512, KB_KARTEN_UP_Y);
    finishedOnline = false;
  }

  @Override
  public void run()
  {
    runs();

    while (!quit)
    {
      try
      {
        Thread.sleep(60);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }

      this.rundo();

      cki++;

      // Every fifth tick of about 60 ms outside phase 1, each player with selection 2 receives
      // event 6, and that player must be a KIPlayer.
      if (cki > 4 && game.getPhase() != 1)
      {
        for (int i = 0; i < game.anzMitspieler; i++)
        {
          if (spiel.selection[i] == 2)
          {
            ((KIPlayer) game.getPlayerAt(i)).gameEventSingleThread(this.game, 6);
          }
        }
        cki = 0;
      }
    }
  }

  public void runLike()
  {
    this.rundo();

    this.refresh();
  }


  Board board;
  KartenView kartenView;
  Wertung wertungsView;
  BorderView borderView;

  protected int uipsScrollMode;
  protected boolean uipsScrollModeActive;
  protected boolean uipsAutoScrollModeActive;

  UIPlayer[] uips;
  UIWertungBtn[] wertungButtons;

  int cki;

}
