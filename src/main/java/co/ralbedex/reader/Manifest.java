package co.ralbedex.reader;

/**
 * Contains same class of AndroidManifest.xml's elements.<br>
 * Edit them to reflect AndroidManifest.xml's changes
 *
 */
public final class Manifest {

	public final static class permission {
		
		/**
		 * Must match the permission name declared in AndroidManifest.xml exactly.
		 */
		public final static String C2D_MESSAGE = "co.ralbedex.reader.permission.C2D_MESSAGE";
	}
}
