/*
 * Holds what one card in a stream list shows: a date header, a header, a sub-header and a value
 * text, along with a card type, whether its menu is open, and the StreamBaseModel behind it. Texts
 * start as empty strings and menuOpen as false, so a card built with the no-arg constructor has no
 * null texts until a setter or the other constructor supplies one.
 */
package com.zenrabex.wellbing.model;

public class StreamUnit {
	private int cardType;
	private String dateHeaderText = "";
	private String cardHeaderText = "";
	private String cardSubHeaderText = "";
	private String cardValText = "";
	private boolean menuOpen = false;
	/**
	 * Stays null until setStreamBaseModel is called, because neither constructor sets it.
	 */
	private StreamBaseModel streamBaseModel;
	
	public StreamUnit() {
	}
	
	/**
	 * Sets the type and the four texts, while menuOpen keeps false and streamBaseModel stays null.
	 * Passing null for a text replaces the empty-string default with null.
	 */
	public StreamUnit(int cardType, String dateHeaderText,
			String cardHeaderText, String cardSubHeaderText, String cardValText) {
		super();
		this.cardType = cardType;
		this.dateHeaderText = dateHeaderText;
		this.cardHeaderText = cardHeaderText;
		this.cardSubHeaderText = cardSubHeaderText;
		this.cardValText = cardValText;
	}
	public String getDateHeaderText() {
		return dateHeaderText;
	}
	public void setDateHeaderText(String dateHeaderText) {
		this.dateHeaderText = dateHeaderText;
	}
	public String getCardHeaderText() {
		return cardHeaderText;
	}
	public void setCardHeaderText(String cardHeaderText) {
		this.cardHeaderText = cardHeaderText;
	}
	public String getCardSubHeaderText() {
		return cardSubHeaderText;
	}
	public void setCardSubHeaderText(String cardSubHeaderText) {
		this.cardSubHeaderText = cardSubHeaderText;
	}
	public String getCardValText() {
		return cardValText;
	}
	public void setCardValText(String cardValText) {
		this.cardValText = cardValText;
	}
	public int getCardType() {
		return cardType;
	}
	public void setCardType(int cardType) {
		this.cardType = cardType;
	}

	public boolean isMenuOpen() {
		return menuOpen;
	}

	public void setMenuOpen(boolean menuOpen) {
		this.menuOpen = menuOpen;
	}

	public StreamBaseModel getStreamBaseModel() {
		return streamBaseModel;
	}

	public void setStreamBaseModel(StreamBaseModel streamBaseModel) {
		this.streamBaseModel = streamBaseModel;
	}
	
	
}
