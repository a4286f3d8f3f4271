/*
 * Country entry that is both Jackson-mapped and built locally from the JDK's two-letter ISO
 * country codes. getCountryList makes one entry per code with its English display name, then
 * appends a fixed Abkhazia entry last. getFirstChar and getString expose the name for the
 * IndexString contract.
 */
package com.talrora.vo;

import com.talrora.customviews.IndexString;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class CountryList implements IndexString, Serializable{
	
	@JsonProperty("countryCode")
	public String countryCode;
	
	@JsonProperty("countryName")
	public String countryName;	
	
	public String code;
	
	@Override
	public char getFirstChar() {
		// Throws on a null or empty name; getCountryList only yields non-empty names. Only ASCII
		// a-z is uppercased, e.g. 'b' (98) becomes 98-97+65 = 66, 'B'; accented letters pass
		// through unchanged.
		char c = countryName.charAt(0);
		if(c>='a'&&c<='z'){
			c = (char) (c-'a'+'A');
		}
		return c;
	}

	@Override
	public String getString() {
		return countryName;
	}
	
	
	
	public static ArrayList<CountryList> getCountryList(){
		ArrayList<CountryList> mCountryList = new ArrayList<CountryList>();
		
				
		String[] country = Locale.getISOCountries();

		for (String tempLocale : country) {
			CountryList tempCountry = new CountryList();		
		    Locale mLocale = new Locale("en", tempLocale);
		    mLocale.getISO3Country();
		    tempCountry.countryCode = mLocale.getCountry();
		    tempCountry.countryName = mLocale.getDisplayCountry(Locale.ENGLISH);
		    
		    // code is never assigned here, so in effect only entries with an empty English name
		    // are dropped.
		    if(!"".equals(tempCountry.code) && !"".equals(tempCountry.countryName))
		    	mCountryList.add(tempCountry);
		}	
		
		//Adding Abkhazia Country Code and Country name.
		CountryList tempCountry = new CountryList();
		// Holds two comma-joined codes rather than a single ISO code.
		tempCountry.countryCode = "GE,RU";
		tempCountry.countryName = "Abkhazia";
		mCountryList.add(tempCountry);
		
		return mCountryList;
		
	}

}
