/*
 * Holds a nested reader that, when built, loads the system partition's build.prop into a
 * Properties object.
 */
package com.dorbetor.tool;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class MIUIUtils {
	static class BuildProperties {

		private final Properties mProperties;

		private BuildProperties() throws IOException {
			mProperties = new Properties();
			mProperties.load(new FileInputStream(new File(Environment
					.getRootDirectory(), "build.prop")));
		}
	}
}
