/*
 * Holds a list of AppEntity that starts empty, so add works at once. The getter returns that same
 * list, so changes made through it change this object.
 */
package com.weldelin.jakpat.network.entities;

import java.util.ArrayList;
import java.util.List;

public class ListAppEntity {

	List<AppEntity> installedApps;

	public ListAppEntity() {
		super();
		installedApps = new ArrayList<AppEntity>();
	}

	public List<AppEntity> getInstalledApps() {
		return installedApps;
	}

	public void add(AppEntity installedApp) {
		this.installedApps.add(installedApp);
	}

	@Override
	public String toString() {
		return "ListAppEntity [runningApps=" + installedApps + "]";
	}

}
