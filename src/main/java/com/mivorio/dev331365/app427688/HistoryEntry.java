package com.mivorio.dev331365.app427688;

import android.content.ComponentName;

import java.math.BigDecimal;

/**
 * Represents an entry in the historical record
 */
public final class HistoryEntry {

    public final ComponentName activity;
    public final long time;
    public final float weight;

    /**
     * Creates a new HistoryEntry instance
     *
     * @param activity The activity's {@link android.content.ComponentName}
     * @param time The time of the entry
     * @param weight The weight of the entry
     */
    public HistoryEntry(ComponentName activity, long time, float weight) {
        this.activity = activity;
        this.time = time;
        this.weight = weight;
    }

    /**
     * Creates a new HistoryEntry instance.
     *
     * @param activity The activity's string representation of its
     *            {@link android.content.ComponentName}
     * @param time The time of the entry
     * @param weight The weight of the entry
     */
    public HistoryEntry(String activity, long time, float weight) {
        // unflattenFromString returns null for a string without a '/', so activity may be null;
        // equals and hashCode allow for that.
        this(ComponentName.unflattenFromString(activity), time, weight);
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
	public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final HistoryEntry other = (HistoryEntry) obj;
        if (activity == null) {
            if (other.activity != null) {
                return false;
            }
        }
        else if (!activity.equals(other.activity)) {
            return false;
        }
        if (time != other.time) {
            return false;
        }
        // Compares bit patterns so NaN equals NaN and 0.0f differs from -0.0f, in line with
        // hashCode.
        if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight)) {
            return false;
        }
        return true;
    }

    /**
     * Returns a hash code value for the object.
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
	public int hashCode() {
        final int prime = 31;
        int hash = 1;
        hash = prime * hash + (activity == null ? 0 : activity.hashCode());
        // Folds the 64-bit time into 32 bits; e.g. time 2^32+1 gives (int)((2^32+1) ^ 1) = 0.
        hash = prime * hash + (int) (time ^ (time >>> 32));
        hash = prime * hash + Float.floatToIntBits(weight);
        return hash;
    }

    /**
     * Returns a string representation of the object.
     *
     * @see java.lang.Object#toString()
     */
    @Override
	public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("; activity:").append(activity);
        builder.append("; time:").append(time);
        // BigDecimal prints the exact float value, e.g. 0.1f shows as
        // 0.100000001490116119384765625. A NaN or infinite weight makes this throw
        // NumberFormatException.
        builder.append("; weight:").append(new BigDecimal(weight));
        builder.append("]");
        return builder.toString();
    }
}
