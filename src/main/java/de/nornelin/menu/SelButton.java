package de.nornelin.menu;

import de.nornelin.nativ.Nativ;

/**
 * Segment button with anzSels states; sel is the drawn segment, and the public value is its mirror
 * anzSels - 1 - sel.
 */
public class SelButton extends Comps {
    
    int sel = 0;
    String selName = "selb";
    int anzSels = 3;
    
        
/**
 * Method down.
 * @param x int
 * @param y int
 * @param pointer int
 * @param t int
 * Touch begins: play the click sound
 */
    @Override
    public void down(int x, int y, int pointer, int t) {
        MenuData.playSample("click.wav");
    }
    
    
/**
 * Method draw.
 * @param h Object
 * Paint this element
 */
    @Override
    public void draw(Object h) {
        // Picks the image per segment, e.g. "selb" with sel 2 loads "selb2.png".
        Nativ.drawImage(h, selName + sel + ".png", 0, 0);
    }
    
/**
 * Method getSelected.
 * @return int
 */
    public int getSelected() {
        // Mirrors sel: with 3 segments, drawn segment 0 reports 2 and segment 2 reports 0.
        return anzSels - 1 - sel;
    }
    
/**
 * Method setPos.
 * @param x int
 * @param y int
 */
    public void setPos(int x, int y) {
        super.setPos(x, y, 211, 74);
    }
    
/**
 * Method setSelButton.
 * @param name String
 * @param anz int
 */
    public void setSelButton(String name, int anz) {
        this.selName = name;
        this.anzSels = anz;
    }
    
/**
 * Method setSelected.
 * @param nr int
 */
    public void setSelected(int nr) {
        // Inverse of getSelected, so setSelected(getSelected()) keeps the same segment.
        sel = anzSels - 1 - nr;
        repaint();
    }
    
/**
 * Method up.
 * @param x int
 * @param y int
 * @param pointer int
 * @param t int
 * Touch ends: select the segment under x
 */
    @Override
    public void up(int x, int y, int pointer, int t) {
        // Example: w 211 and 3 segments give breite 70, covering 0-70, 70-140 and 140-210.
        int breite = w / anzSels;
        int old = sel;
        for (int i = 0; i < anzSels; i++) {
            // Both bounds are strict, so x exactly on a boundary such as 70 leaves sel unchanged.
            if (x > breite * i && x < breite * (i + 1)) { sel = i; break; }
        }
        // Fires only on a real change and reports the mirrored value, the same one getSelected
        // returns.
        if (sel != old) MenuMaster.triggerEvent(this, 1, anzSels - 1 - sel);
        repaint();
    }
}
