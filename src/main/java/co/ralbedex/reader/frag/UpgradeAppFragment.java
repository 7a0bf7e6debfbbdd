/*
 * Runs a one-time upgrade screen: it clears cached web-service responses, then, for a logged-in
 * user with a stored on-cloud list, downloads that list again and rebuilds the on-device list from
 * it, and finally clears the upgrade flag in preferences. Work starts from onCreateView and chains
 * through an AsyncTask and then CacheJsonDao listeners, and these skip their work once the
 * fragment is no longer added. One UpgradeAppResult per attempt carries any exception across both
 * stages, and one lazily created progress dialog is shared by all steps. The failure alert and the
 * offline alert both restart the whole sequence from the connectivity check.
 */
package co.ralbedex.reader.frag;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import co.ralbedex.reader.ConstantsStore;
import co.ralbedex.reader.R;
import co.ralbedex.reader.StoreActivity;
import co.ralbedex.reader.RalbedexApplication;
import co.ralbedex.reader.account.AccountUtils;
import co.ralbedex.reader.db.comics.JsonFilesystemComicsDatabase;
import co.ralbedex.sdk.store.db.CompleteComicsDatabase;
import co.ralbedex.sdk.store.models.Comic;
import co.ralbedex.sdk.store.models.comic.JsonComicListParser;
import co.ralbedex.sdk.store.ws.CacheJsonDao;
import co.ralbedex.sdk.store.ws.WebServiceRemoteURL;
import co.ralbedex.sdk.store.ws.parse.remote.JsonRpcClient;

import com.cylenix.cache.ObjectCacher;
import com.cylenix.fragments.FragmentsController;
import com.cylenix.net.utils.ConnectivityInfo;
import com.cylenix.widget.alert.AlertDialogUtils;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class UpgradeAppFragment extends AbstractStoreFragment{

    /**
     * Used to pop this fragment from the back stack once the user acknowledges a completed
     * upgrade.
     */
    public static final String TAG = "upgradeapp_fragment";
    private View rootView;
    Logger logger = Logger.getLogger(UpgradeAppFragment.class);
    /**
     * Null until onCreate builds the filesystem-backed store; the sync steps read and write the
     * on-cloud and on-device lists through it.
     */
    CompleteComicsDatabase comicsDatabase = null;
    
    /**
     * Created by the first showWaitingDialog call and reused afterwards; cancelling hides it but
     * keeps the instance.
     */
    private ProgressDialog waitDialog = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.comicsDatabase = new JsonFilesystemComicsDatabase(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.on_upgrade_app_layout, container, false);
        // The upgrade starts whenever the view is created, so a recreated fragment runs it again
        // from the beginning.
        tryAsyncRunTheUpdateStatements();
        return rootView;
    }
    
    private void tryAsyncRunTheUpdateStatements() {
    	// A fresh holder per attempt, so an exception from an earlier failed attempt never leaks
    	// into a retry; the cleanup task and the sync listeners all write into this same object.
    	UpgradeAppResult upgradeAppResult = new UpgradeAppResult();
    	
    	boolean isConnectionAvailable = ConnectivityInfo.isConnectionAvailable(getActivity());
        if(isConnectionAvailable) {
        	String message = getResources().getString(R.string.application_upgrade_synch_on_cloud_comics);
        	showWaitingDialog(message);
        	// Cleanup runs first; the network sync is started only from the cleanup task's
        	// onPostExecute.
        	runAsyncTaskCleanFragmentsCache(upgradeAppResult);
        }else {
        	//Pop ups an alert dialog notifying that the network connection is rerquired 
         	String confirmOk = getActivity().getResources().getString(R.string.confirm_string);
        	String application_upgrade_need_network_connection = getActivity().getResources().getString(R.string.application_upgrade_need_server_connection);
        	// Offline, nothing is attempted; tapping OK re-checks connectivity through a recursive
        	// call, so the alert keeps coming back until a connection exists.
        	AlertDialog alertDialog = AlertDialogUtils.createSimpleAlert(getActivity(), "", application_upgrade_need_network_connection, confirmOk, new DialogInterface.OnClickListener() {
			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Hides a wait dialog left showing, if any, before the retry either reopens it
					// or shows this alert again.
					cancelWaitingDialog();
					tryAsyncRunTheUpdateStatements();
				}
			});
        	alertDialog.show();
        }
    }
    
    private void runAsyncTaskCleanFragmentsCache(UpgradeAppResult upgradeAppResult) {
    	AsyncTask<Void, String, UpgradeAppResult> asyncTaskCleanFragmentsCache = new AsyncTask<Void, String, UpgradeAppResult>(){
			
			@Override
			protected UpgradeAppResult doInBackground(Void... params) {
				try {
					// Runs off the main thread; an exception is stored instead of thrown so
					// onPostExecute can choose the branch on the main thread.
					cleanFragmentsCache();
				}catch(Exception e) {
					upgradeAppResult.setException(e);
					logger.error("onCleanFragmentsCache Error",e);
				}
				return upgradeAppResult;
			}
			
			@Override
			protected void onProgressUpdate(String... values) {
			}
			
			@Override
			protected void onPostExecute(UpgradeAppResult result) {
				// A fragment detached meanwhile (a rotation) drops its result: the fragment shown
				// now has started the upgrade again from its own view.
				if(!isAdded()) return;
				if(result.getException() == null) {
					boolean userLoggedIn = AccountUtils.isUserLoggedIn(getActivity());
					ArrayList<Comic> onCloudComicList = comicsDatabase.loadOnCloudComicList();
					// Sync needs both a logged-in user and a non-empty stored on-cloud list; for
					// example a logged-out user, or a stored list of zero comics, goes straight to
					// completion with no network call.
					if(userLoggedIn && onCloudComicList != null && onCloudComicList.size() > 0) {
						String message = getResources().getString(R.string.application_upgrade_synch_on_cloud_comics);
						setWaitingDialogMessage(message);
						// Hands on the same holder, so a sync failure is reported through the
						// object the cleanup stage used.
						runAsyncTaskSynchronizeOnCloudComics(upgradeAppResult);
					}else {
						onUpgradeCompletedCorrectly();
					}
				}else {
					notifyExceptionOccurred(result);
				}
			}
    	};
    	asyncTaskCleanFragmentsCache.execute();
    }
    
    /**
     * Deletes eight cached web-service responses so later screens fetch fresh data; it runs on the
     * background thread, and the first call that throws skips the remaining ones.
     */
    private void cleanFragmentsCache() {
        ObjectCacher.cleanCache(getActivity(), ConstantsStore.webservicecaches.GET_ALL_SERIES_CACHE);
        ObjectCacher.cleanCache(getActivity(), ConstantsStore.webservicecaches.GET_COMIC_GENRES_CACHE);
        ObjectCacher.cleanCache(getActivity(), ConstantsStore.webservicecaches.GET_FAVOURITES_COMICS_CACHE);
        ObjectCacher.cleanCache(getActivity(), ConstantsStore.webservicecaches.GET_FREE_COMICS_CACHE);
        ObjectCacher.cleanCache(getActivity(), ConstantsStore.webservicecaches.GET_HIGHLIGHTS_COMICS_CACHE);
        ObjectCacher.cleanCache(getActivity(), ConstantsStore.webservicecaches.GET_NEW_COMICS_CACHE);
        ObjectCacher.cleanCache(getActivity(), ConstantsStore.webservicecaches.GET_PUBLISHERS_CACHE);
        ObjectCacher.cleanCache(getActivity(), ConstantsStore.webservicecaches.SEARCH_CACHE);                	
    }
    
    /**
     * Fetches the on-cloud comic list with an onCloudComics JSON-RPC call against the private URL
     * built from the cached auth token. The three listeners are the only continuations: data leads
     * to completion or the failure alert, an exception to the failure alert, a bad response to a
     * toast.
     */
    private void runAsyncTaskSynchronizeOnCloudComics(UpgradeAppResult upgradeAppResult) {
        /**
         * Listeners
         */
        CacheJsonDao.OnExceptionListener onExceptionListener = new CacheJsonDao.OnExceptionListener() {

            @Override
            public void onExceptionOccurred(final JsonRpcClient jsonRpcClient, Exception e) {
                // As after the cleanup, a detached fragment leaves the upgrade to the one shown now.
                if(!isAdded()) return;
                logger.error("Web Services Request OnCloudComics Error", e);
                // Records the exception in this attempt's holder before the retry alert is shown.
                upgradeAppResult.setException(e);
                notifyExceptionOccurred(upgradeAppResult);
            }
        };

        CacheJsonDao.OnBadResponseListener onBadResponseListener = new CacheJsonDao.OnBadResponseListener() {

            @Override
            public void onBadResponseReceived(final JSONRPC2Response response) {
                if(!isAdded()) return;
            	// Ends the attempt with only a toast: unlike the exception path there is no retry
            	// alert and no completion, so the upgrade flag is not cleared here.
            	cancelWaitingDialog();
                Toast.makeText(getActivity(), "onBadResponseReceived", Toast.LENGTH_LONG).show();
            }
        };
 
        /*
         * Get Webservices Url
         */
        
        String authToken = AccountUtils.getCachedAuthToken(getActivity(), ConstantsStore.account.AUTHTOKEN_TYPE);
        String webservicesUrl = WebServiceRemoteURL.getPrivateURL(authToken);
        JsonRpcClient getOnCloudComicsJsonRpcClient = new JsonRpcClient(webservicesUrl, "onCloudComics");
        JsonComicListParser jsonComicListParser = new JsonComicListParser();
        CacheJsonDao<ArrayList<Comic>> getOnCloudComicsJsonDao = new CacheJsonDao<ArrayList<Comic>>(getActivity(), getOnCloudComicsJsonRpcClient, jsonComicListParser);
        getOnCloudComicsJsonDao.setOnRemoteDataReceivedListener(new CacheJsonDao.OnRemoteDataReceivedListener<ArrayList<Comic>>() {
        	public void onDataReceived(final ArrayList<Comic> result) {
        		if(!isAdded()) return;
        		// synchOnMyDeviceComics reads back from comicsDatabase, so the fresh on-cloud
        		// list must be persisted first. Completion is reported only after both steps
        		// succeed.
        		try {
        			synchOnCloudComics(result);
	        		synchOnMyDeviceComics(result);
	        		onUpgradeCompletedCorrectly();
        		}catch(Exception e) {
        			upgradeAppResult.setException(e);
        			 logger.error("onSynchOnCloudComics", e);
                     notifyExceptionOccurred(upgradeAppResult);
        		}
        	}
        });
        
        getOnCloudComicsJsonDao.setOnBadResponseListener(onBadResponseListener);
        getOnCloudComicsJsonDao.setOnExceptionListener(onExceptionListener);
        // Results are handled only by the listeners registered above.
        getOnCloudComicsJsonDao.loadRemoteData(false);
    }
  
    /**
     * Persists the downloaded list first, then mirrors it into StoreActivity's static in-memory
     * database when one exists; if persisting throws, the in-memory copy is not touched and the
     * exception reaches the catch in onDataReceived.
     */
    private void synchOnCloudComics(ArrayList<Comic> onCloudComics) throws Exception{
		comicsDatabase.persistOnCloudComicList(onCloudComics);
		if(StoreActivity.inMemoryComicsDatabase != null) {
			StoreActivity.inMemoryComicsDatabase.setOnCloudComicsInMemoryCache(onCloudComics);
		}
    }
    
   /**
    * Rebuilds the on-device list by replacing each stored device comic with the on-cloud entry of
    * the same id, read back after synchOnCloudComics persisted it. For example, device ids [3, 7]
    * produce a list holding on-cloud comics 3 and 7 in that order, which is then persisted and
    * mirrored in memory. A null or empty device list leaves both the stored and in-memory device
    * lists untouched.
    */
   private void synchOnMyDeviceComics(ArrayList<Comic> onCloudComics) throws Exception{
	   ArrayList<Comic> newSynchOnMyDeviceList = new ArrayList<Comic>();
	   ArrayList<Comic> onMyDeviceComics = this.comicsDatabase.loadOnMyDeviceComicList();
	   if(onMyDeviceComics != null && onMyDeviceComics.size() > 0) {
		   Iterator<Comic> onMyDeviceComicIterator = onMyDeviceComics.iterator();
		   while(onMyDeviceComicIterator.hasNext()) {
			   Comic comic = onMyDeviceComicIterator.next();
			   long comicId = comic.getId();
			   Comic cloudComic = comicsDatabase.getOnCloudComic(comicId);
			   newSynchOnMyDeviceList.add(cloudComic);
		   }
		   comicsDatabase.persistOnMyDeviceComicList(newSynchOnMyDeviceList);
			if(StoreActivity.inMemoryComicsDatabase != null) {
				StoreActivity.inMemoryComicsDatabase.setOnMyDeviceComicsInMemoryCache(newSynchOnMyDeviceList);
			}
	   }
    }
   
   /**
    * Hides the wait dialog and shows a generic failure alert; OK restarts the full upgrade, cache
    * cleanup included, with a fresh holder.
    */
   private void notifyExceptionOccurred(UpgradeAppResult result) {
       cancelWaitingDialog();
	   String confirmOk = getActivity().getResources().getString(R.string.confirm_string);
	   String application_upgrade_exception = getActivity().getResources().getString(R.string.application_upgrade_exception);
	   AlertDialog alertDialog = AlertDialogUtils.createSimpleAlert(getActivity(), "", application_upgrade_exception, confirmOk, new DialogInterface.OnClickListener() {
			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					tryAsyncRunTheUpdateStatements();
				}
		});
	   alertDialog.show();
   }
  

   /**
    * Clears the to-be-upgraded preference before the alert appears, so the upgrade counts as done
    * even if the user never taps OK.
    */
   private void onUpgradeCompletedCorrectly() {
	   
       //Update Application To Be Upgraded - flag on preferences
       RalbedexApplication.setApplicationToBeUpgradedIntoPreferences(getActivity(), false);
       
	   cancelWaitingDialog();
	   
	   //Pop ups an alert dialog notifying that the upgrade is completed
	   String confirmOk = getActivity().getResources().getString(R.string.confirm_string);
	   String application_upgrade_completed = getActivity().getResources().getString(R.string.application_upgrade_completed);
	   AlertDialog alertDialog = AlertDialogUtils.createSimpleAlert(getActivity(), "", application_upgrade_completed, confirmOk, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
			    	 // Navigation happens only inside a StoreActivity; in any other activity OK
			    	 // just closes the alert.
			    	 Activity activity = getActivity();
			         if(activity instanceof StoreActivity){
					 	FragmentsController fragmentsController = ((StoreActivity)activity).getFragmentsController();
					    
					    //Remove the Upgrade Fragment from BackStack
						fragmentsController.removeFragmentFromBackStack(UpgradeAppFragment.TAG);
						
                        long openDeepLink = RalbedexApplication.getApplicationDeepLink(getActivity().getApplicationContext());
                        // Zero is treated as no deep link: a stored id of 42 opens the issue
                        // screen with a Comic built from 42, while 0 commits the home fragment
                        // instead.
                        if(openDeepLink != 0){
                            final Comic comic = new Comic(openDeepLink);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable(ConstantsStore.intentKeys.COMIC_OBJECT, comic);
                            Log.d(StoreActivity.class.getName(), "openDeepLink comic=" + comic);
                            ComicIssueFragment comicIssueFragment = new ComicIssueFragment();
                            comicIssueFragment.setHasOptionsMenu(true);
                            fragmentsController.commitFragment(comicIssueFragment, ComicIssueFragment.TAG, bundle);
                        }else{
                            //REFERSH THE HOME PAGE FRAGMENT
                            fragmentsController.commitFragment(new HomeStoreFragment(), HomeStoreFragment.TAG);
                        }
			         }
				}
		});
	   alertDialog.show();
   }
   
   private void showWaitingDialog(String message) {
		// The message is applied only when the dialog is first created; later calls show the
		// existing dialog again with its old text, so use setWaitingDialogMessage to change it.
		if(waitDialog == null) {
	        String title = getActivity().getResources().getString(R.string.application_upgrade_title);
			waitDialog = ProgressDialog.show(getActivity(), title, message);
		}
		// ProgressDialog.show already displays a new dialog, so this only brings back a reused one
		// that was cancelled.
		if (!waitDialog.isShowing()) {
			waitDialog.show();
		}
   }
   
   private void cancelWaitingDialog() {
	   // Does nothing when the dialog was never created or is already hidden, so every path can
	   // call it unconditionally.
	   if(waitDialog != null && waitDialog.isShowing()) {
		   waitDialog.cancel();
	   }
   }
   
   private void setWaitingDialogMessage(String message) {
	   // Ignored while the dialog is hidden, so the new text is lost if the dialog is shown later.
	   if(waitDialog != null && waitDialog.isShowing()) {
		   waitDialog.setMessage(message);
	   }
   }
   
   /**
    * Mutable holder for one upgrade attempt; a null exception means every step so far succeeded.
    */
   class UpgradeAppResult {

      private Exception exception;
	   
	  public void setException(Exception e) {
	   this.exception = e;
    }
	       
	  public Exception getException() {
       return this.exception;
    }
   }
}
