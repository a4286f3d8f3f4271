/*
 * Holds checkbox entries with a value, id and checked state.
 */
package com.talrora.vo;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

public class CheckBoxModel {

	/**
	 * The JSON key is inboxMessageList, not the field name.
	 */
	@JsonProperty("inboxMessageList")
	public ArrayList<Check> checkList = new ArrayList<Check>();

	public static class Check {
		public String value;
		public String id;
		public boolean checked;
	}
}
