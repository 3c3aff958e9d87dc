/*
 * Callback that delivers the item list and the audio item list together in one call.
 */
package com.mivorio.dev331365.app427688;

import java.util.List;

public interface ListsCallback {
    void onListsLoaded(List items, List audioItems);
}
