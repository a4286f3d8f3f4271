package com.talrora.vo;

import com.talrora.customviews.IndexString;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One city of the getCityList response. Sorted and indexed by cityName.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class CityList implements IndexString, Serializable{

	@JsonProperty("cityName")
	public String cityName;

	/**
	 * Requires a non-empty cityName. Only ASCII a to z are upper-cased; other characters return
	 * unchanged.
	 */
	@Override
	public char getFirstChar() {
		char c = cityName.charAt(0);
		if(c>='a'&&c<='z'){
			c = (char) (c-'a'+'A');
		}
		return c;
	}

	@Override
	public String getString() {
		return cityName;
	}
}
