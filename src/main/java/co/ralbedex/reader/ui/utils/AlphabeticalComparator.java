/*
 * Orders comics by title; if either comic is null, the pair compares as equal.
 */
package co.ralbedex.reader.ui.utils;

import co.ralbedex.sdk.store.models.Comic;

import java.util.Comparator;

public class AlphabeticalComparator implements Comparator<Comic> {
    @Override
    public int compare(Comic lhs, Comic rhs) {
        return lhs != null && rhs != null ? lhs.getTitle().compareTo(rhs.getTitle()) : 0;
    }
}
