package com.selverel.makeup.base.common;

import android.content.res.AssetManager;

import com.selverel.utils.AppKeys;

import java.io.File;
import java.io.IOException;

public class LUri
{
	static final String FILE_PROTOCOL = "file://";
	AssetManager assetManager;
	String folderPath;
	
	public
	LUri(String folderPath)
	{
		this(folderPath, AppKeys.getContext().getAssets());
	}

	public
	LUri(String folderPath, AssetManager assetManager)
	{
		this.folderPath = folderPath;
		this.assetManager = assetManager;
	}

	public String[]
	list()
		throws IOException
	{
		String[] ret;

		if (isAsset())
		{
			ret = assetManager.list(getPath());
		}
		else
		{
			File file = new File(getPath());
			ret = file.list();
		}
		// A folder with no entries returns null, the same as File.list returns for a path that is
		// not a directory.
		if (ret != null && ret.length == 0)
		{
			ret = null;
		}

		return ret;
	}

	public String
	getPath()
	{
		return isAsset() ? folderPath.substring(
			"asset://".length()) : folderPath
				.startsWith(FILE_PROTOCOL) ? folderPath.substring(FILE_PROTOCOL
					.length()) : folderPath;
	}

	public boolean
	isAsset()
	{
		return folderPath.startsWith("asset://");
	}
}
