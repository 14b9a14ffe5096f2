/*
 * Maps a type constant from Card to a new instance of the matching card subclass, and returns null
 * for any other value.
 */
package de.nornelin.game;

public class CardFactory {

	public static Card createCard(int typ) {
		Card card=null;
		switch(typ){
		case Card.FISCHER:card= new CardFischer();break;
		case Card.HAENDLER:card= new CardHaendler();break;
		case Card.ENTDECKER:card= new CardEntdecker();break;
		case Card.EINSIEDLER:card= new CardEinsiedler();break;
		case Card.BUERGER:card= new CardBuerger();break;
		case Card.BERGLEUTE:card= new CardBergleute();break;
		case Card.ARBEITER:card= new CardArbeiter();break;
		case Card.RITTER:card= new CardRitter();break;
		case Card.LORDS:card= new CardLords();break;
		case Card.BAUERN:card= new CardBauern();break;
		}
		return card;
	}

	public static int getAnzCards() {
		// Matches the ten type constants 0 to 9, so a loop from 0 below this count creates every
		// card.
		return 10;
	}	
	
}
