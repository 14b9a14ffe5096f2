/*
 * Holds the serializable setup of a match and applies Elo rating changes when a game ends.
 * spielEnde derives placings from points and passes them to calcElos. calcElos sums pairwise
 * changes from updateElo, stores them on the users through setElos and saves MenuData. spielEnde
 * then counts winning card types in MenuMaster.wins and writes them as stats.
 */
package de.nornelin.menu;

import de.nornelin.game.Card;
import de.nornelin.game.KingdomBuilderGame;
import de.nornelin.nativ.Nativ;

import java.io.Serializable;
import java.util.Vector;

public class MSpiel implements Serializable {
	private static final long serialVersionUID = -8828059053654768685L;
	public int anzSpieler=2;
	public int board[]=new int[4];
	public int cards[]=new int[3];
	public String[] player = new String[4];
	public int selection[]=new int[4];
	public String[] onlinePlayer = new String[4];
	public int onlineSelection[]=new int[4];
	public int boardSelMode=0;
	
	/**
	 * @param vPlacing von den Spielern in der Reihenfolge 1-n
	 * @param vPlayer Namen in der Reihenfolge
	 * @param vPunkte Punktzahlen
	 */
	public void calcElos(int[] vPlacing,String[] vPlayer,int[] vPunkte) {
		int[]d=new int[vPlayer.length];
		// Players without a positive stored rating get -1 and are left out of every pairing.
		int[]elo=getElos(vPlayer);

			for(int i=0;i<vPlacing.length-1;i++)
				for(int j=i+1;j<vPlacing.length;j++)
						if(elo[i]>-1&&elo[j]>-1){
							int[]sort = new int[2];
							String[]p=new String[2];
							p[0]=vPlayer[i];
							p[1]=vPlayer[j];
							// The rank code 1 means better or tied, so a tie gives both players 1.
							if(vPlacing[i]==vPlacing[j])
								sort[0]=sort[1]=1;
							if(vPlacing[i]<vPlacing[j]) {
								sort[0]=1;
								sort[1]=2;
							}
							if(vPlacing[i]>vPlacing[j]) {
								sort[0]=2;
								sort[1]=1;
							}
							int[] eloD=updateElo(p,sort,getEloModifier(vPlacing.length));
							d[i] += eloD[0];
							d[j] += eloD[1];
							
						}
			for(int i=0;i<vPlacing.length;i++) {
				elo[i]+=d[i];
			}
			setElos(vPlayer, elo,vPlacing,vPunkte);
			MenuData.writeData();
	}

	public String getAvatarImgName(int pos) {
		String startBild;
		MUser user=MenuData.getUser(player[pos]);
		if(user!=null){
			// A bot index above -1 selects the bot image set; an unknown name gets none.png.
			if(user.bot>-1)
				startBild="bot"+user.getAvatar()+".png";
			else
				startBild="av"+user.getAvatar()+".png";
		}else{
			startBild="none.png";
		}
		return startBild;
	}
	public int getEloDelta() {
		return 400;
	}
	public int getEloModifier(int mitspielerSize) {
		// Splits the stake across opponents with integer division: 2 players give 60, 3 give 30
		// and 4 give 20. At least two players are expected.
		return 60/(mitspielerSize-1);
	}	
	public int[] getElos(MUser[] in) {
		int[] elo=new int[in.length];
		for(int i=0;i<in.length;i++) {
			// A null user or a rating of 0 or less maps to -1, which calcElos treats as unrated.
			if(in[i]!=null&&in[i].elo>0)
				elo[i]=in[i].elo;
			else
				elo[i]=-1;
		}
		return elo;
		
	}		public int[] getElos(String[] in) {
			MUser[] users=new MUser[in.length];
			for(int i=0;i<users.length;i++)
				users[i]=MenuData.getUser(in[i]);
			return getElos(users);
		}
	public void setElos(String[] names,int[]elo,int[] placing,int[]punkte) {
		MUser[] user=new MUser[names.length];
		for(int i=0;i<user.length;i++) {
			user[i]=MenuData.getUser(names[i]);
			if(user[i]!=null){
				user[i].setElo(elo[i]);
				user[i].incAnzSpiele();
				user[i].incAnzPunkte(punkte[i]);
				// Any player tied for first also counts a win.
				if(placing[i]==1)
					user[i].incAnzSiege();
				System.err.println(user[i].toString());
				}
		}

	}
	public void spielEnde(KingdomBuilderGame game) {
		System.err.println("game.getAnzMitspieler()="+game.getAnzMitspieler());
		int[]punkte=new int[game.getAnzMitspieler()];
		int[]placing=new int[punkte.length];
		String names[]=new String[punkte.length];
		for(int i=0;i<placing.length;i++){
			punkte[i]=game.getPlayerAt(i).getPunkte();
			// Each player starts at place 1 and drops one place for every opponent with more
			// points. For example, points [50,70,50] give placings [2,1,2], and the equal players
			// share a place.
			placing[i]=1;
			names[i]=game.getPlayerAt(i).getNameId();
		}
		for(int i=0;i<placing.length-1;i++)
			for(int j=i+1;j<placing.length;j++){
				if(punkte[i]<punkte[j]) {//j hoeher platziert
					placing[i]+=1;
				}else if(punkte[i]>punkte[j]) {//i hoeher platziert
					placing[j]+=1;
				}
			}
			calcElos(placing, names, punkte);
			// Each first-placed seat gets one increment per type of the game's kingdom builder
			// cards.
			for(int i=0;i<placing.length;i++)
				if(placing[i]==1){
					Card[]ka=game.getKingdomBuilderKarten();
					for(int pl=0;pl<ka.length;pl++)
						MenuMaster.wins[i][ka[pl].getType()]++;
				}
			Vector<String> vec=new Vector();
			// Per seat, the stats list holds the name followed by all of that seat's win counters.
			for(int i=0;i<placing.length;i++) {
				vec.add(names[i]);
				for(int j=0;j<MenuMaster.wins[i].length;j++){
					vec.add(MenuMaster.wins[i][j]+"");
				}
			}
			Nativ.writeText("stats", vec);

	}
	public int[] updateElo(String[] players,int[] result,int mod) {
		int[] elo=getElos(players);
		int[] d=new int[players.length];
		if(elo!=null){
			double score1=0;
			double deltaRating=mod;
			if(elo[0]<-2000000)
				elo[0]=1000;
			if(elo[1]<-2000000)
				elo[1]=1000;
			if(result[0]==1&&result[1]==1)
				score1=0.5;
			if(result[0]==1&&result[1]!=1)
				score1=1;
			if(result[0]!=1&&result[1]==1)
				score1=0;
			double[] E={0,0};
			double[] score={0,0};
			double[] neuerelo={0,0};

			// Gives the standard Elo expected scores with a 400-point spread; the two values sum
			// to 1.
			E[0] = (1 / (1 + Math.pow(10,(((double)elo[1] - elo[0])/ getEloDelta()))));
			E[1] = (1 / (1 + Math.pow(10,(((double)elo[0] - elo[1])/ getEloDelta()))));

			score[0]=score1;      // Ist-Wert fuer Spieler0 zwischen 0 und 1
			score[1]=1-score1;    // Ist-Wert fuer Spieler1

			// Elo-Aenderung, gerundet

			neuerelo[0]=(score[0] - E[0])*deltaRating+0.5d;
			neuerelo[1]=(score[1] - E[1])*deltaRating+0.5d;
			int[]oldelo={elo[0],elo[1]};
			elo[0]=(int) (elo[0]+neuerelo[0]);
			elo[1]=(int) (elo[1]+neuerelo[1]);
			d[0]=(int) (neuerelo[0]);
			d[1]=(int) (neuerelo[1]);
			// Forces a zero-sum result by mirroring player 1's change. In the example above, d
			// becomes {29, -29}.
			if(d[0]!=-d[1])
				d[0]=-d[1];
		}
		return d;
	}
}
