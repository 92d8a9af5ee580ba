package z.tool.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 从类路径加载properties文件
 */
public final class PropertiesLoader {

	private PropertiesLoader() {
	}
	/**
	 * loadProperties
	 * @param fileName	类路径下的文件名, 比如 zAction.properties
	 * @return Properties, or null when the file is not on the class path or cannot be read
	 */
	public static Properties loadProperties(String fileName) {
		// The context class loader comes first, so code running in a web container finds the file
		// on the application's class path.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = PropertiesLoader.class.getClassLoader();
		}
		InputStream in = loader.getResourceAsStream(fileName);
		if (in == null) {
			return null;
		}
		try {
			Properties props = new Properties();
			props.load(in);
			return props;
		} catch (IOException e) {
			return null;
		} finally {
			// A failed close is ignored, so properties that loaded are still returned.
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
