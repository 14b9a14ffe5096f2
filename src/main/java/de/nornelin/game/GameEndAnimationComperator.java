/*
 * Orders point-detail lists, where element 0 holds the points and the rest are hexes, by their
 * top-most hex and then its left-most position. Lists with fewer than two entries compare as
 * equal.
 */
package de.nornelin.game;

import java.util.Comparator;
import java.util.Vector;

public class GameEndAnimationComperator implements Comparator<Vector<Object>> {

    @Override
    public int compare(Vector<Object> a, Vector<Object> b) {
        int res = -1;
        if (a.size() >= 2 && b.size() >= 2) {
            Hexagon ba[] = new Hexagon[2];
            for (int x = 0; x < 2; ++x) {
                Vector<Object> toAdd;
                if (x == 0)
                    toAdd = a;
                else
                    toAdd = b;
                // Starts at 1 to skip the points entry; every later element is cast to Hexagon.
                for (int y = 1; y < toAdd.size(); ++y) {
                    Hexagon actHex = (Hexagon) toAdd.get(y);
                    // Keeps the hex with the smallest y, and on equal y the smallest x.
                    if (ba[x] == null || ba[x].getY() > actHex.getY()
                            || ba[x].getY() == actHex.getY() && ba[x].getX() > actHex.getX()) {
                        ba[x] = actHex;
                    }
                }
            }
            if (ba[0].getY() < ba[1].getY())
                res = -1;
            else if (ba[0].getY() > ba[1].getY())
                res = 1;
            else if (ba[0].getX() < ba[1].getX())
                res = -1;
            else if (ba[0].getX() > ba[1].getX())
                res = 1;
            else
                res = 0;
        } else
            res = 0;
        return res;
    }

}
