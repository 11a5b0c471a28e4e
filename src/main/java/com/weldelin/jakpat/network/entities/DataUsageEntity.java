/*
 * Holds a snapshot of byte counters for all interfaces and for mobile data. update overwrites all
 * four fields from TrafficStats, whose counts run since device boot, so the difference between two
 * snapshots gives the usage over that span. The setters let the values be set directly instead.
 */
package com.weldelin.jakpat.network.entities;

import android.net.TrafficStats;

public class DataUsageEntity {
	private long totalReceive;
	private long totalTransfer;
	private long mobileReceive;
	private long mobileTransfer;
	public long getTotalReceive() {
		return totalReceive;
	}
	public void setTotalReceive(long totalReceive) {
		this.totalReceive = totalReceive;
	}
	public long getTotalTransfer() {
		return totalTransfer;
	}
	public void setTotalTransfer(long totalTransfer) {
		this.totalTransfer = totalTransfer;
	}
	public long getMobileReceive() {
		return mobileReceive;
	}
	public void setMobileReceive(long mobileReceive) {
		this.mobileReceive = mobileReceive;
	}
	public long getMobileTransfer() {
		return mobileTransfer;
	}
	public void setMobileTransfer(long mobileTransfer) {
		this.mobileTransfer = mobileTransfer;
	}
	public void update(){
		totalReceive = TrafficStats.getTotalRxBytes();
		totalTransfer = TrafficStats.getTotalTxBytes();
		
		mobileReceive = TrafficStats.getMobileRxBytes();
		mobileTransfer = TrafficStats.getMobileTxBytes();
	}
}
