// Stand-in for the host's action-set rebuild: the stand-in host has no action sets to rebuild.
package com.drametia.workbench.commui.extend;

public class ProjectExtendUtil {

	public static void iniActionSet() {
	}
}
