package com.selverel.makeup.base;

import com.selverel.utils.FilePaths;

import java.io.File;

/** Where the app keeps the user's saved photos. */
class FilePathsHost {
	/**
	 * The tests look for model_1.png and model_1.dat in this folder.
	 */
	static File userPhotos() {
		return new File(FilePaths.getDefaultSaveDirectory(), "user_photos");
	}
}
