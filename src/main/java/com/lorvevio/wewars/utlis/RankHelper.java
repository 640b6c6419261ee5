package com.lorvevio.wewars.utlis;

import android.util.SparseIntArray;

/**
 * The places (1 to 3) of the last room match, by uid, for the room's rank badges.
 */
public class RankHelper {
	private static final SparseIntArray ranks = new SparseIntArray();

	public static synchronized void clear() {
		ranks.clear();
	}

	public static synchronized void setRank(int uid, int rank) {
		ranks.put(uid, rank);
	}

	/** The uid's place, or 0 when it has none. */
	public static synchronized int getRank(int uid) {
		return ranks.get(uid);
	}
}
