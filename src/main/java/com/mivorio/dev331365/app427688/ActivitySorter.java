package com.mivorio.dev331365.app427688;

import java.util.List;

/**
 * Orders the share targets (ActivityResolveInfo) by the share history (HistoryEntry).
 */
interface ActivitySorter {
    void sort(List activities, List history);
}
