/*
 * Holds one calling code and its country name, and renders them, for example, as "Canada (+1514)".
 */
package com.ixdator.lib.countrycode1;

public class CountryCodeInfo {
	private int code;
	private String country;
	
	public CountryCodeInfo(int _code, String country){
		this.code = _code;
		this.country = country;
	}
	
	public String getCountry(){
		return country;
	}
	
	public int getCode(){
		return code;
	}
	
	@Override
	public String toString(){
		return country+" (+"+code+")";
	}
}
