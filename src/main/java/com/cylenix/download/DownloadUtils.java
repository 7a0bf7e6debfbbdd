/*
 * Looks up one DownloadManager entry by its id and copies its row into a DownloadResult.
 * getDownloadResult queries the system download service, reads the status and reason columns, and
 * then fills in different fields depending on which status it finds. A null id or a missing row
 * gives the NOT_FOUND_IN_DOWNLOAD_MANAGER_QUEUE status. An exception thrown while reading is
 * swallowed, and the partly filled result is returned.
 */
package com.cylenix.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.cylenix.download.DownloadUtils.DownloadResult.FailureErrorType;
import com.cylenix.download.DownloadUtils.DownloadResult.Status;

public class DownloadUtils {

	/**
	 * Returns a new DownloadResult on every path, but its status stays null if the row's status
	 * value matches none of the five checked DownloadManager statuses.
	 */
	public static DownloadResult getDownloadResult(Context context, Long downloadId){
    	
        DownloadResult downloadResult = new DownloadResult();
		  
    	// The service and the query are created even for a null id, though they are only used
    	// inside the non-null branch.
    	DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();

        /* Check for null downloadId */
        if (downloadId!=null){

        	// Filtering by the id restricts the query to that id, so moveToFirst reads that
        	// entry's row.
        	query.setFilterById(downloadId);
        	Cursor cursor = downloadManager.query(query);
        	// Any exception raised while reading columns lands in the empty catch, so fields set
        	// before the failure stay set and the rest keep their defaults.
        	try{

        		// A null cursor and an empty cursor both fall to the else branch.
        		if ((cursor!=null)&&(cursor.moveToFirst())){
        		
                 	int COLUMN_STATUS_index = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                 	// This status value alone picks which branch below runs.
                 	int COLUMN_STATUS_value = cursor.getInt(COLUMN_STATUS_index);
                 	
                 	// The reason is read for every status, but the raw code is stored only on
                 	// success; on failure it is mapped to a FailureErrorType instead.
                 	int COLUMN_REASON_index = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
                 	int COLUMN_REASON_value = cursor.getInt(COLUMN_REASON_index);            

                 	// Check status
       				if (DownloadManager.STATUS_SUCCESSFUL == COLUMN_STATUS_value){
                        	
       					//Retrieve the local uri of the downloaded file
                         int COLUMN_LOCAL_URI_index = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                         String COLUMN_LOCAL_URI_value = cursor.getString(COLUMN_LOCAL_URI_index);
                         String localStoredUri = Uri.parse(COLUMN_LOCAL_URI_value).getEncodedPath();     
                         //Retrieve the size of the downloaded file
                         int COLUMN_TOTAL_SIZE_BYTES_index = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                         // The size is read as an int.
                         int totalSizeBytes = cursor.getInt(COLUMN_TOTAL_SIZE_BYTES_index);
                         //Retrieve the COLUMN_URI_INDEX (where package was downloaded from)
                         int COLUMN_URI_index = cursor.getColumnIndex(DownloadManager.COLUMN_URI);
                         String COLUMN_URI_value = cursor.getString(COLUMN_URI_index);
                        
                         downloadResult.setLocalStoredUri(localStoredUri);
                         downloadResult.setTotalSizeBytes(totalSizeBytes);
                         downloadResult.setStatus(Status.SUCCESS);
                         downloadResult.setRemoteUri(COLUMN_URI_value);
                         // The filename field receives the full local URI string, unlike
                         // localStoredUri, which holds only the path.
                         downloadResult.setLocalStoredFilename(COLUMN_LOCAL_URI_value);
                         downloadResult.setReasonCode(COLUMN_REASON_value);

       				// Check failure and retrieve failure reason to add it to the download result
       				}else if(DownloadManager.STATUS_FAILED == COLUMN_STATUS_value){

       					// Status is set before the switch, so a reason matching none of the nine
       					// cases still gives FAILED, with failureErrorType left null.
       					downloadResult.setStatus(Status.FAILED);
       					
       					// Parse failure reason
       					switch(COLUMN_REASON_value){
       					
       						case DownloadManager.ERROR_CANNOT_RESUME:
       							downloadResult.setFailureErrorType(FailureErrorType.ERROR_CANNOT_RESUME);
       							break;
       						case DownloadManager.ERROR_DEVICE_NOT_FOUND:
       							downloadResult.setFailureErrorType(FailureErrorType.ERROR_DEVICE_NOT_FOUND);
       							break;
       						case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
       							downloadResult.setFailureErrorType(FailureErrorType.ERROR_FILE_ALREADY_EXISTS);
       							break;
       						case DownloadManager.ERROR_FILE_ERROR:
       							downloadResult.setFailureErrorType(FailureErrorType.ERROR_FILE_ERROR);
       							break;
       						case DownloadManager.ERROR_HTTP_DATA_ERROR:
       							downloadResult.setFailureErrorType(FailureErrorType.ERROR_HTTP_DATA_ERROR);
       							break;
       						case DownloadManager.ERROR_INSUFFICIENT_SPACE:
       							downloadResult.setFailureErrorType(FailureErrorType.ERROR_INSUFFICIENT_SPACE);
       							break;
       						case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
       							downloadResult.setFailureErrorType(FailureErrorType.ERROR_TOO_MANY_REDIRECTS);
       							break;
       						case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
       							downloadResult.setFailureErrorType(FailureErrorType.ERROR_UNHANDLED_HTTP_CODE);
       							break;
       						case DownloadManager.ERROR_UNKNOWN:
       							downloadResult.setFailureErrorType(FailureErrorType.ERROR_UNKNOWN);
       							break;     						
       					
       					}
       				// Check paused
       				}else if(DownloadManager.STATUS_PAUSED == COLUMN_STATUS_value)
       					downloadResult.setStatus(Status.PAUSED); 
       				// Check pending
       				else if(DownloadManager.STATUS_PENDING == COLUMN_STATUS_value)
       					downloadResult.setStatus(Status.PENDING);
       				// Check running
       				else if(DownloadManager.STATUS_RUNNING == COLUMN_STATUS_value)
       					downloadResult.setStatus(Status.RUNNING);
       				

        		} else {
        			// Empty row found on cursor for DownloadManager.Query 
        			Log.e(DownloadUtils.class.getSimpleName(), "Found Empty row on cursor for DownloadManager.Query");
        			// This status is also used below when no id is given, so callers cannot tell
        			// those two cases apart.
        			downloadResult.setStatus(Status.NOT_FOUND_IN_DOWNLOAD_MANAGER_QUEUE);
        		}
        	}catch(Exception ex){
        		// Return whatever has been filled in so far
        	}finally{
        		// Runs whether or not reading threw, releasing the cursor once the try block ends.
        		if (cursor!=null)
        			cursor.close();
        	
        	}
	    }else{
			// No download id given
			downloadResult.setStatus(Status.NOT_FOUND_IN_DOWNLOAD_MANAGER_QUEUE);
	    }

        return downloadResult;
    }
    
	/**
	 * Plain holder whose fields keep their Java defaults until set. A SUCCESS result carries both
	 * URIs, the filename, the size and the reason code, while a FAILED result carries only
	 * failureErrorType.
	 */
	@SuppressWarnings("unused")
	public static class DownloadResult{

		/**
		 * Mirrors the five DownloadManager statuses, plus one value for an id that is absent or
		 * null.
		 */
		public enum Status{NOT_FOUND_IN_DOWNLOAD_MANAGER_QUEUE, SUCCESS, RUNNING, PAUSED, PENDING, FAILED}
		/**
		 * Each constant matches the DownloadManager ERROR_ constant of the same name in the switch
		 * above.
		 */
		public enum FailureErrorType{	ERROR_CANNOT_RESUME, ERROR_DEVICE_NOT_FOUND, ERROR_FILE_ALREADY_EXISTS,
										ERROR_FILE_ERROR, ERROR_HTTP_DATA_ERROR, ERROR_INSUFFICIENT_SPACE,
										ERROR_TOO_MANY_REDIRECTS,ERROR_UNHANDLED_HTTP_CODE,ERROR_UNKNOWN}

		private String remoteUri;
		/**
		 * Holds the encoded path taken from COLUMN_LOCAL_URI, not the whole URI.
		 */
		private String localStoredUri;
		private String localStoredFilename;
		private Status status;
		private int totalSizeBytes;	
		private FailureErrorType failureErrorType;
		/**
		 * Raw COLUMN_REASON value, set only for successful downloads, so it is 0 otherwise.
		 */
		private int reasonCode;
		
		// Getters and setters methods
		public Status getStatus() {
			return status;
		}
		public void setStatus(Status status) {
			this.status = status;
		}
		public String getRemoteUri() {
			return remoteUri;
		}
		public void setRemoteUri(String remoteUri) {
			this.remoteUri = remoteUri;
		}
		public int getTotalSizeBytes() {
			return totalSizeBytes;
		}
		public void setTotalSizeBytes(int totalSizeBytes) {
			this.totalSizeBytes = totalSizeBytes;
		}
		public String getLocalStoredUri() {
			return localStoredUri;
		}
		public void setLocalStoredUri(String localStoredUri) {
			this.localStoredUri = localStoredUri;
		}
		public void setLocalStoredFilename(String localStoredFilename) {
			this.localStoredFilename = localStoredFilename;
		}
		public String getLocalStoredFilename() {
			return localStoredFilename;
		}
		public void setReasonCode(int reasonCode) {
			this.reasonCode = reasonCode;
		}
		public int getReasonCode() {
			return reasonCode;
		}
		public void setFailureErrorType(FailureErrorType failureErrorType) {
			this.failureErrorType = failureErrorType;
		}
		public FailureErrorType getFailureErrorType() {
			return failureErrorType;
		}
		
	}
}
