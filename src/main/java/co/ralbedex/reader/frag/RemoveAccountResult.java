package co.ralbedex.reader.frag;

/**
 * Starts as failure with no exception, so a skipped removal reports failure.
 */
class RemoveAccountResult {

	//True => Removed Successfully False => Remove Exception
	boolean result;
	
	Exception exception;
	
	RemoveAccountResult() {
		this.result = false;
		this.exception = null;
	}

}
