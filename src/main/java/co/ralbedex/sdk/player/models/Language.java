/*
 * Serializable model of one comic language: an id code plus three nullable flags for default,
 * right-to-left and flip. Two languages are equal when their ids match ignoring case.
 */
package co.ralbedex.sdk.player.models;

import java.io.Serializable;

public class Language implements Serializable{
	
	private static final long serialVersionUID = -938914103973043576L;
	
	private String id;
	/**
	 * A Boolean wrapper, so each flag can also be null. The manifest readers set default and rtl
	 * to true or false, and leave flip null when it is absent.
	 */
	private Boolean isDefault;
	private Boolean rtl;
	private Boolean flip;
	
	public Language(){ /*empty constructor*/ }
	
	/**
	 * Sets only the code; all three flags stay null.
	 */
	public Language (String languageCode){
		this.id = languageCode;
	}
	
	public String toString(){
		// String.valueOf prints "null" when no id is set.
		return String.valueOf(id);
	}
	
	public boolean equals(Object o){
		if(o == null || !(o instanceof Language)){
			return false;
		}
		Language _other = (Language)o;
		// Both ids must be non-null. For example, "EN" equals "en", but a language with no id
		// equals nothing.
		if(this.getId() != null && _other.getId() != null){
			return this.getId().equalsIgnoreCase(_other.getId());
		}
		return false;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public Boolean isDefault() {
		return isDefault;
	}
	public void setDefault(Boolean isDefault) {
		this.isDefault = isDefault;
	}
	public Boolean isFlip() {
		return flip;
	}
	public void setFlip(Boolean flip) {
		this.flip = flip;
	}
	public Boolean isRtl() {
		return rtl;
	}
	public void setRtl(Boolean rtl) {
		this.rtl = rtl;
	}
	
	
}
