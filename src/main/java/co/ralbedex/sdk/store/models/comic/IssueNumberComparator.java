/*
 * Sorts comics so lower issue numbers come first, for example 0 (a series) before 1 and 2; equal
 * issue numbers compare as 0.
 */
package co.ralbedex.sdk.store.models.comic;

import co.ralbedex.sdk.store.models.Comic;

import java.util.Comparator;

/**
 * Orders comics by ascending issue number.
 */
public class IssueNumberComparator implements Comparator<Comic> {

	@Override
	public int compare(Comic lhs, Comic rhs) {
		return Integer.compare(lhs.getIssueNumber(), rhs.getIssueNumber());
	}
}
