/*
 * Unchecked exception that keeps the comic id. getMessage builds its text from that id, because no
 * message is passed to the superclass.
 */
package co.ralbedex.sdk.player.manifest.lang;

public class DefaultLanguageNotFoundException extends RuntimeException {
	
	private static final long serialVersionUID = 8605255361249726266L;
	private long comicId;
	
	public DefaultLanguageNotFoundException(long comicId){
		super();
		this.comicId = comicId;
	}
	
	@Override
	public String getMessage(){
		return "cannot found the default language for comic with id " + this.comicId + " in the comic manifest.";
	}
	
}
