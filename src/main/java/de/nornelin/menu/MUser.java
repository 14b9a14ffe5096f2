/*
 * Stores one player profile: name, avatar index, Elo rating (1000 by default), and counts of
 * games, wins and points. A bot index of -1 marks a human, and the profile also carries online
 * credentials. Users sort by rating and compare equal by name.
 */
package de.nornelin.menu;

public class MUser implements Comparable<MUser> {
public String name;
public int avatar=0;
public int elo=1000;
public int anzSpiele=0;
public int anzSiege=0;
public int anzPunkte=0;
public int bot=-1;
public String onlineName="";
public String onlinePwd="";
	@Override
	public int compareTo(MUser o) {
		// Orders by rating ascending only, so two users with the same rating compare as 0 even
		// with different names.
		return elo<o.elo?-1:elo==o.elo?0:1;
	}
	@Override
	public boolean equals(Object o) {
		if(o!=null&&o instanceof MUser){
			// Compares the names only, so the other user's name must be non-null.
			return  ((MUser)o).name.equals(name);
		}
		return false;
	}
	public int getAnzPunkte() {
		return anzPunkte;
	}
	public int getAnzSiege() {
		return anzSiege;
	}
	public int getAnzSpiele() {
		return anzSpiele;
	}
	public int getAvatar() {
		return avatar;
	}
	public String getAvatarImg() {
		// Bot profiles use the bot image set: an avatar of 3 gives bot3.png for a bot and av3.png
		// for a human.
		String out=bot>-1?"bot":"av";
		out+=getAvatar()+".png";
		return out;
	}
	public int getBot() {
		return bot;
	}
	public int getElo() {
		return elo;
	}
	public String getName() {
		return name;
	}
	public void incAnzPunkte(int add) {
		anzPunkte+=add;
	}
	public void incAnzSiege() {
		anzSiege++;
	}
	public void incAnzSpiele() {
		anzSpiele++;
	}
	public void setAnzPunkte(int anzPunkte) {
		this.anzPunkte = anzPunkte;
	}
	public void setAnzSiege(int anzSiege) {
		this.anzSiege = anzSiege;
	}
	public void setAnzSpiele(int anzSpiele) {
		this.anzSpiele = anzSpiele;
	}
	public void setAvatar(int avatar) {
		this.avatar = avatar;
	}
	public void setBot(int bot) {
		this.bot = bot;
	}
	public void setElo(int elo) {
		this.elo = elo;
	}
	public void setName(String name) {
		this.name = name;
	}
	@Override
	public String toString() {
		return name+" Elo="+elo+" in "+anzSpiele+" mit "+anzSiege+" Siegen";
	}
}
