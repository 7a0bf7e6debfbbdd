package co.ralbedex.reader.db.purchases;

import co.ralbedex.reader.purchase.ComicPurchase;

import java.util.ArrayList;

/**
 * Interfaces that defines the actions of a components that is able to persist 
 * a user purchase operation locally. 
 * There can be many mechanisms implemented to suppose a local backup system for 
 * persisting don't verified purchases.
 */
public interface LocalPurchasesDatabase {
	/**
	 * Name of the file that stores the persisted purchases.
	 */
	public static final String COMIC_PURCHASES_FILENAME = "purchases_db.db";
	
	/**
	 * Retrieves the list of (not verified and persisted) purchases.
	 * @return ArrayList<ComicPurchase>
	 * 			the list of persisted purchases.
	 */
	public ArrayList<ComicPurchase> loadComicPurchasesList();
	
	/**
	 * Persists the passed purchase object into the local database system.
	 * @param comicPurchase
	 * 				the user purchase operation.
	 * @throws Exception 
	 */
	public void persistPurchase(ComicPurchase comicPurchase) throws Exception;
	
	/**
	 * Abstraction method that checks if exists at least one purchase that is not yet verified 
	 * from the persisted purchases list.
	 * @return
	 */
	public boolean existsNotVerifiedPurchases();
	
	/**
	 * Removes the passed comicPurchased object registered in the database collection.
	 * @param comicPurchased
	 * 				the purchase object that will be removed from database 
	 * 				purchases collection.
	 * @return True if the comic was removed, otherwise false.
	 */
	public boolean removePurchase(ComicPurchase comicPurchased);
}
