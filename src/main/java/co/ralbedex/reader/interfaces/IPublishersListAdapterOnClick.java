/*
 * Callback that receives the Publisher chosen by a click.
 */
package co.ralbedex.reader.interfaces;

import co.ralbedex.sdk.store.models.Publisher;

public interface IPublishersListAdapterOnClick {
    void onClick(Publisher selectedPublisher);
}
