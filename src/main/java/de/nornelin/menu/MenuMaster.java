/*
 * Drives the menu pages and online play of a board game. createFramework builds a view per page,
 * loads images, sounds and texts, and registers each page's components. setPage and a 60 ms
 * background loop (run calling rundo) switch pages with animations and tick either the visible
 * components or the board. Messages from the per-seat server connections enter through
 * receiveVect, which routes chat, game state and tool reports. The tool handlers keep per-seat
 * room and place data and schedule rejoin commands and cancel notices that rundo acts on later.
 * Nearly all state is static and shared, so createFramework must run before setPage, layout or
 * rundo.
 */
package de.nornelin.menu;

import de.nornelin.game.KiBuChatField;
import de.nornelin.game.KingdomBuilderBoard;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.Image;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.Data;
import de.nornelin.server.Pkg;
import de.nornelin.server.Vect;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Only quit and running belong to an instance; every other field is static, so the run loop and
 * the connection callbacks work on the same data.
 */
public class MenuMaster  implements Runnable {
	
	/**
	 * Values stored in onlineCancelReason. rundo shows them via board.updateAcceptRefuse shifted
	 * by 10, so REASON_IN_GAME_WAITING_FOR_START (3) arrives as 13.
	 */
	public static final int REASON_IN_GAME_NOT_AT_TABLE = 0;
	public static final int REASON_IN_GAME_WAITING_FOR_JOIN = 2;
	public static final int REASON_IN_GAME_WAITING_FOR_START = 3;
	public static final int REASON_MANUAL_RESET = 4;
	public static final int REASON_NOT_IN_GAME = 1;

	public static Object base;
	public static JavaView baseJavaView;

	/**
	 * Indexed by page number. createFramework fills them from MenuData.background and puts a plain
	 * BackgroundView into slot 6 for the game board; components with layer other than 0 go into
	 * the inner view.
	 */
	public static BackgroundView[] backGrounds = new BackgroundView[8];
	public static BackgroundView[] backGroundsInner = new BackgroundView[8];
	public static KingdomBuilderBoard board;
	
	/**
	 * curPage starts at 0; nextPage -1 means no page change is pending in rundo.
	 */
	public static int curPage, nextPage = -1;
	/**
	 * Progress of a page change in rundo: it grows by 30 each tick and the change completes at
	 * 768.
	 */
	public static int offP = 0;
	public static String language = "de";

	public static ArrayList<Comps> comps = new ArrayList<Comps>();
	public static Hashtable<String, String> texte = new Hashtable<String, String>();
	
	/**
	 * Above 0 while online; receiveVect treats 2 differently when a connection is lost.
	 */
	static int onlineState = 0;
	/**
	 * -1 means no notice is pending; otherwise rundo shows this reason once onlineCancelTime has
	 * passed.
	 */
	static int onlineCancelReason = -1;
	/**
	 * Set by a "%" reset request; the next change of cause then clears the pending reason instead
	 * of scheduling a notice.
	 */
	static boolean onlineMasterreset = false;
	/**
	 * Per seat: the room last reported, prefixed with "+" when the seat must send "/game" before
	 * "/join"; null when no room is known.
	 */
	static String[] lastGameToolRooms = new String[4];
	/**
	 * Per seat: the 0-based place in that room, or -1 when no place is known.
	 */
	static int[] lastGameToolPlaces = new int[4];
	/**
	 * Time of the last LastGameTool report; rundo calls doLastGameJoin 5 seconds after it, and 0
	 * disables that.
	 */
	static long lastLastGameData = 0;
	/**
	 * Per seat: the join request already answered with "/accept", so each distinct request is
	 * accepted only once.
	 */
	static String[] lastAutoAccept = new String[4];
	public static Vector<VisibleScreenRectChangedListener> vsrcListener = new Vector<VisibleScreenRectChangedListener>();

	/**
	 * Replaces any open dialog. Dialog 107 is centred, 400 wide at y 50, so on a 1024 wide screen
	 * it starts at x 312; others start at width/20, here 51. Z 1001 keeps it above the page
	 * components, and triggerEvent sends the next event to it.
	 */
	public static void addModalDialog(int pNr){
		Dimension dim = getScreenSize();
		CTextImageDialog note = new CTextImageDialog(pNr, getText("Dialog"+pNr));
		delModalDialog();
		if(pNr==107){
			note.setPos(dim.width/2-200,50,400,320);
		}else{
			note.setPos(dim.width/20, 100,300,220);
		}
		note.setPage(curPage);
		note.pNr = pNr;
		comps.add(note);
		note.setZ(1001);
		backGrounds[curPage].addView(note);
		modalDialog = note;
	}
	/**
	 * Shows the two texts joined with "|" in place of a looked-up text; pNr is stored only
	 * afterwards, so it is not used for the lookup.
	 */
	public static void addModalDialog(int pNr, String t1, String t2){
		Dimension dim = getScreenSize();
		CTextImageDialog note = new CTextImageDialog(-1, t1+"|"+t2);
		delModalDialog();
		note.setPos(dim.width/20, 100,300,220);
		note.setPage(curPage);
		note.pNr = pNr;
		comps.add(note);
		note.setZ(1001);
		backGrounds[curPage].addView(note);
		modalDialog = note;
	}
	public static void addVisibleScreenRectChangedListener(VisibleScreenRectChangedListener listener){
		vsrcListener.add(listener);
	}
	/**
	 * Drops each seat's chat field so that getChat creates a fresh one on next use.
	 */
	public static void clearChats(){
		for(int n=0;n<chats.length;n++){
			if(chats[n]!=null){
				chats[n].removeView(null);
				chats[n] = null;
			}
		}
	}
	/**
	 * Resets all seats to no room and no place; lastLastGameData is left as it is.
	 */
	public static void clearLastGameTool(){
		for(int n=0;n<lastGameToolRooms.length;n++){
			lastGameToolRooms[n] = null;
			lastGameToolPlaces[n] = -1;
		}
	}
	/**
	 * Earliest time at which rundo may show onlineCancelReason; set 5 seconds ahead.
	 */
	static long onlineCancelTime;
	/**
	 * Does nothing when no dialog is open; otherwise detaches it from comps and from the view
	 * tree.
	 */
	public static void delModalDialog(){
		if(modalDialog!=null){
			comps.remove(modalDialog);
			modalDialog.removeView(modalDialog);
			modalDialog = null;
		}
	}
	public static void demoSelect(){
		addModalDialog(107);
	}
	/**
	 * The timer is cleared first so that rundo does not call this again for the same reports.
	 */
	public static void doLastGameJoin(){
		lastLastGameData = 0;
		int count = 0, countNN = 0;
		for(int n=0;n<4;n++){
			if(MenuData.spiel.onlineSelection[n]==1)count++;
		}
		// Seats without a room are ignored; when no seat has one, allFull stays true and nothing
		// is sent.
		boolean allFull = true;
		for(int n=0;n<lastGameToolRooms.length;n++){
			if(lastGameToolRooms[n]!=null){
				countNN++;
				if(lastGameToolPlaces[n]==-1)allFull=false;
			}
		}
		if(allFull){
			for(int n=0;n<lastGameToolRooms.length;n++){
				if(lastGameToolRooms[n]!=null && lastGameToolRooms[n].length()>0){
					// Places are 0-based but "/join" takes a 1-based number: room "+abc" with
					// place 2 sends "/game abc" and then "/join 3".
					if(lastGameToolRooms[n].length()>0 && lastGameToolRooms[n].charAt(0)=='+')sendString(n, "/game "+lastGameToolRooms[n].substring(1));
					sendString(n, "/join "+(lastGameToolPlaces[n]+1));
				}
			}
		}else{
			// At least one seat knows its room but not its place, so every connection asks for
			// GatherTool data again with values 0 and 1.
			Vect v = new Vect();
			v.addElement("GatherTool");
			v.addElement(new Integer(0));
			v.addElement(new Integer(1));
			for(int n=0;n<4;n++){
				Nativ.sendData(n, 20002, v);
			}
		}
	}
	/**
	 * v arrives without its "LastGameTool" tag: element 2 is the room and element 3 the place.
	 * room keeps the value without the "+" added for 10015 and 10016.
	 */
	public static void evaluateLastGameToolState(int pNr, int typ, Vect v){
		lastGameToolRooms[pNr] = (String)v.elementAt(2);
		String room = lastGameToolRooms[pNr];
		lastGameToolPlaces[pNr] = -1;
		int place = ((Integer)v.elementAt(3)).intValue();
		boolean gatherPlace = false;
		switch(typ){
		// Falls through into 10017, so these types also store the place and allow the gather
		// request.
		case 10015:case 10016:lastGameToolRooms[pNr] = "+"+ lastGameToolRooms[pNr];
		case 10017:	
			lastGameToolPlaces[pNr] = place;
			gatherPlace = true;
			break;
		case 10018: lastGameToolPlaces[pNr] = -1; break;
		// The seat leaves the room; returning here leaves the rejoin timer untouched.
		case 10019: 
			lastGameToolRooms[pNr] = null;
			lastGameToolPlaces[pNr] = -1;
			return;
		}
		lastLastGameData = System.currentTimeMillis();
		
		int count = 0, countNN = 0;
		for(int n=0;n<4;n++){
			if(MenuData.spiel.onlineSelection[n]==1)count++;
		}
		// Another seat with a room turns the gather request off; if that seat's room, with "+"
		// removed, differs from this one, this seat's place is dropped back to -1.
		for(int n=0;n<lastGameToolRooms.length;n++){
			if(lastGameToolRooms[n]!=null){
				countNN++;
				if(n!=pNr){
					gatherPlace = false;
					if(lastGameToolRooms[n].length()>0){
						String otherRoom = (lastGameToolRooms[n].charAt(0)=='+')?(lastGameToolRooms[n].substring(1)):lastGameToolRooms[n];
						if(room.length()>0 && !otherRoom.equals(room))lastGameToolPlaces[pNr] = -1;
					}
				}
			}
		}
		if(gatherPlace){
			Vect v2 = new Vect();
			v2.addElement("GatherTool");
			v2.addElement(new Integer(0));
			v2.addElement(new Integer(0));
			for(int n=0;n<4;n++){
				Nativ.sendData(pNr, 20002, v2);
			}
		}
		// Joins at once when as many seats know a room as are selected for online play, e.g. two
		// online seats that have both reported; otherwise rundo joins 5 seconds after the last
		// report.
		if(countNN==count){
			doLastGameJoin();
		}
	}
	/**
	 * v arrives without its "SpielEndeTool" tag. For 10016, element 0 chooses line state 2 or 1
	 * and element 2 holds the values; 10015 and 10018 pass fixed arrays of six entries.
	 */
	public static void evaluateSpielEndeToolState(int pNr, int typ, Vect v){
		switch(typ){
		case 10015:
			int[] wv = new int[6];
			board.updateWertungLineState(2, wv);
			break;
		case 10016:
			boolean readyToUse = ((Boolean)v.elementAt(0)).booleanValue();
			wv = (int[])v.elementAt(2);
			board.updateWertungLineState(readyToUse?2:1, wv);
			break;
		case 10017:
			board.reset();
			break;
		case 10018:
			wv = new int[6];
			for(int n=0;n<6;n++){
				wv[n] = 3;
			}
			board.updateWertungLineState(1, wv);
			break;
		}
	}
	/**
	 * Any earlier accept/refuse prompt is cleared first, and only 10003 is evaluated further.
	 */
	public static void evaluateUserGameToolState(int pNr, int typ, Vect v){
		board.updateAcceptRefuse(-1, "", false);
		int cause = -1;
		switch(typ){
		case 10003:
			// Layout after the "UserGameTool" tag is removed: element 3 is the seat count c,
			// elements 4 to c+3 are the seat entries, c+4 the request string, c+6 the stage and
			// c+9 a flag.
			if(((Integer)v.elementAt(0)).intValue()==1 && ((String)v.elementAt(2)).equals("KingdomBuilder")){
				// Debug dump of every element to stderr, arrays joined with " | ".
				for(int n=0;n<v.size();n++)
				{
					if(v.elementAt(n) instanceof String[])
					{
						String[] s =((String[])v.elementAt(n));
						System.err.print(n+": ");
						for(int q=0;q<s.length;q++)
						{
							System.err.print(s[q]+" | ");
						}
						System.err.println();
					}
					else System.err.println(n+": "+String.valueOf(v.elementAt(n)));
				}
				int count = ((Integer)v.elementAt(3)).intValue();
				int stage = ((Integer)v.elementAt(count+6)).intValue();
				
				String acceptStr =(String)v.elementAt(count+4);
				// With no game running, cause stays -1 when the flag is false and the stage is
				// above -1.
				if (acceptStr.equals("not running"))
				{
					if (((Boolean)v.elementAt(count+9)).booleanValue()){
						
						cause = (stage > -1) ? REASON_IN_GAME_WAITING_FOR_START:REASON_IN_GAME_WAITING_FOR_JOIN; 
					}
					else if(stage <= -1){
						cause = REASON_IN_GAME_NOT_AT_TABLE;
					}
				}
				else{
					boolean[] pOK = new boolean[count];
					for(int n=0;n<count;n++){
						// A seat counts as occupied when its entry has at least 3 characters.
						pOK[n] = ((String)v.elementAt(n+4)).length()>=3;
					}board.updatePlayerOK(pOK);
					if(stage>-1){
						int acceptType = -1;
						if(acceptStr.startsWith("+") || acceptStr.startsWith("-") || acceptStr.startsWith("%")){
							// The seat number is the single digit after the sign and the name
							// follows it: "+2Anna" gives seat 2 and name "Anna".
							int platz = Integer.parseInt(""+(acceptStr.charAt(1)));
							if(acceptStr.startsWith("+"))acceptType = 1;
							if(acceptStr.startsWith("-"))acceptType = 2;
							if(acceptStr.startsWith("%")){
								acceptType = 3;
								onlineMasterreset = true;
							}
							String str = acceptStr.substring(2);
							if(acceptType==1){
								if(lastAutoAccept[pNr]==null || !lastAutoAccept[pNr].equals(acceptStr)){
									sendString(pNr, "/accept");
									lastAutoAccept[pNr] = acceptStr;
								}
								str = Pkg.GAMES.f(getText("§1 wuerde gerne auf Platz §2 einsteigen."), str, platz);
							}else if(acceptType==2){
								// For a kick the name comes from the seat entry, since seat platz
								// sits at element platz+3.
								str = Pkg.GAMES.f(getText("§1 soll aus dem Spiel geworfen werden."), v.elementAt(platz+3));
							}else if(acceptType==3){
								str = Pkg.GAMES.f(getText("§1 moechte das Spiel zuruecksetzen."), str);
							}
							// Forgets an earlier auto-accept once a different request is shown, so
							// a repeated join request gets "/accept" again.
							if(lastAutoAccept[pNr]!=null && !lastAutoAccept[pNr].equals(acceptStr))lastAutoAccept[pNr]=null;
							// Refusal is offered only for kick and reset requests whose seat
							// number differs from stage+1.
							board.updateAcceptRefuse(acceptType, str, (stage>-1 && stage+1!=platz && acceptType>1));
						}else{
							onlineMasterreset = false;
						}
					}else{
						if(acceptStr.startsWith("+")){
							int platz = Integer.parseInt(""+(acceptStr.charAt(1)));
							String str = acceptStr.substring(2);
							str = Pkg.GAMES.f(getText("§1 wuerde gerne auf Platz §2 einsteigen."), str, platz);
							
							board.updateAcceptRefuse(1, str, false);
						}
						// With no request pending, each local connection whose remembered place is
						// an empty seat sends "/join" for it again.
						for(int n=0;n<count;n++){
							if(acceptStr.length()==0){
								if(!pOK[n]){
									for(int m=0;m<lastGameToolPlaces.length;m++){
										if(lastGameToolPlaces[m]==n)sendString(m,"/join "+(n+1));
									}
								}
							}
						}
					}
				}
			}else{
				cause = REASON_NOT_IN_GAME;
			}
			// Acts only when the cause changes. A pending reset clears the reason without any
			// notice; otherwise the reason is shown 5 seconds later, unless a later report changes
			// it again.
			if(cause!=onlineCancelReason){
				if(onlineMasterreset){
					onlineCancelReason = -1;
					onlineMasterreset = false;
				}else{
					onlineCancelReason = cause;
					onlineCancelTime = System.currentTimeMillis()+5000;
				}
			}
			break;
		}
	}
	public static Image getImageLocal(String str){
		return getImageLocal(str, false);
	}
	public static Image getImageLocal(String str, boolean tmp){
		// Replaces the first "_??" with "_" and the language: "btn_??.png" with "de" becomes
		// "btn_de.png". The Image holds only the name, and loading is left to Nativ.
		String tstr = (str.indexOf("_??")>-1)?((str.substring(0,str.indexOf("_??"))+"_"+language+str.substring(str.indexOf("_??")+3))):str;
		Image img = new Image();
		img.name = tstr;
		Nativ.loadImage(img.name);
		return img;
	}
	public static Dimension getScreenSize(){
		return new Dimension(Nativ.getScreenWidth(), Nativ.getScreenHeight());
	}
	public static String getText(String key){
		String tmp = texte.get(key);
		// Unknown keys come back unchanged, so the German key texts used in this class appear when
		// no translation exists.
		return tmp!=null?tmp:key;
	}
	static int[][] wins = new int[4][10];
	/**
	 * Counts the games started in tuning mode.
	 */
	static int gameCount = 0;
	public static void layout(){
		baseJavaView.setFrame(0,0, Nativ.getScreenWidth(), Nativ.getScreenHeight());
		baseJavaView.layout();
		for(int n=0;n<backGrounds.length;n++){
			if(backGrounds[n]!=null){
				// The board page is reset to scale 1 and the full screen before its layout; the
				// other pages keep their transform.
				if(n==6){
					Dimension dim = getScreenSize();
					backGrounds[n].setRotateScale(1,1,0);
					backGrounds[n].setFrame(0,0, dim.width, dim.height);
				}
				backGrounds[n].layout();
			}
		}
	}
	public static void onVisibleScreenRectChanged(Rectangle visibleRect, JavaView jv, Rectangle rect){
		VisibleScreenRectChangedEvent e = new VisibleScreenRectChangedEvent(visibleRect, jv, rect);
		for(int n=0;n<vsrcListener.size();n++){
			vsrcListener.get(n).visibleScreenRectChanged(e);
		}
		// Any listener that consumes the event stops the scroll below. The bounds test includes
		// the edges, so a rect that only touches the screen still counts.
		if(!e.isConsumed() && jv!=null && rect!=null){
			Dimension d = getScreenSize();
			if(rect.x<=d.width && rect.x+rect.width>=0 && rect.y<=d.height && rect.y+rect.height>=0){
				// h is negative when the rect's bottom lies below visibleRect.height. With a 768 high
				// screen and visibleRect.height 768, a bottom at 900 moves the centre y from 384 to 252.
				// The view is only ever moved up.
				int h = visibleRect.height-(rect.y+rect.height);
				JvPoint p = new JvPoint(Nativ.getScreenWidth()/2, Math.min(Nativ.getScreenHeight()/2, Nativ.getScreenHeight()/2+h));
				// Animates only when the centre changes, so repeated events do not stack
				// animations.
				if(!p.equals(baseJavaView.getCenter())){
					NativAnimation anim = new NativAnimation(baseJavaView);
					anim.setCenter(p);
					anim.setDuration(4);
					anim.setType(1);
					anim.setCurve(2);
					baseJavaView.addAnimation(anim);
				}
			}
		}
	}
	// synchronized: each connection of the phone has its own reader thread
	public static synchronized void receiveVect(int pNr, int typ, Vect v){
			// typ -1 reports a lost connection and is acted on only while online.
			if(typ==-1){
				if(onlineState>0){
					MenuData.onlineError = 1;
					if(onlineState==2){
						MenuData.onlineSpiel.event(5, -1, 0, 0);
					}else{
						// the other seats' connections go down with it; they report nothing more
						onlineState = 0;
						MenuData.receiveEvent(6, 900,1,1);
					}
				}
			}else{
				System.err.println("Empfangen vom Server: ("+pNr+") "+typ+((v.size()>0)?(" - "+v.elementAt(0)):""));
				// Types up to 6 are chat: seat 0's messages also reach the table chat, and type 1
				// lights that seat's chat button. Only type 6 carries on to the game handling
				// below.
				if(typ<=6){
					if(pNr == 0)MenuData.onlineSpiel.getTable().chat.receiveVect(pNr, typ, v);
					getChat(pNr).receiveVect(pNr, typ, v);
					if(board!=null && typ==1)board.updateChatButton(pNr, true, false);
					if(typ<6){
						return;
					}
				}
				MenuData.onlineSpiel.receiveVect(pNr,typ,v);
				// onlineSpiel has already seen the vector with its tag; the tool handlers get it
				// with the tag removed, so their indexes are shifted by one.
				if(v.size()>0 && v.elementAt(0).equals("LastGameTool")){
					v.removeElementAt(0);
					evaluateLastGameToolState(pNr, typ, v);
				}
				if(board!=null){
					if(v.size()>0){
						if(v.elementAt(0).equals("UserGameTool")){
							v.removeElementAt(0);
							evaluateUserGameToolState(pNr, typ, v);
						}else if(v.elementAt(0).equals("SpielEndeTool")){
							v.removeElementAt(0);
							evaluateSpielEndeToolState(pNr, typ, v);
						}
					}
					// Since receiveVect is synchronized, the flag matters only when getNioData
					// leads back into receiveVect on the same thread; that nested call only queues
					// its item, and the outer loop delivers it in order. A failing item is printed
					// and the rest are still delivered.
					if(typ>100 && typ<10000){
						Data d = new Data();
						d.typ = typ;
						d.v = v;
						d.sender = pNr;
						onlineData.add(d);
						//nio data
						if(!onlineDataLock){
							onlineDataLock = true;
							while(onlineData.size()>0){
								Data dd = onlineData.remove(0);
								try{
									board.getNioData((Integer)dd.sender, dd.typ, dd.v);
								}catch(Exception e){
									e.printStackTrace();
								}
							}onlineDataLock = false;
						}
					}
				}
			}
	}
	public static void removeVisibleScreenRectChangedListener(VisibleScreenRectChangedListener listener){
		vsrcListener.remove(listener);
	}
	/**
	 * Type 1 carries a text line, used here both for chat and for commands such as "/join".
	 */
	public static void sendString(int pNr, String str){
		Vect v = new Vect();
		v.putString(str);
		Nativ.sendData(pNr, 1, v);
	}
	public static void sendStringForAll(String str){
		Vect v = new Vect();
		v.putString(str);
		for(int n=0;n<4;n++){
			Nativ.sendData(n, 1, v);
		}
	}
	public static void setLanguage(String newLang){
		texte.clear();
		Vector vec = Nativ.readResourceFile("lang"+newLang);
		for(int n=0;n<vec.size();n++){
			String zeile = ""+vec.elementAt(n);
			if(zeile.indexOf("=")>-1){
				// Only the text before the second "=" is kept: "a=b=c" stores key "a" with value
				// "b". Lines without "=" are skipped, and a repeated key keeps its last value.
				String[] keyValue = zeile.split("=", -1);
				texte.put(keyValue[0], keyValue[1]);
			}
		}
		// Set before reloading the localised images so that getImageLocal builds their names with
		// the new code.
		language = newLang;
		for(int n=0;n<MenuData.imgNames.length;n++){
			if(MenuData.imgNames[n].indexOf("_??")>-1)getImageLocal(MenuData.imgNames[n]);
		}
		for(int n=0;n<3;n++ ){
			MenuData.cardChoose[n].init(2);
			// init(2) lists all cards again; the slot's own list and its card are set anew
			MenuData.cardChoose[n].setWerte(MenuData.werteCh(MenuData.spiel.cards, n));
			MenuData.cardChoose[n].setSel(MenuData.spiel.cards[n]);
		}
	}
	public static void setPage(int newPage){
		// Returns when the page is already shown or pending, so repeated calls start no second
		// animation.
		if(curPage==newPage || nextPage==newPage){
			return;
		}
		System.err.println("Going to pg: "+newPage);
		// Page 0 closes all four connections and hides the table.
		if(newPage == 0){
			Nativ.close(0);
			Nativ.close(1);
			Nativ.close(2);
			Nativ.close(3);
			MenuData.onlineSpiel.getTable().visi = false;
			MenuData.onlineSpiel.getTable().popdown();
		}
		if(newPage == 5){
			MenuData.onlineSpiel.start(false);
		}
		Dimension dim = getScreenSize();
		if(newPage==6){
			Nativ.setScreenOrientation(4);
			board.layout();
		}
		offP = 0;
		if(backGrounds[curPage]!=null){
			// The old page shrinks to 70 % and fades out, then is hidden.
			NativAnimation fadeOut = new NativAnimation(backGrounds[curPage]);
			fadeOut.setRotateScale(backGrounds[curPage].scale * 0.7,backGrounds[curPage].scale * 0.7, 0);
			fadeOut.setAlpha(0);
			fadeOut.setDuration(15);
			fadeOut.setHideAfterAnim(true);
			Nativ.startAnimation(fadeOut);
		}
		baseJavaView.addView(backGrounds[newPage]);
		// The new page starts one and a half screen widths to the right at 130 % and transparent,
		// then slides to the centre: on 1024x768 from (1536,384) to (512,384).
		backGrounds[newPage].setCenter((int)(dim.width*1.5), dim.height/2);
		backGrounds[newPage].setAlpha(0);
		backGrounds[newPage].setRotateScale(backGrounds[newPage].scale * 1.3,backGrounds[newPage].scale * 1.3, 0);
		backGrounds[newPage].setVisibleState(true);
		Nativ.bringToFront(baseJavaView.nativUIView, backGrounds[newPage].nativUIView);
		
		NativAnimation fadeIn = new NativAnimation(backGrounds[newPage]);
		fadeIn.setRotateScale(backGrounds[newPage].scale, backGrounds[newPage].scale, 0);
		fadeIn.setAlpha(1);
		fadeIn.setCenter(dim.width/2, dim.height/2);
		fadeIn.setDuration(15);
		backGrounds[newPage].addAnimation(fadeIn);

		nextPage = newPage;
		backGrounds[nextPage].start(false);
		MenuData.backGroundChanged(curPage, nextPage);
		// curPage changes at once and nextPage returns to -1, so this call does not trigger the
		// offP stepping in rundo.
		curPage = nextPage;
		nextPage = -1;
		if(modalAfter>-1){
			addModalDialog(modalAfter);
			modalAfter = -1;
		}
		
	}
	/**
	 * While a dialog is open the event carries the dialog's id instead of the source's, and the
	 * dialog closes.
	 */
	public static void triggerEvent(Comps source, int art, int wert){
		if(modalDialog==null){
			MenuData.receiveEvent(source.page, source.getId(), art, wert);
		}else{
			MenuData.receiveEvent(source.page, modalDialog.getId(), art, wert);
			delModalDialog();
		}
	}
	public static void unloadImageLocal(String str){
		// Must map the name exactly as getImageLocal did; a language change in between would
		// unload a different file.
		String tstr = (str.indexOf("_??")>-1)?((str.substring(0,str.indexOf("_??"))+"_"+language+str.substring(str.indexOf("_??")+3))):str;
		Nativ.unloadImage(tstr);
	}

	public void createFramework(Object base){
		Vector vec = new Vector();
		String page = "";
		for(int n=0;n<vec.size();n++){
			page+=(String)vec.elementAt(n)+"\n";
		}
		
		MenuMaster.base = base;
		baseJavaView = new JavaView(new Rectangle(MenuMaster.getScreenSize()));
		Nativ.addView(MenuMaster.base, baseJavaView.nativUIView);
		curPage = 0;
		//load Images
		for(int n=0;n<MenuData.imgNames.length;n++)getImageLocal(MenuData.imgNames[n]);
		//load Sounds
		for(int n=0;n<MenuData.sndNames.length;n++)Nativ.loadSample(MenuData.sndNames[n]);
		
		// Each page has an outer MenuView holding an inner BackgroundView; slot 6 is then replaced
		// by a single view for the board.
		for(int n=0;n<MenuData.background.length;n++){
			backGrounds[n] = new MenuView(MenuData.background[n]);
			backGroundsInner[n] = new BackgroundView(MenuData.background[n]);
			backGrounds[n].addView(backGroundsInner[n]);
			backGrounds[n].page = n;
			backGroundsInner[n].page = n;
			backGrounds[n].parentView = new JavaView();
		}
		backGrounds[6] = new BackgroundView("nops");
		backGrounds[6].page = 6;
		backGrounds[6].parentView = new JavaView();
		
		String lang =  Nativ.getLanguage();
		if(lang!=null)language = lang;
		// Components are numbered from 0 within each page; layer 0 goes to the outer view, any
		// other layer to the inner one.
		for(int n=0;n<8;n++){
			ArrayList<Comps> comp = MenuData.setupPage(n);
			int m=0;
			for(int k=0;k<comp.size();k++){
				Comps cpn = comp.get(k);
				cpn.setPage(n);
				cpn.pNr=m++;
				comps.add(cpn);
				if(cpn.layer==0)backGrounds[n].addView(cpn);
				else backGroundsInner[n].addView(cpn);
				cpn.repaint();
			}
		}
		// The localised images were loaded before the platform language was read; setLanguage
		// loads them again under the chosen code.
		if(lang != null && lang.equals("de")){
			setLanguage("de");
		}else{
			setLanguage("en");
			MenuData.lang.toggle = 1;
			MenuData.lang.repaint();
			for(int n=0;n<comps.size();n++){
				comps.get(n).langChange("en");
			}
		}
		Nativ.addView(MenuMaster.base, backGrounds[curPage].nativUIView);
	}
	public void draw(Object gc){
	}
	/**
	 * Quintic ease-out: a+ba*(1-(1-s/e)^5). With a 0, ba 100 and s half of e this gives
	 * 100*(1-1/32), truncated to 96; s=0 gives a and s=e gives a+ba.
	 */
	int ease(double s, double a, double ba,double e){
		s/=e;
		return (int)((s*s*s*s*s-5.0*s*s*s*s+10.0*s*s*s-10.0*s*s+5.0*s)*ba+a);
	}
	public boolean quit = false;
	public boolean running = false;
	@Override
	public void run(){
		running = true;
		long loop = 60;
		while(!quit)
		{
			try{
				Thread.sleep(loop);
			}
			catch(Exception e){e.printStackTrace();}
			rundo();
		}
		running = false;
	}
	public void runLike(){
		rundo();
	}
	public void rundo(){
		// Rejoins once 5 seconds have passed without a new LastGameTool report.
		if(lastLastGameData>0 && lastLastGameData+5000<System.currentTimeMillis()){
			doLastGameJoin();
		}
		if(nextPage>-1){
			offP += 30;
			// A change to the board page completes in one tick instead of 26.
			if(nextPage==6)offP = 768;
			if(offP>=768)
			{
				backGrounds[curPage].removeView(backGrounds[curPage]);
				if(curPage == 6)System.err.println("Ende");
				curPage = nextPage;
				nextPage = -1;
				offP = 0;
				backGrounds[curPage].start(true);
				if(curPage == 5){
					MenuData.onlineSpiel.start(true);
				}
				if(modalAfter>-1){
					addModalDialog(modalAfter);
					modalAfter = -1;
				}
			}
		}
		if(curPage==6){
			board.runLike();
			// In tuning mode a finished game sends the loop back to page 0, where the next tick
			// starts another game.
			if(tuning){
				if(!board.game.isRunningGame()){
					curPage = 0;
				}
			}
			if(System.currentTimeMillis()>onlineCancelTime && onlineCancelReason>-1){
				String reason = "";
				switch(onlineCancelReason){
				case REASON_IN_GAME_NOT_AT_TABLE:case REASON_NOT_IN_GAME:case REASON_IN_GAME_WAITING_FOR_JOIN: reason = getText("Du nimmst nicht am Spiel Teil.");break;
				case REASON_IN_GAME_WAITING_FOR_START: reason = getText("Das Spiel wurde noch nicht gestartet.");break;
				}
				board.updateAcceptRefuse(onlineCancelReason+10, reason, false);
				onlineCancelReason=-1;
			}

		}else{
			// On page 0 the table is kept closed; only the components of the current page are
			// ticked and refreshed.
			if(curPage == 0 && MenuData.onlineSpiel.getTable().visi)MenuData.onlineSpiel.getTable().popdown();
			if(curPage<6 && backGrounds[curPage]!=null)backGrounds[curPage].ticker();
			for(int n=0;n<comps.size();n++){
				Comps cc = comps.get(n);
				if(cc.page==curPage){
					cc.ticker();
					cc.refresh();
				}
			}
			if(tuning){
				
				// Starts a game of two AI players and jumps to the board page at 1024x768 without
				// animation.
				MenuData.spiel.anzSpieler = 2;
				MenuData.spiel.player[0] = "KI leicht";
				MenuData.spiel.selection[0] = 2;
				MenuData.spiel.player[1] = "KI mittel";
				MenuData.spiel.selection[1] = 2;
				MenuData.startGame(1);
				gameCount++;
				final int oldPage = curPage;
				curPage = 6;
				nextPage = -1;
				backGrounds[curPage].setFrame(0,0, 1024, 768);
				backGrounds[oldPage].removeView(backGrounds[oldPage]);
				baseJavaView.addView(backGrounds[curPage]);
				Nativ.bringToFront(baseJavaView.nativUIView, backGrounds[curPage].nativUIView);
				System.err.println("started game:"+gameCount);
			}
		}
	}
	public static KiBuChatField[] chats = new KiBuChatField[4];
	/**
	 * Creates a seat's 500x400 chat field on first use.
	 */
	public static KiBuChatField getChat(int pNr){
		if(chats[pNr]==null){
			chats[pNr] = new KiBuChatField(pNr, 0,0,500,400);
		}
		return chats[pNr];
	}

	public static Vector<Data> onlineData = new Vector<Data>();
	public static boolean onlineDataLock = false;

	/**
	 * The single open dialog, or null; addModalDialog replaces it.
	 */
	static CDialog modalDialog = null;
	public static boolean tuning = false;
	/**
	 * Dialog number to show after the next page change, or -1.
	 */
	static int modalAfter = -1;
	
	/**
	 * quit is reset so the loop can be restarted after stop. The low-priority thread runs ticks
	 * alongside the connection callbacks.
	 */
	public void start() {
		quit = false;
		Thread t = new Thread(this, "Runloop");
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}
	public void stop() {
		// The loop ends after its current sleep and tick.
		quit = true;
	}
	
	
}
