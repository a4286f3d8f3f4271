package com.talrora.customviews;

/**
 * An entry of an indexed list: getString is the text the list sorts and filters on, getFirstChar
 * the section letter it is shown under.
 */
public interface IndexString {

	char getFirstChar();

	String getString();
}
