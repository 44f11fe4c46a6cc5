// Stand-in for the host's properties reader.
package com.drametia.basic.config.property;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class PropertyUtil {

	/**
	 * Reads a UTF-8 properties file; null when the file or the key is missing.
	 */
	public static String getPropertyValue(String file, String key) {
		Properties properties = new Properties();
		try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			properties.load(reader);
		} catch (IOException e) {
			return null;
		}
		return properties.getProperty(key);
	}
}
