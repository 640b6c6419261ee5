/*
 * Holds the shared rank state: thresholds, current value, bonus and a type letter. update stores
 * them, recomputes levelIndex as the highest threshold the value reaches, and then tells listeners
 * synchronously on the calling thread. The tier queries group level 0–1 as low, 2 as mid and 3 or
 * more as high. The progress methods turn these into fractions for display.
 */
package com.lorvevio.wewars.utlis;

import java.util.HashSet;
import java.util.Set;

public class RankData {

    private static RankData instance = null;

    private String type = "";
    /**
     * Stays 0 until the first update; afterwards updateLevel sets it.
     */
    private int levelIndex = 0;

    private int[] thresholds = null;
    private int value;
    private int bonus;

    private Set<OnDataChanged> listeners = new HashSet<>();

    private RankData() {
    }

    /**
     * thresholds must be non-null, because updateLevel reads its length. The array is kept by
     * reference, so later edits by the caller change the getters' results without recomputing
     * levelIndex.
     */
    public void update(int[] thresholds, int value, int bonus, String type) {
        this.thresholds = thresholds;
        this.value = value;
        this.bonus = bonus;
        this.type = type;
        updateLevel();
        notifyListeners();
    }

    /**
     * Clamps out-of-range segments. With four thresholds, segment 7 gives thresholds[3] and -1
     * gives thresholds[0]; before any update the result is 0.
     */
    public int getThreshold(int segment) {
        if (thresholds == null) {
            return 0;
        }
        if(segment >= thresholds.length) {
            return  thresholds[thresholds.length - 1];
        }
        if (segment < 0) {
            return thresholds[0];
        }
        return thresholds[segment];
    }

    public int getValue() {
        return value;
    }

    public int getBonus() {
        return bonus;
    }

    public boolean isTypeD() {
        return type.equals("D");
    }

    public boolean isTypeS() {
        return type.equals("S");
    }

    public boolean isLowTier() {
        int levelIndex = getLevelIndex();
        return levelIndex == 0 || levelIndex == 1;
    }

    public boolean isMidTier() {
        int levelIndex = getLevelIndex();
        return levelIndex == 2;
    }


    public boolean isHighTier() {
        int levelIndex = getLevelIndex();
        return levelIndex >= 3;
    }

    public boolean hasReachedTier2() {
        // Needs at least three thresholds, and hasReachedTier3 needs at least four, or the index
        // is out of bounds.
        return thresholds != null && value >= thresholds[2];
    }

    public boolean hasReachedTier3() {
        return thresholds != null && value >= thresholds[3];
    }

    /**
     * With {0,100,300,600} and value 350, the level is 2, the next threshold is 600 and the result
     * is 350/600 ≈ 0.58. At the top level the last threshold is used. With a single threshold of
     * 0, the value ≥ check returns 1.0 before any division by zero.
     */
    public float getProgressToNext() {
        if (thresholds == null) {
            return 0;
        }
        float nextTier;
        if(getLevelIndex() + 1 >= thresholds.length){
            nextTier =  thresholds[thresholds.length - 1];
        }else{
            nextTier = thresholds[getLevelIndex() + 1];
        }
        return value >= nextTier ? 1.0f : value / nextTier;
    }

    public float getSegmentProgress() {
        if (thresholds == null) {
            return 0;
        }
        float percent = 0.0f;  // 默认
        // Each tier maps to thirds: low 1/3, mid 2/3, high 3/3. The final else is reached only
        // when levelIndex is negative, after an empty threshold array.
        if (isLowTier()) {
            percent = 0.33333334f * 1;
        } else if (isMidTier()) {
            percent = 0.33333334f * 2;
        } else if (isHighTier()) {
            percent = 0.33333334f * 3;
        } else {
            percent = 0.33333334f * 3;
        }
        // Type D in the low tier reports two thirds; every other case returns the tier value from
        // above.
        if (isTypeD()) {
            if (isLowTier()) {
                return 0.33333334f * 2;
            }
        } else if (isTypeS()) {
            if (isLowTier()) {
                return percent;
            }
        }
        return percent;
    }

    /**
     * Takes the highest index whose threshold value reaches. With {0,100,300,600} and value 350,
     * that is 2. A value below every threshold gets index 0, and an empty array gives -1.
     */
    private void updateLevel() {
        for (int i = thresholds.length - 1; i >= 0; i--) {
            if (value >= thresholds[i]) {
                levelIndex = i;
                return;
            }
        }
        levelIndex = Math.min(0, thresholds.length - 1);
    }

    private int getLevelIndex() {
        return levelIndex;
    }

    public void addListener(OnDataChanged listener) {
        listeners.add(listener);
    }

    public void removeListener(OnDataChanged listener) {
        listeners.remove(listener);
    }

    /**
     * Runs on the thread that called update; a listener must not add or remove listeners during
     * its callback, since the HashSet is being iterated.
     */
    private void notifyListeners() {
        for (OnDataChanged listener : listeners) {
            listener.onDataChanged();
        }
    }

    public static RankData getInstance() {
        if (instance == null) {
            instance = new RankData();
        }
        return instance;
    }

    public interface OnDataChanged {
        void onDataChanged();
    }
}
