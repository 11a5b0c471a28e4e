package com.weldelin.jakpat.network.entities;

/**
 * One app on the device. status is set only when an install or removal is reported.
 */
public class AppEntity {
	public static final String STATUS_INSTALLED = "installed";
	public static final String STATUS_REMOVED = "removed";

	String label;
	String launchActivity;
	String packageName;
	String status;

	public void setLabel(String label) {
		this.label = label;
	}

	public void setLaunchActivity(String launchActivity) {
		this.launchActivity = launchActivity;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return "AppEntity [label=" + label + ", packageName=" + packageName + ", status=" + status + "]";
	}
}
