/*
 * Builds and runs the online-game menu page: four player slots (character chooser, name label,
 * mode selector, edit button), a login dialog with name and password fields, and a sliding
 * matchmaking panel with chat and a user list. User input reaches event(), which dispatches on the
 * owner code. Slot changes write MenuData.spiel.onlineSelection (0 empty, 1 user, 2 KI) and
 * onlinePlayer, and are saved with MenuData.writeData. Network messages reach receiveVect, which
 * updates the panel's lists, answers gather queries and switches to the board page. create must
 * run before the other methods, since they use the components it stores in fields.
 */
package de.nornelin.menu;

import de.nornelin.gen.ChatField;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.Vect;

import java.util.ArrayList;
import java.util.Vector;

public class OnlinePage extends SpielPage {
	private CTextField nameField2;
	SelButton selectionButton;
	private DialogOnline table;
	String path = "";
	
	public static void disconnect(){
		MenuData.receiveEvent(6,900,1, 1);
	}   
	
	/**
	 * Goes to page 5 and slides the matchmaking panel back in, with the ready button released and
	 * labelled for searching again; it works on the static MenuData.onlineSpiel instance, so that
	 * must already be set.
	 */
	public static void gameEndBack(){
		MenuMaster.setPage( 5);
		MenuData.onlineSpiel.table.visi = true;
		MenuData.onlineSpiel.table.buttonReady.down = false;
		MenuData.onlineSpiel.table.buttonReady.text = MenuMaster.getText("Suchen");
		MenuData.onlineSpiel.table.buttonReady.repaint();
		MenuData.onlineSpiel.table.popup();
	}
	
	/**
	 * Collects the chosen character of each user slot (-1 for other slots), then asks userCh which
	 * characters each user slot may still have given those choices. It returns false as soon as a
	 * user slot has none left; otherwise it narrows every user slot's chooser to its list.
	 */
	@Override
	public boolean correctUser() {
		boolean ok = true;
		int[] sol = new int[4];
		for (int i = 0; i < 4; i++)
			if (MenuData.spiel.onlineSelection[i] == 1)
				sol[i] = chrChoose[i].getSelected();
			else
				sol[i] = -1;
		for (int i = 0; i < 4; i++) {
			int[] ch = userCh(sol, i);
			if (MenuData.spiel.onlineSelection[i] == 1)
				if (ch.length == 0)
					return false;
				else
					 chrChoose[i].setWerte( ch );
		}
		return ok;
	}
	
	/**
	 * Builds the components in drawing order and also keeps references in fields for the event
	 * handlers. The login widgets get z 100 and the panel z 200, so the panel lies above the
	 * dialog.
	 */
	@Override
	public ArrayList<Comps> create(int index) {
		ArrayList<Comps> cs = new ArrayList<Comps>();
		// back
		CPlainButton back = new CPlainButton();
		back.setImage("back.png");
		back.setPos(5, 5);
		back.layer = 0;
		cs.add(back);
		selectionButton = new SelButton();
		selectionButton.setPos(34, 640, 491, 114);
		selectionButton.setSelButton("butOnl", 4);
		selectionButton.setSelected( 0 );
		cs.add(selectionButton);
 		CButton start = new CButton();
 		start.setPos(535, 640, 491, 114);
 		start.setText("Start");
		cs.add(start);
		for (int i = 0; i < 4; i++) { //four characters
			// Slots are 250 apart: x is 34, 284, 534 and 784, and each frame starts 12 to the left
			// of its slot.
			int x = i*250+34;
			CFrame cf = new CFrame();
			cf.setPos(x-12, 268, 234, 344);
			cs.add(cf);
			//characters
			chrChoose[i] = new CharChoose();
			chrChoose[i].init( 0  );
			chrChoose[i].setPos(x, 280);
			cs.add(chrChoose[i]);
			
			chrTxt[i] = new CTextField(false, new Rectangle(x, 494, 211, 40));
			cs.add(chrTxt[i]);
			
			selBut[i] = new SelButton();
			selBut[i].setPos(x + 10, 538);
			selBut[i].setSelButton("selbo", 2);
			cs.add(selBut[i]);

			crBut[i] = new CPlainButton();
			crBut[i].setImage("edit.png");
			crBut[i].setPos(x + 160, 460);
			cs.add(crBut[i]);
		}

		// Online name
		dialog = new CDialog();
		dialog.setPos(365, 40, 280, 386);
		cs.add(dialog);
		dialog.setZ(100);
		
		frame = new CFrame();
		frame.setText(MenuMaster.getText("Online-Account"));
		frame.setPos(385, 58, 234, 284);
		cs.add(frame);
		frame.setZ(100);
		
		spareButton = new CPlainButton();
		spareButton.setImage("register.png");
		spareButton.setPos(398, 250, 277, 64);
		cs.add(spareButton);
		spareButton.setZ(100);
		
		// The upper field holds the online name and the lower one (nameField) the password,
		// matching how setCreate fills them.
		nameField2 = new CTextField(true, new Rectangle(398, 140, 211, 40));
		Nativ.setTextViewListener(nameField2.nativUIView, nameField2);
		cs.add(nameField2);
		nameField2.setZ(100);
		
		nameField = new CTextField(true, new Rectangle(398, 190, 211, 40));
		Nativ.setTextViewListener(nameField.nativUIView, nameField);
		cs.add(nameField);
		nameField.setZ(100);
		
		okayButton = new CPlainButton();
		okayButton.setImage("okay2.png");
		okayButton.setPos(365, 350, 277, 64);
		okayButton.setDoubleMode( 110 );
		cs.add(okayButton);
		okayButton.setZ(100);
		
		// Hides the login dialog right away; both text fields exist by now, so their native
		// editing is ended as well.
		setCreate(-1);
		
		table = new DialogOnline();
		table.setZ(200);
		// Starts the panel far below the layout so it is off screen until popup() moves it.
		table.setCenter( 512, 1992 );
		cs.add(table);

		return cs;
	}
    
	/**
	 * Owner codes are tested in independent ifs, and the branches from the hidden-panel check on
	 * run only while the panel is hidden.
	 */
	@Override
	public void event(int index, int owner, int selected, int param) {
		// Back handling: with the panel shown it only closes the panel and the four connections;
		// otherwise it leaves for page 0, and a negative owner also resets the online state and
		// queues modal 105 first.
		if (owner < 1) {
			if (table.visi) {
				table.popdown();
				MenuMaster.onlineState = 0;
				for (int i = 0; i < 4; i++)
					Nativ.close( i );
			}
			else {
				if (owner < 0) {
					MenuMaster.onlineState = 0; 
					MenuMaster.modalAfter = 105;
					for (int i = 0; i < 4; i++)
						Nativ.close( i );
				}
				MenuMaster.setPage( 0);
				MenuData.writeData();
			}
		}
		// Only the first anzSpieler slots are checked, and only user slots have their connection
		// closed.
		if (owner == 104) {
			for (int i = 0; i < MenuData.spiel.anzSpieler; i++)
				if (MenuData.spiel.onlineSelection[i] == 1)
					Nativ.close(i);
		}

		// With param 1 the fields are filled with the stored credentials of the slot being edited
		// (empty when no user is found); any other param clears them.
		if (owner == 25) {
			if (param == 1) {
				MUser user = MenuData.getUser( MenuData.spiel.onlinePlayer[workOn] );
				String n = "";
				String p = "";
				if (user != null) {
					n = user.onlineName;
					p = user.onlinePwd;
				}
				Nativ.setTextViewProp(nameField2.nativUIView, "Name...", n, 0);
				Nativ.setTextViewProp(nameField.nativUIView, "Password...", p, 1);
			} else {
				Nativ.setTextViewProp(nameField2.nativUIView, "Name...", "", -1);
				Nativ.setTextViewProp(nameField.nativUIView, "Password...", "", -1);
			}
			MenuData.writeData();
		}
		// Resets the mode selector to 0 when more slots are filled than its value: selector 1 with
		// two filled slots gives 4-1+2 = 5 > 4. While searching, the gather request is sent again.
		if (owner == 1) {
			selectionButton.setSelected( param );
			//How many selected (user)?
			int sel = 0;
			for (int j = 0; j < 4; j++)
				if (MenuData.spiel.onlineSelection[j] > 0)
					sel++;
			if ((4 - selectionButton.getSelected()+ sel > 4))
				selectionButton.setSelected( 0  );
			if (table.buttonReady.down)
				MenuData.sendGather();				
		}
		if (!table.visi) {
			if (owner == 2) {
				// Start needs at least one non-empty slot (user or KI), otherwise modal 101 is
				// shown.
				boolean ok = true;
				int sel = 0;
				for (int j = 0; j < 4; j++)
					if (MenuData.spiel.onlineSelection[j] > 0)
						sel++;
				if (sel == 0) {
					MenuMaster.addModalDialog(101);
					ok = false;
				}
				if (ok) {
					MenuMaster.onlineState = 2;
					MenuData.loginDone = new boolean[4];
					MenuData.writeData();
					// count selected users without an online name
					int missing = 0;
					// The selection test comes first in the &&, so onlineName is read only for
					// user slots.
					for (int j = 0; j < 4; j++) {
						MUser user = MenuData.getUser( MenuData.spiel.onlinePlayer[j] );
						if (MenuData.spiel.onlineSelection[j] == 1 && user.onlineName.length() == 0)
							missing++;
					}
					// With all names present, startOld(false) first moves the panel to y 1392 and
					// startOld(true) then slides it up with the ready button released; otherwise
					// modal 109 is raised above the other views.
					if (missing == 0) {
						MenuData.startGame(2);
						startOld( false );
						startOld( true );
					} else {
						MenuMaster.addModalDialog(109);
						MenuMaster.modalDialog.setZ(1001);
					}
				}
			}
			// Edit buttons map to slots by (owner-7)/5, e.g. owner 17 gives slot 2; setCreate(0)
			// then shows the dialog for that slot.
			if (owner == 7 || owner == 12 || owner == 17 || owner == 22) {
				workOn = (owner - 7) / 5;
				nameField.setText("Neuling");
				setCreate(0);
			}
			if (owner == 29) {
				Nativ.openBrowser("http://www.gameportal.example/Community/Anmelden/");
			}
			// Stores both fields on the user of the edited slot, hides the dialog and saves; the
			// user must exist for that slot.
			if (owner == 28) {
				MUser user = MenuData.getUser( MenuData.spiel.onlinePlayer[workOn] );
				user.onlineName = nameField2.getText();
				user.onlinePwd = nameField.getText();
				setCreate(-1);
				MenuData.writeData();
			}
			// Character choosers map to slots by (owner-4)/5. For a user slot, param is looked up
			// in the user list and correctUser then removes clashes; for a KI slot it is looked up
			// in the KI list.
			if (owner == 4 || owner == 9 || owner == 14  || owner == 19) {
				int which = (owner - 4) / 5;
				if (selBut[which].getSelected() == 1) {
					int index0 = MenuData.getUserAt( param);
					if (index0 > -1) {
						MUser user = MenuData.user.elementAt(index0);
						chrTxt[which].setText(user.name + "");
						MenuData.spiel.onlinePlayer[which] =  "" + user.name;
					}
					correctUser();

				}
				if (selBut[which].getSelected() == 0) {
					chrTxt[which].setText("---");
					MenuData.spiel.onlinePlayer[which] = "";
				}
				if (selBut[which].getSelected() == 2) {
					int index0 = MenuData.getKIAt(param);
					if (index0 > -1) {
						chrChoose[which].setCharMode(0, index0);
						MUser user = MenuData.userKI.elementAt(index0);
						chrTxt[which].setText(MenuMaster.getText(user.name));
						MenuData.spiel.onlinePlayer[which] = "" + user.name;
					}
				}
				MenuData.writeData();
			}
			// Slot mode buttons map by (owner-6)/5. A change is accepted only when selected is 1
			// and the slot to the left is filled, so slots fill from the left.
			if (owner == 6 || owner == 11 || owner == 16  || owner == 21) {
				int which = (owner - 6) / 5;
				if (selected == 1 && (which == 0 || MenuData.spiel.onlineSelection[which - 1] > 0)) {
					// Emptying a slot whose right neighbour is filled is refused and the button
					// reverts, e.g. with slots 0 and 1 filled, setting slot 0 to empty restores
					// its old mode.
					if (( param == 0) && (which < 3) && MenuData.spiel.onlineSelection[which + 1] > 0) {
						selBut[which].setSelected(MenuData.spiel.onlineSelection[which]);
						return;
					} else {
						MenuData.spiel.onlineSelection[which] = param;
						int index0 = 1;
						if ( param == 0)
							correctUser();
						if ( param == 1) {
							// User mode takes the last free human user; with none left the slot
							// falls back to empty and slotSelect is skipped. Modes 0 and 2 keep
							// index0 at 1, so slotSelect runs with ind 1.
							index0 = getLastUser();
							if (index0 == -1) {
								MenuData.spiel.onlineSelection[which] = 0;
								selBut[which].setSelected(0);
							}
						}
						if (index0 > -1)
							slotSelect( param  , which, index0);
						int sel = 0;
						for (int j = 0; j < 4; j++)
							if (MenuData.spiel.onlineSelection[j] > 0)
								sel++;
						if ((4 - selectionButton.getSelected()+ sel > 4))
							selectionButton.setSelected( 0  );
					}
				} else {
					selBut[which].setSelected(0);
				}
				MenuData.writeData();
			}
		}
	}
	
	/**
	 * Scans MenuData.user from the end and returns the first index with bot == -1 whose name is
	 * not already in a user slot; returns -1 when every such user is taken or the list is empty.
	 */
	@Override
	int getLastUser() {
		for (int j = MenuData.user.size() - 1; j > -1; j--) {
			if ( MenuData.user.elementAt( j ).bot == -1 ) {
				String n = MenuData.user.elementAt( j ).name;
				int taken = 0;
				for (int k = 0; k < 4; k++) {
					if (MenuData.spiel.onlineSelection[k] == 1 && MenuData.spiel.onlinePlayer[k].equals( n ))
						taken = 1;
				}
				if (taken == 0)
					return j;
			}
		}
		return -1;
	}

	public DialogOnline getTable() {
		return table;
	}

	/**
	 * Type 20 forwards the first element as a login message; type 94 with the board name resets
	 * the board and shows page 6.
	 */
	public void receiveVect(int id, int typ, Vect vect) {
		if (typ == 20) {
			MenuData.loginMessage( id, (String)vect.elementAt(0) );
		} else if (typ == 94) {
			if (vect.elementAt( 0 ).equals( "KingdomBuilderBoard" )) {
				MenuMaster.board.reset();
				MenuMaster.setPage(6);
			}
		} else if (typ == 10004 && vect.elementAt( 0 ).equals( "GatherTool" )) {
			Vect reply = new Vect();
			reply.putString("GatherTool");
			reply.putInt(3);
			reply.addElement(vect.elementAt( 2 ));
			reply.putInt( 1 );
			Nativ.sendData(id, 20004, reply);
		}

		
		switch (typ) {
		// On connection 0 and the gather channel, element 1 is the action: 0 replaces the whole
		// list with elements 2 onward, 1 adds element 2 and 2 removes it.
		case 6: {
			if (id == 0) {
				String channel = (String)vect.elementAt( 0 );
				if (channel.equals("KingdomBuilderGather")) {
					int act = (Integer)vect.elementAt( 1 );
					if (act == 0) {
						table.userList.list.removeAllElements();
						for (int j = 2; j < vect.size(); j++) {							
							String n = (String)vect.elementAt( j );
							table.userList.addUser( n );
						}							
						table.userList.repaint();
					}
					if (act == 1) {
						String n = (String)vect.elementAt( 2 );
						table.userList.addUser( n );							
					}
					if (act == 2) {
						String n = (String)vect.elementAt( 2 );
						table.userList.removeUser( n );
					}
				}
			}
			break;
		}
		}

		// Element 5 must be a String array; it replaces the waiting list completely.
		if (typ == 10002) {
			if ( vect.elementAt( 0 ).equals( "GatherTool" )) {								
				int ind = ( Integer) vect.elementAt( 1 );
				String [] waiting = ( String[]) vect.elementAt( 5 );
				table.userList.gatherList.removeAllElements();
				for (int i = 0 ; i < waiting.length; i++) 
					table.userList.addWaiting( waiting[ i ]) ;
				table.userList.repaint();
			}			
		} 
		if (typ == 10004) {
			if ( vect.elementAt( 0 ).equals( "GatherTool" )) {
				Vect reply = new Vect();
				reply.putString("GatherTool");
				reply.putInt(3);
				reply.addElement(vect.elementAt( 2 ));
				reply.putInt( 1 );
				Nativ.sendData(id, 20004, reply);
			}
		}
	}
   
	/**
	 * Returns the highest character index at or below par that no user slot has chosen, else the
	 * highest free one counting down from the last user index. Both loops stop at 1, so 0 is never
	 * returned, and -1 means none is free. Example: par 3 with characters 3 and 2 taken gives 1.
	 */
	@Override
	public int setChar( int par) {
		//from par downwards
		for (int cha = par; cha > 0; cha--) {
			boolean open = true;
			for (int i = 0; i < 4; i++) 
				if (MenuData.spiel.onlineSelection[i] == 1)
					if ( cha == chrChoose[i].getSelected() )
						open = false;
			if (open)
				return cha;
		}
		//from the last user downwards
		for (int cha = MenuData.user.size() - 1; cha > 0; cha--) {
			boolean open = true;
			for (int i = 0; i < 4; i++) 
				if (MenuData.spiel.onlineSelection[i] == 1)
					if ( cha == chrChoose[i].getSelected() )
						open = false;
			if (open)
				return cha;
		}		

		return -1;
	}	
	
	/**
	 * Any index other than -1 shows the dialog and -1 hides it. The null checks matter because the
	 * fields may not exist yet. Whenever a slot is being edited, the fields are refilled from that
	 * slot's stored credentials.
	 */
	@Override
	void setCreate( int index) {
		if (index == -1 && nameField != null && nameField2 != null) {
			Nativ.endEditing(nameField.nativUIView);
			Nativ.endEditing(nameField2.nativUIView);
		}
		if (workOn > -1 && index >= -1) {
			MUser user = MenuData.getUser( MenuData.spiel.onlinePlayer[workOn] );
			String n = "";
			String p = "";
			if (user != null) {
				n = user.onlineName;
				p = user.onlinePwd;
			}
			Nativ.setTextViewProp(nameField2.nativUIView, "Name...", n, 0);
			Nativ.setTextViewProp(nameField.nativUIView, "Password...", p, 1);
		}
		dialog.setVisibleState(index != -1);
		spareButton.setVisibleState(index != -1);
		frame.setVisibleState(index != -1);
		nameField2.setVisibleState(index != -1);
		nameField.setVisibleState(index != -1);
		okayButton.setVisibleState(index != -1);
	}
	
	/**
	 * In mode 2 the KI index falls back to 1 when ind is not found. In mode 1 ind is turned into a
	 * user index, setChar picks a free character at or below it, and correctUser may narrow it.
	 * The label then reads MenuData.user at the chooser's selection, so character indices are
	 * user-list indices. The edit button is shown only in mode 1.
	 */
	@Override
	public void slotSelect( int mode, int nr, int ind) {
		// mode 0 nothing, 1 char, 2 KI
		if (mode == 2) {
			int j = MenuData.getKIAt(ind);
			if (j == -1)
				j = 1;
			chrChoose[nr].setCharMode(0, j );
			MUser user = MenuData.userKI.elementAt( j);
			chrTxt[nr].setText(MenuMaster.getText(user.name));
			MenuData.spiel.onlinePlayer[nr] = "" + user.name;
			MenuData.spiel.onlineSelection[nr] = 2;
		}
		if (mode == 1) {
			ind = setChar( MenuData.getUserAt(ind) );
			chrChoose[nr].setCharMode( 2, ind );				
			correctUser();  
			MUser user = MenuData.user
					.elementAt( chrChoose[nr].getSelected() );
			chrTxt[nr].setText(user.name + "");
			MenuData.spiel.onlinePlayer[nr] = "" + user.name;
			MenuData.spiel.onlineSelection[nr] = 1;
		}
		if (mode == 0) {
			chrChoose[nr].setCharMode(-1, 0);
			chrTxt[nr].setText("---");
			MenuData.spiel.onlinePlayer[nr] = "";
			MenuData.spiel.onlineSelection[nr] = 0;
		}
		crBut[nr].setVisibleState(mode == 1);
	}
	
	/**
	 * Only re-applies the hidden position when the panel is already hidden.
	 */
	public void start( boolean delay ) {
		if (!table.visi)
			getTable().popdown();
	}
	
	public void startOld( boolean delay ) {
		if (delay) {
			table.buttonReady.setDown(false);
			table.popup();
		}
		else
			table.setCenter( 512, 1392 );
	}

    /**
     * Toggle button drawn from three images: a left cap at x 0, a middle stretched to width-60
     * from x 30, and a right cap at width-30; the "r" set is used while down. The constructor
     * loads all six images ahead of use.
     */
    class Button extends JavaView {
    	int width = 0;
    	String text = "Dunno";
    	boolean down = false;
		public Button( String text, int wid ) {
			super(new Rectangle(0, 0, wid, 80));
			this.width = wid;
			this.text = text;
			MenuMaster.getImageLocal( path+"bu0.png" );
			MenuMaster.getImageLocal( path+"bu1.png" );
			MenuMaster.getImageLocal( path+"bu2.png" );
			MenuMaster.getImageLocal( path+"bur0.png" );
			MenuMaster.getImageLocal( path+"bur1.png" );
			MenuMaster.getImageLocal( path+"bur2.png" );
		}
		@Override
		public void draw(Object context) {
			Nativ.drawImage(context, path+"bu" + (down?"r":"") + "0.png",0,0);
			Nativ.drawImage(context, path+"bu" + (down?"r":"") + "1.png",30,0,width - 60,80);
			Nativ.drawImage(context, path+"bu" + (down?"r":"") + "2.png",width - 30,0);
			Nativ.setColor(context, 0xffffff, 0xff);
			Nativ.drawString(context, "Helvetica", 32, text, 30, 15, width - 60, 40);
		}
		@Override
		public void motionEvent(GeneralMotionEvent event) {
			// A press toggles the state and sends the update before the label changes; action 1
			// only repaints.
			if (event.lastAction == 0) {
				down = !down;
				sendUpdate();
				if (down)
					text = MenuMaster.getText("Warte...");
				else
					text = MenuMaster.getText("Suchen");
				repaint();
				getTable().repaint();
			}
			else if (event.lastAction == 1) {
				repaint();
			}
		}
		
		/**
		 * Pressed sends the gather request; released sends a gather message with two zeros under
		 * type 20002 to each user slot's connection.
		 */
		public void sendUpdate() {
			if (down)
				MenuData.sendGather();
			else {
				for (int i = 0; i < 4; i++) 
					if (MenuData.spiel.onlineSelection[i] == 1) {
						Vect vv = new Vect();
						vv.addElement( "GatherTool" );
						vv.addElement( 0 );
						vv.addElement( 0 );
						Nativ.sendData(i, 20002, vv);
					}
			}
		}

		public void setDown(boolean d) {
			this.down = d;
			this.repaint();
		}
    }

	/**
	 * Matchmaking panel with chat, user list and ready button; popup and popdown animate its
	 * center over a duration of 8, and visi changes at once rather than when the animation ends.
	 */
	class DialogOnline extends Comps {
		int h = 500;
		int w = 860;
		boolean visi = false;
		Button buttonReady;
		UserList userList;
		ChatField chat;
		
		public DialogOnline() {
			super( "", new Rectangle(0, 0, 899, 544));
			Nativ.loadImage(path + "dialogbg.png");
			buttonReady = new Button(MenuMaster.getText("Suchen"), 210);
			buttonReady.setCenter( 750, 480 );
			userList = new UserList();
			chat = new ChatField(0, 0, 0, 610, 330);
			addView( chat );
			addView( userList );
			chat.setCenter( 550, 270);
			chat.setMode( 1, "KingdomBuilderGather"  );
			chat.setShift( 100  );
			chat.setShowChannelUser(false);
			chat.setFontSize(18);
			userList.setCenter( 146, 270 );
			popdown();
			addView( buttonReady );
		}
		
		@Override
		public void draw(Object context) {
			h = 450;
			w = 860;
			Nativ.drawImage(context, path+"dialogbg.png",0,0);
			Nativ.setColor(context, 0xffffff);
			Nativ.drawString(context, "Helvetica", 46, MenuMaster.getText("Online Spiel"), 20, 24, w, 80);
			if (buttonReady.down)
				Nativ.drawString(context, "Helvetica", 16, MenuMaster.getText("Warte auf Mitspieler"), 20, 80, w, 20);
			else
				Nativ.drawString(context, "Helvetica", 16, MenuMaster.getText("Druecke Suchen"), 20, 80, w, 20);
		}
		
		@Override
		public void layout() {
			// Scales the chat font against the background scale, e.g. scale 0.5 gives 36; the
			// hidden position is recomputed because it depends on screen height.
			chat.setFontSize( (int)(18 / MenuMaster.backGrounds[5].scale  ) );
			if (!getTable().visi)
				getTable().popdown();
			super.layout();
		}
		
		@Override
		public void motionEvent(GeneralMotionEvent event) {
			repaint();
		}
		
		public void popdown() {
				NativAnimation offen = new NativAnimation(this);
				// The target y is twice the screen height divided by the inner scale, which puts
				// the panel below the visible area.
				offen.setCenter( 512, (int)( (Nativ.getScreenHeight() + Nativ.getScreenHeight()) / MenuMaster.backGroundsInner[5].scale ) );
				offen.setDuration( 8 );
				addAnimation(offen);
				visi = false;
		}
		
		public void popup() {
			NativAnimation offen = new NativAnimation(this);
			offen.setCenter( 512, 322  );
			offen.setDuration( 8 );
			addAnimation(offen);
			visi = true;
			buttonReady.down = false;
			buttonReady.text = MenuMaster.getText("Suchen");
			buttonReady.repaint();
		}
	}

	/**
	 * Shows channel users (list) in rows 24 apart from y 8. A user whose name begins a waiting
	 * entry is drawn in green with that entry's text; when several entries match, the last one
	 * wins.
	 */
	class UserList extends JavaView {
		int left = 10;
		Vector<String> list = new Vector<String>();
		Vector<String> gatherList = new Vector<String>();
		
		public UserList( ) {
			super(new Rectangle(0, 0, 160, 330));
		}
		public void addUser(String name ) {
			this.list.add( name );
			repaint();
		}
		
		public void addWaiting(String name ) {
			this.gatherList.add( name );
			repaint();
		}
		
		@Override
		public void draw(Object context) {
			Nativ.setLineStyle(context, 0xffffff, 4);
			Nativ.drawRoundRect(context, 2, 2, 160-4, 330-4, 20);
			Nativ.setColor(context, 0x0, 0xff);
			for (int i0 = 0; i0 < list.size(); i0++) {
				String name = list.elementAt(i0);
				 int index = -1;
				 for (int j = 0; j < gatherList.size(); j++) 
					 if ( gatherList.elementAt(j).startsWith( name )  ) 
							 index = j;
				 if (index > -1) {
					 name = gatherList.elementAt(index);
					 Nativ.setColor(context, 0x90ff90, 0xff);
				 } else
					 Nativ.setColor(context, 0xffffff, 0xff);
				Nativ.drawString(context, "Helvetica", 18, name, left, i0*24+8, 160-left*2, 42);
			}			
		}
		
		/**
		 * Removes only the first entry equal to name.
		 */
		public void removeUser(String name ) {
			this.list.remove( name );
			repaint();
		}

	}

}
