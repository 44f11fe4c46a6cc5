// Stand-in for the host's shared icons: blank placeholders under shareicons/.
package com.drametia.mole.resourcemanager.define;

import com.drametia.mole.resourcemanager.ResourceManager;

import org.eclipse.swt.graphics.Image;

public class ShareIcons {

	public static Image getIcons(String name) {
		return ResourceManager.getImage(ShareIcons.class, "shareicons/" + name);
	}
}
