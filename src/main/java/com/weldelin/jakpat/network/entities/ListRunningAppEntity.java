/*
 * Collects AppEntity items in a list created empty by the constructor. add appends, and
 * getRunningApps hands out that same list rather than a copy.
 */
package com.weldelin.jakpat.network.entities;

import java.util.ArrayList;
import java.util.List;

public class ListRunningAppEntity {

	List<AppEntity> runningApps;

	public ListRunningAppEntity() {
		super();
		runningApps = new ArrayList<AppEntity>();
	}

	public List<AppEntity> getRunningApps() {
		return runningApps;
	}

	public void add(AppEntity installedApp) {
		this.runningApps.add(installedApp);
	}

	@Override
	public String toString() {
		return "ListRunningAppEntity [runningApps=" + runningApps + "]";
	}

}
