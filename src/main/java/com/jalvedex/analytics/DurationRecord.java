/*
 * Measures the wall-clock milliseconds between one start() and one end() call; each call takes
 * effect only once, and a repeat only logs an error. getDuration derives the span from the two
 * stored timestamps, getLevel sorts it into one of the LEVELS ranges, and toString joins both for
 * logging.
 */
package com.jalvedex.analytics;

import com.jalvedex.utils.LangUtils;
import com.jalvedex.utils.LogUtils;

/**
 * A container for a Record with a start time and end time, record the time counts between these two events. 
 */
public class DurationRecord {
	/**
	 * Bucket boundaries in milliseconds, in ascending order; each adjacent pair forms one level
	 * and the last value opens an unbounded top level.
	 */
	private static final int[] LEVELS = {0, 500, 1000, 3000, 5000, 10000, 20000, 30000, 60000, 120000};

	private long startTime;
	private long endTime;
	private String name;
	private boolean started;
	private boolean ended;
	
	public DurationRecord(String name) {
		this.setName(name);
		started = false;
		ended = false;
	}
	
	public void start() {
		if (!started) {
			this.setStartTime(System.currentTimeMillis());
			started = true;
		}
		else {
			LogUtils.e("Duration %s already started", name);
		}
	}
	
	public void end() {
		if (!ended) {
			this.setEndTime(System.currentTimeMillis());
			ended = true;
		}
		else {
			LogUtils.e("Duration %s already ended", name);
		}
	}
	
	public int getDuration() {
		// Before end() runs, endTime is still 0, so the difference is negative and is clamped to
		// 0. Example: start at 1000 and end at 1750 gives 750.
		int result = (int)(endTime - startTime);
		if (result < 0) result = 0;
		return result;
	}
	
	public String getLevel() {
		int level;
		// Stops at the first level whose next boundary exceeds the duration. A duration of 750
		// stops at level 1 and yields "500-1000"; 120000 or more runs the loop out to the last
		// index and yields "120000-".
		for (level = 0; level < LEVELS.length - 1; ++level) {
			if (LEVELS[level+1] > getDuration())
				break;
		}
		if (level == LEVELS.length -1)
			return LangUtils.format("%d-", LEVELS[level]);
		return LangUtils.format("%d-%d", LEVELS[level], LEVELS[level+1]);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = LangUtils.acquireStringBuilder(0);
		sb.append("Duration ").append(getName()).append(" [").append(getDuration()).append("]");
		sb.append(" Level:").append(getLevel());			
		sb.append(" Ended:").append(ended);
		sb.append(" from ").append(startTime).append(" to ").append(endTime);
		
		// The builder comes from LangUtils' pool and must go back through releaseStringBuilder,
		// whose return value is the built text.
		return LangUtils.releaseStringBuilder(sb);
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
