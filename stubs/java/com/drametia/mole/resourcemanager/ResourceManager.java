// Stand-in for the host's SWT resource cache. Images are read through the class loader from the
// plug-in's root, where the plug-in keeps icons/.
package com.drametia.mole.resourcemanager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class ResourceManager {

	private static final Map<String, Image> IMAGES = new HashMap<String, Image>();
	private static final Map<RGB, Color> COLORS = new HashMap<RGB, Color>();
	private static final Map<FontData, Font> FONTS = new HashMap<FontData, Font>();

	/**
	 * null when the image is missing.
	 */
	public static Image getImage(Class<?> clazz, String path) {
		Image image = IMAGES.get(path);
		if (image == null) {
			try (InputStream stream = clazz.getClassLoader().getResourceAsStream(path)) {
				if (stream == null) {
					return null;
				}
				image = new Image(Display.getDefault(), stream);
				IMAGES.put(path, image);
			} catch (IOException e) {
				return null;
			}
		}
		return image;
	}

	public static Image getImage(String path) {
		return getImage(ResourceManager.class, path);
	}

	public static Color getColor(RGB rgb) {
		return COLORS.computeIfAbsent(rgb, key -> new Color(Display.getDefault(), key));
	}

	public static Color getColor(int r, int g, int b) {
		return getColor(new RGB(r, g, b));
	}

	public static Color getSystemColor(int id) {
		return Display.getDefault().getSystemColor(id);
	}

	public static Font getFont(FontData fontData) {
		return FONTS.computeIfAbsent(fontData, key -> new Font(Display.getDefault(), key));
	}

	public static Font getFont(String name, int height, int style) {
		return getFont(new FontData(name, height, style));
	}
}
