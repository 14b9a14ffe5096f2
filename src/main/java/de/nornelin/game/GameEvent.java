/*
 * Carries one game change: the source game, an event type that is -1 until set, and the arrays of
 * old and new data. The copy constructor shares the same arrays instead of duplicating them. The
 * j2objc @Weak annotation makes src a weak reference in translated Objective-C code.
 */
package de.nornelin.game;

import com.google.j2objc.annotations.Weak;

import java.io.Serializable;

class GameEvent implements Serializable {
    private static final long serialVersionUID = 1682489794066303787L;
    @Weak
    KingdomBuilderGame src;
    int eventType = -1;
    Object[] oldData;
    Object[] newData;

    public GameEvent(GameEvent e) {
        src = e.src;
        eventType = e.eventType;
        oldData = e.oldData;
        newData = e.newData;
    }

    public GameEvent(KingdomBuilderGame src, int eventType, Object[] oldData, Object[] newData) {
        this.src = src;
        this.eventType = eventType;
        this.oldData = oldData;
        this.newData = newData;
    }
}
