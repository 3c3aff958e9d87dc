/*
 * Ranks activity entries by how recently and how often their package appears in a history list,
 * then sorts the entries in place. sort resets every weight, indexes the entries by package name
 * in a map that is reused and cleared on each call, adds decayed history weights to the matching
 * entries, and finally sorts by the entries' own natural ordering.
 */
package com.mivorio.dev331365.app427688;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PlaylistRanker implements ActivitySorter {
	final ActivityChooserModel owner;
	private final Map map;

	private PlaylistRanker(ActivityChooserModel owner) {
		this.owner = owner;
		this.map = new HashMap();
	}
	
	@Override
	public final void sort(List items, List history) {
		Map packageMap = this.map;
		packageMap.clear();
		int size = items.size();
	
		int index;
		for(index = 0; index < size; ++index) {
			ActivityResolveInfo info = (ActivityResolveInfo)items.get(index);
			info.weight = 0.0F;
			// If two entries share a package name, the later one replaces the earlier in the map,
			// so only the later one receives history weight.
			packageMap.put(info.resolveInfo.activityInfo.packageName, info);
		}
	
		// newer history records weigh more; each older one counts 0.95 times the previous
		float factor = 1.0F;
	
		for(index = history.size() - 1; index >= 0; --index) {
			HistoryEntry record = (HistoryEntry)history.get(index);
			ActivityResolveInfo info = (ActivityResolveInfo)packageMap.get(record.activity.getPackageName());
			if(info != null) {
				info.weight += factor * record.weight;
				// The factor decays only when a record matches an entry. For three matching
				// records of weight 1, newest first, the total is 1 + 0.95 + 0.9025 = 2.8525.
				factor = 0.95F * factor;
			}
		}

		Collections.sort(items);
	}

	/**
	 * Delegates to the private constructor; the byte argument is ignored.
	 */
	PlaylistRanker(ActivityChooserModel owner, byte marker) {
		this(owner);
	}
}
