package co.ralbedex.reader.favourites;

import java.io.Serializable;

/**
 * This class represents the result of removing a favourite comic.
 */
public class RemoveFavouriteComicResult implements Serializable {
    
    /**
     * Default serial version UID for internal serialization method calls.
     */
    private static final long serialVersionUID = 5488615287057351870L;

}
