/*
 * Serializable class with no state beyond its fixed serialVersionUID.
 */
package co.ralbedex.reader.rating;

import java.io.Serializable;

public class RatingComicResult implements Serializable
{
	private static final long serialVersionUID = -6811746340901551539L;
}
