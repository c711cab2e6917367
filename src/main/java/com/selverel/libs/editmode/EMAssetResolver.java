/*
 * Maps resource names to file paths on the development machine. A name that already exists as a
 * file, or that starts with "/Users", is returned unchanged; any other name is placed under an
 * "assets" folder of a project directory. The project directory is taken from the first line of
 * /tmp/curandroidproject. If that fails, the code walks up from this class's .class file to a
 * folder holding a "mainproject" file whose first line names the project relative to that folder.
 * instance() lazily creates one shared resolver.
 */
package com.selverel.libs.editmode;

import com.selverel.libs.resourceresolver.ResourceResolver;
import com.selverel.utils.FilePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class EMAssetResolver implements ResourceResolver {
	static EMAssetResolver self;
	public static EMAssetResolver instance() {
		if (self == null)
			self = new EMAssetResolver();
		return self;
	}

	/**
	 * Returns the path of this class's own .class file; findDir starts its walk from that file's
	 * parent.
	 */
	public static String thisDir() {
		String s = EMAssetResolver.class.getName();

		// Strips the package prefix to leave the simple class name, which getResource resolves
		// relative to the class's package.
		int i = s.lastIndexOf(".");
		if (i > -1)
			s = s.substring(i+1);

		URL testPath = EMAssetResolver.class.getResource(s + ".class");

		// If the URL cannot become a file URI, for example a class inside a jar, the raw URL path
		// is returned instead.
		try {
			return new File(testPath.toURI()).getPath();
		} catch (Exception e) {
			return testPath.getPath();
		}
	}

	/**
	 * Returns the trimmed first line, or null when the file cannot be opened or read.
	 */
	public String firstLine(String pathToFile) {
		try {
			FileInputStream fis = new FileInputStream(pathToFile);
			List lines = IOUtils.readLines(fis);

			String dir = (String)lines.get(0);
			dir = dir.trim();

			return dir;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public File findDir() {
		String tempFile = "/tmp/curandroidproject";

		String contents = firstLine(tempFile);

		if (contents == null) {
			// Walk up from the class location looking for a "mainproject" marker file
			File start = new File(thisDir());
			File cur = start;
			// Checks each ancestor up to the root; once getParentFile returns null, the search
			// ends and returns null.
			do {
				cur = cur.getParentFile();
				if (cur == null)
					break;

				File test = new File(cur, "mainproject");
				if (test.exists()) {
					try {
						FileInputStream fis = new FileInputStream(test);
						List lines = IOUtils.readLines(fis);
						String dir = (String)lines.get(0);
						// The marker's first line is appended to the marker's folder; for example,
						// folder /a/b and line app give /a/b/app.
						return new File(cur.getAbsolutePath() + "/" + dir);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			} while (cur != null);

			return null;
		} else {
			return new File(contents);
		}
	}

	@Deprecated
	private String findAsset(String name) {
		File dir = findDir();

		// With no project directory found, this throws a NullPointerException with a message.
		if (dir == null)
			throw new NullPointerException("could not findDir");

		File ret = new File(dir, "assets");
		// Only the part of the name returned by FilePaths.getPathComponent is joined under assets.
		String comp = FilePaths.getPathComponent(name);
		File requested = new File(ret, comp);

		String abspath = requested.getAbsolutePath();
		return abspath;
	}

	public static boolean fileExists(String path) {
		File testfile = new File(path);
		boolean exists = testfile.exists();
		return exists;
	}

	@Override
	public String resolve(String resource) {
		// Existence is checked first; a "/Users" path is returned even when no file exists there.
		if (fileExists(resource) || resource.startsWith("/Users")) {
			return resource;
		} else {
			return findAsset(resource);
		}
	}

}
