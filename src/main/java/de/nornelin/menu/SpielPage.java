/*
 * Builds and runs the game-setup page: four player slots, plus a hidden create-user dialog drawn
 * above them. Each slot has a frame, a character chooser, a name field, a three-state selection
 * button, and create and delete buttons. create fills the slot arrays and dialog fields, so it
 * must run before event or any slot helper touches them. event dispatches on the event type, and
 * per-slot types step by five. It keeps MenuData.spiel.selection (0 empty, 1 human, 2 AI) and
 * MenuData.spiel.player in step with the slot widgets and saves through MenuData.writeData. workOn
 * carries a slot index from a create or delete request to the later dialog answer.
 */
package de.nornelin.menu;

import de.nornelin.gen.IntVector;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;

import java.util.ArrayList;

public class SpielPage {
    
    /**
     * Slot index that the create or delete dialog answer applies to; it is -1 until a request sets
     * it, and the answer handlers index the slot arrays with it.
     */
    int workOn = -1;
    CDialog dialog;
    CharChoose avatarChooser;
    CTextField nameField;
    CPlainButton okayButton;
    CFrame frame;
    CPlainButton spareButton;
    
    /**
     * Per-slot widgets for slots 0 to 3, all filled by create.
     */
    CPlainButton[] crBut = new CPlainButton[4];
    CPlainButton[] delBut = new CPlainButton[4];
    SelButton[] selBut = new SelButton[4];
    CTextField[] chrTxt = new CTextField[4];
    CharChoose[] chrChoose = new CharChoose[4];
    
/**
 * Method userCh.
 * @param wo int[]
 * @param skip int
 * @return int[]
 */
    public static int[] userCh(int[] wo, int skip) {
        // Collects indices of MenuData.user that no slot other than skip holds; wo gives each
        // slot's chosen user index, or -1. Example: wo {2,-1,0,-1}, skip 0, four users: only slot
        // 2's index 0 is excluded, giving {1,2,3}.
        IntVector v = new IntVector();
        for (int i = 0; i < MenuData.user.size(); i++) {
            boolean nutzen = false;
            for (int j = 0; j < wo.length; j++) {
                if (skip == j) continue;
                if (i == wo[j]) nutzen = true;
            }
            if (!nutzen) v.addElement(i);
        }
        
        return v.getArray();
    }
    
/**
 * Method cleanPlayer.
 * @param nr int
 */
    public void cleanPlayer(int nr) {
        // Resets slot nr to empty: placeholder text, no player, selection 0, hidden buttons and
        // chooser mode -1.
        chrTxt[nr].setText("---");
        MenuData.spiel.player[nr] = "";
        MenuData.spiel.selection[nr] = 0;
        
        delBut[nr].setVisibleState(false);

        selBut[nr].setSelected(0);
        crBut[nr].setVisibleState(false);
        chrChoose[nr].setCharMode(-1, 0);
    }
    
/**
 * Method correctUser.
 * @return boolean
 * set charchoser modes after a user has been selected: mode of all charchoosers is set, to reflect any chosen user
 */
    public boolean correctUser() {
        // ok never changes. The result is false only when some human slot has no free user left,
        // and that return comes before later slots are updated.
        boolean ok = true;
        // Chosen user per human slot, -1 for empty and AI slots so userCh ignores them.
        int[] wo = new int[4];
        for (int i = 0; i < 4; i++)
        if (MenuData.spiel.selection[i] == 1)
          wo[i] = chrChoose[i].getSelected();
        else wo[i] = -1;
        
        // Limits each human slot's chooser to users the other slots do not hold, so one user
        // cannot sit in two slots.
        for (int i = 0; i < 4; i++) {
            int[] neu = userCh(wo, i);
            if (MenuData.spiel.selection[i] == 1) {
                if (neu.length == 0) return false;
                chrChoose[i].setWerte(neu);
            }
        }
        return ok;
    }
    
/**
 * Method create.
 * @param w int
 * @return ArrayList
 * create comps
 */
    public ArrayList<Comps> create(int w) {
        ArrayList<Comps> v = new ArrayList<Comps>();
        CPlainButton back = new CPlainButton();
        back.setImage("back.png");
        back.setPos(5, 5);
        back.layer = 0;
        v.add(back);
        
        CButton optionen = new CButton();
        optionen.setPos(34, 640, 491, 114);
        optionen.setText("Optionen");
        optionen.disabled = false;
        v.add(optionen);
        CButton spielen = new CButton();
        spielen.setPos(535, 640, 491, 114);
        spielen.setText("Spielen");
        v.add(spielen);
        
        int off = 268;
        
        // Slot i sits at x = 34 + 250 * i, with its frame 12 pixels further left and above; e.g.
        // slot 2 is at x 534 and its frame at 522.
        for (int i = 0; i < 4; i++) {
            CFrame rahmen = new CFrame();
            rahmen.setPos(34 + 250 * i - 12, off, 234, 344);
            v.add(rahmen);
            
            chrChoose[i] = new CharChoose();
            chrChoose[i].init(0);
            chrChoose[i].setPos(34 + 250 * i, off + 12);
            v.add(chrChoose[i]);
            chrTxt[i] = new CTextField(false, new Rectangle(34 + 250 * i, off + 226, 211, 40));
            v.add(chrTxt[i]);
            selBut[i] = new SelButton();
            selBut[i].setPos(34 + 250 * i + 10, off + 270);
            v.add(selBut[i]);
            crBut[i] = new CPlainButton();
            crBut[i].setImage("create.png");
            crBut[i].setPos(34 + 250 * i + 160, off + 192);
            v.add(crBut[i]);
            
        }
        
        // Delete buttons share the create button's x but sit near the top of the frame instead of
        // the bottom.
        for (int i = 0; i < 4; i++) {
            CPlainButton delete = new CPlainButton();
            delete.setImage("delete.png");
            delete.setPos(34 + 250 * i + 160, off + 12);
            
            delBut[i] = delete;
            v.add(delete);
            
        }
        
        
        
        //Rahmen
        dialog = new CDialog();
        // The dialog parts get z values from 99 to 102 so they draw above the slot widgets.
        dialog.setPos(365, 40, 280, 386);
        v.add(dialog);
        dialog.setZ(99);
        frame = new CFrame();
        frame.setPos(385, 58, 234, 284);
        v.add(frame);
        frame.setZ(100);
        avatarChooser = new CharChoose();
        avatarChooser.init(0);
        // The avatar chooser offers the values 1 to 10.
        int[] wo = new int[10];
        for (int i = 0; i < wo.length; i++)
          wo[i] = 1 + i;
        avatarChooser.setWerte(wo);
        avatarChooser.setPos(398, 70);
        v.add(avatarChooser);
        avatarChooser.setZ(102);
        nameField = new CTextField(true, new Rectangle(398, 290, 211, 40));
        
        Nativ.setTextViewListener(nameField.nativUIView, nameField);
        v.add(nameField);
        nameField.setZ(101);
        
        okayButton = new CPlainButton();
        okayButton.setImage("okay2.png");
        okayButton.setPos(365, 350, 277, 64);
        okayButton.setDoubleMode(110);
        v.add(okayButton);
        okayButton.setZ(101);
        
        // Starts hidden until a create request or an exhausted user list opens it.
        setCreate(-1);
        
        return v;
    }
    
/**
 * Method event.
 * @param source int
 * @param typ int
 * @param code int
 * @param ac int
 * react to events
 */
    public void event(int source, int typ, int code, int ac) {
        // Type 1 switches to page 3 and saves.
        if (typ == 1) {
            MenuMaster.setPage(3);
            MenuData.writeData();
        }
        
        if (typ == 2) {        //ok/spiel
            // A game needs at least one human slot and at least two filled slots. One human and no
            // AI opens dialog 102; two AIs alone open 101.
            int kis = 0;
            int users = 0;
            for (int i = 0; i < 4; i++) {
                if (MenuData.spiel.selection[i] == 1) users++;
                if (MenuData.spiel.selection[i] == 2) kis++;
            }
            if (users <= 0) {
                MenuMaster.addModalDialog(101);
                return;
            }
            if (kis + users < 2) {
                MenuMaster.addModalDialog(102);
                return;
            }
            MenuData.writeData();
            MenuData.startGame(1);
        }
        
        // Create buttons map to a slot by (typ - 7) / 5, so 7, 12, 17 and 22 give slots 0 to 3;
        // e.g. 17 gives slot 2.
        if (typ == 7 || typ == 12 || typ == 17 || typ == 22) {        //create
            int nr = -1;
            nr = (typ - 7) / 5;
            workOn = nr;
            workedOn = 1;
            setCreate(0);
        }
        
        
        // A confirmed deletion (ac 1) removes the user in slot workOn and turns the slot into an
        // AI slot. slotSelect first fills it with the AI found for 0, or AI index 1 when none is
        // found, then the AI found for ac replaces that one if it exists.
        if (typ == 108 && ac == 1) {
            MenuData.deleteUser(MenuData.spiel.player[workOn]);
            int nr = workOn;
            MenuData.spiel.selection[nr] = 2;
            
            delBut[nr].setVisibleState(false);
            
            
            selBut[nr].setSelected(2);
            
            int index = 0;
            
            if (index > -1) slotSelect(2, nr, 0);
            
            index = MenuData.getKIAt(ac);
            nr = workOn;
            if (index > -1) {
                chrChoose[nr].setCharMode(0, index);
                MUser u = MenuData.userKI.elementAt(index);
                chrTxt[nr].setText(MenuMaster.getText(u.name));
                MenuData.spiel.player[nr] = "" + u.name;
            }
            MenuData.writeData();
            //1->Humans
            //2->Kis
        }
        
        //delete user: ask for confirmation
        if (typ == 23 || typ == 24 || typ == 25 || typ == 26) {
            // Delete buttons map 23 to 26 onto slots 0 to 3. Deletion happens only when dialog 108
            // answers with ac 1, and that answer reads the workOn stored here.
            workOn = typ - 23;
            setCreate(-1);
            MenuMaster.addModalDialog(108);
        }
        
        //Create User:
        if (typ == 31) {
            // ac 1 is the okay answer; any other answer turns the slot into an AI slot, as after a
            // deletion.
            if (ac == 1) {
                
                // A name needs at least three characters, else dialog 100 opens, and must not
                // match an existing user, else dialog 103 opens; e.g. "Al" is refused.
                if (nameField.getText() != null && nameField.getText().length() > 2) {
                    if (MenuData.getUser(nameField.getText()) != null) {
                        MenuMaster.addModalDialog(103);
                    } else {
                        MUser u = new MUser();
                        u.name = nameField.getText();
                        u.avatar = avatarChooser.getSelected();
                        MenuData.user.add(u);
                        
                        setCreate(-1);
                        int nr = workOn;
                        // getLastUser searches from the end of the user list, where the new user
                        // was just appended.
                        chrChoose[nr].setCharMode(2, getLastUser());
                        chrTxt[nr].setText("" + u.name);
                        MenuData.spiel.player[nr] = "" + u.name;
                        // Runs after the slot takes the new user so that the other human choosers
                        // drop it.
                        correctUser();
                        MenuData.writeData();
                    }
                    
                } else MenuMaster.addModalDialog(100);
            } else {
                int nr = workOn;
                MenuData.spiel.selection[nr] = 2;
                
                delBut[nr].setVisibleState(false);
                
                
                selBut[nr].setSelected(2);
                
                int index = 0;
                
                if (index > -1) slotSelect(2, nr, 0);
                
                index = MenuData.getKIAt(ac);
                nr = workOn;
                if (index > -1) {
                    chrChoose[nr].setCharMode(0, index);
                    MUser u = MenuData.userKI.elementAt(index);
                    chrTxt[nr].setText(MenuMaster.getText(u.name));
                    MenuData.spiel.player[nr] = "" + u.name;
                }
                setCreate(-1);
            }
            // Runs for every dialog answer, okay or not, ending editing on the name field.
            Nativ.endEditing(nameField.nativUIView);
        }
        
        //character chooser changed:
        if (typ == 4 || typ == 9 || typ == 14 || typ == 19) {
            
            // Chooser events 4, 9, 14 and 19 map to slots 0 to 3. ac is the chooser's new value,
            // looked up as a user or as an AI depending on the slot's button state.
            int nr = -1;
            nr = (typ - 4) / 5;
            
            if (selBut[nr].getSelected() == 1) {
                int index = MenuData.getUserAt(ac);
                if (index > -1) {
                    MUser u = MenuData.user.elementAt(index);
                    chrTxt[nr].setText("" + u.name);
                    MenuData.spiel.player[nr] = "" + u.name;
                }
                // Frees the slot's previous user for the other choosers and removes the new one
                // from them.
                correctUser();
            }
            if (selBut[nr].getSelected() == 0) {
                chrTxt[nr].setText("---");
                MenuData.spiel.player[nr] = "";
            }
            
            if (selBut[nr].getSelected() == 2) {
                int index = MenuData.getKIAt(ac);
                nr = (typ - 4) / 5;
                if (index > -1) {
                    chrChoose[nr].setCharMode(0, index);
                    MUser u = MenuData.userKI.elementAt(index);
                    chrTxt[nr].setText(MenuMaster.getText(u.name));
                    MenuData.spiel.player[nr] = "" + u.name;
                }
                
            }
            
            MenuData.writeData();
        }
        
        if (typ == 6 || typ == 11 || typ == 16 || typ == 21) {    //slots
            // Selection button events 6, 11, 16 and 21 map to slots 0 to 3; code 1 marks a changed
            // selection and ac is the new state.
            int nr = (typ - 6) / 5;
            // Slots fill from the left: a slot after the first changes only when its left
            // neighbour is filled, else its button reverts to empty. Example: with selection
            // {1,2,0,0}, slot 3 is refused.
            if (code == 1 && (nr == 0 || MenuData.spiel.selection[nr - 1] > 0)) {
                // Emptying a slot is refused while the slot to its right is filled, and the button
                // shows the stored state again.
                if (ac == 0 && nr < 3 && MenuData.spiel.selection[nr + 1] > 0) {
                    selBut[nr].setSelected(MenuData.spiel.selection[nr]);
                    return;
                } else {
                    MenuData.spiel.selection[nr] = ac;
                    
                    
                    int fill = 1;
                    
                    // Emptying releases the slot's user to the remaining human choosers.
                    if (ac == 0) correctUser();
                    if (ac == 2) fill = 1;
                    if (ac == 1) {
                        // A human slot takes the last free non-bot user. With none left, the
                        // create dialog opens for this slot with a default name and slotSelect is
                        // skipped, so the dialog answer decides the slot.
                        fill = getLastUser();
                        if (fill == -1) {
                            
                            workOn = nr;
                            nameField.setText("Neuling");
                            setCreate(0);
                            
                        }
                    }
                    if (fill > -1) slotSelect(ac, nr, fill);
                    
                }
            } else selBut[nr].setSelected(0);
            MenuData.writeData();
        }
        
    }
    
/**
 * Method getLastUser.
 * @return int
 */
    int getLastUser() {
        // Scans users from the end and returns the first with bot -1 whose name is not the player
        // of any human slot, or -1. Human slots need a non-null player name for the equals test.
        for (int i = MenuData.user.size() - 1; i > -1; i--)
        if (MenuData.user.elementAt(i).bot == -1) {
            String name = MenuData.user.elementAt(i).name;
            boolean found = false;
            for (int k = 0; k < 4; k++)
            if (MenuData.spiel.selection[k] == 1 && MenuData.spiel.player[k].equals(name)) found = true;
            
            if (found == false) return i;
        }
        return -1;
    }
    private int workedOn;
    
    
/**
 * Method movePlayer.
 * @param from int
 * @param to int
 */
    public void movePlayer(int from, int to) {
        // Acts on slot workOn: makes it an AI slot with its delete button hidden. slotSelect fills
        // it with the AI found for 0, then the AI found for 1 replaces that one if it exists.
        int nr = workOn;
        MenuData.spiel.selection[nr] = 2;
        
        delBut[nr].setVisibleState(false);
        
        selBut[nr].setSelected(2);
        
        int index = 0;
        
        if (index > -1) slotSelect(2, nr, 0);
        
        index = MenuData.getKIAt(1);
        nr = workOn;
        if (index > -1) {
            chrChoose[nr].setCharMode(0, index);
            MUser u = MenuData.userKI.elementAt(index);
            chrTxt[nr].setText(MenuMaster.getText(u.name));
            MenuData.spiel.player[nr] = "" + u.name;
        }
    }
    
/**
 * Method setChar.
 * @param nr int
 * @return int
 * get a Character that is not yet selected
 */
    public int setChar(int nr) {
        
        // Returns a user index that no human slot's chooser holds. It searches from nr down to 1,
        // then from the last user down to 1, so index 0 is never returned and -1 means none.
        // Example: nr 3 with human choosers on 3 and 2 gives 1. A negative nr skips the first
        // search.
        for (int i = nr; i > 0; i--) {
            boolean ok = true;
            for (int j = 0; j < 4; j++)
            if (MenuData.spiel.selection[j] == 1 && i == chrChoose[j].getSelected()) ok = false;
            
            if (ok == true) return i;
        }
        for (int i = MenuData.user.size() - 1; i > 0; i--) {
            boolean ok = true;
            for (int j = 0; j < 4; j++)
            if (MenuData.spiel.selection[j] == 1 && i == chrChoose[j].getSelected()) ok = false;
            
            if (ok == true) return i;
        }
        return -1;
    }
    
/**
 * Method setCreate.
 * @param r int
 * Make the create-user-dialog visible
 */
    void setCreate(int r) {
        // Any r other than -1 shows all five dialog parts; -1 hides them.
        dialog.setVisibleState(r != -1);
        frame.setVisibleState(r != -1);
        avatarChooser.setVisibleState(r != -1);
        nameField.setVisibleState(r != -1);
        okayButton.setVisibleState(r != -1);
    }
    
/**
 * Method slotSelect.
 * @param status int
 * @param nr int
 * @param eig int
 */
    public void slotSelect( int status, int nr, int eig) {
        if (status == 2) {        //Kis auswaehlen
            
            int index = MenuData.getKIAt(eig);
            
            // An AI not found for eig falls back to AI index 1.
            if (index == -1) index = 1;
            chrChoose[nr].setCharMode(0, index);
            MUser u = MenuData.userKI.elementAt(index);
            
            
            chrTxt[nr].setText(MenuMaster.getText(u.name));
            MenuData.spiel.player[nr] = "" + u.name;
            MenuData.spiel.selection[nr] = 2;
        }
        if (status == 1) {        //User auswaehlen
            // setChar avoids users held by other human slots. correctUser then narrows the
            // choosers, and the name is read back from this slot's chooser.
            int index = setChar(MenuData.getUserAt(eig));
            chrChoose[nr].setCharMode(2, index);
            correctUser();
            MUser u = MenuData.user.elementAt(chrChoose[nr].getSelected());
            chrTxt[nr].setText( "" + u.name);
            MenuData.spiel.player[nr] = "" + u.name;
            MenuData.spiel.selection[nr] = 1;
        }
        if (status == 0) {
            chrChoose[nr].setCharMode(-1, 0);
            chrTxt[nr].setText("---");
            MenuData.spiel.player[nr] = "";
            MenuData.spiel.selection[nr] = 0;
        }
        // Create and delete buttons show only for human slots.
        crBut[nr].setVisibleState(status == 1);
        delBut[nr].setVisibleState(status == 1);
    }
    
}
