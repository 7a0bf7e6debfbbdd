package co.ralbedex.reader.favourites;

import java.io.Serializable;

/**
 * This class represents the result of setting a comic as favourite.
 */
public class SetAsFavouriteResult implements Serializable {

    /**
     * Default serial version UID for internal serialization method calls.
     */
    private static final long serialVersionUID = 572325218571297735L;

}
