/*
 * Callback that receives the ComicGenre chosen by a click.
 */
package co.ralbedex.reader.interfaces;

import co.ralbedex.sdk.store.models.ComicGenre;

public interface IGenresListAdapterOnClick {
    void onClick(ComicGenre selectedGenre);
}
