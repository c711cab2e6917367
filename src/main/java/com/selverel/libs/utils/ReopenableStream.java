package com.selverel.libs.utils;

import android.content.res.AssetManager;

import com.selverel.libs.editmode.EMAssetResolver;
import com.selverel.libs.resourceresolver.MainResourceResolver;
import com.selverel.utils.AppKeys;
import com.selverel.utils.FilePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** A source that can be opened as a fresh stream any number of times.
 * This hides the fact that we open files via their filename or
 * assets.
 * 
 */
public abstract class ReopenableStream {
	/**
	 * Opens a new stream on the source.
	 * @return never returns null
	 * @throws IOException
	 */
	public abstract InputStream reopen() throws IOException;
	
	/** returns the path of the underlying file or asset
	 */
	public abstract String getFilePath();
	
	/**
	 * Creates a reopenable stream that can be later re-opened.
	 * 
	 * @param input expecting 'asset' or 'file://' URIs.
	 * @return Reopenable stream object.
	 */
	public static ReopenableStream createReopenable( String input ) {
	    // Uses the application context's AssetManager obtained from AppKeys.
	    return createReopenable( input, AppKeys.getContext().getAssets() );
	}
	
	public static ReopenableStream createReopenable(String filenameUri, AssetManager assets) {

		ReopenableStream reopenable;
		
		if ( filenameUri.startsWith("asset://") ) {
			reopenable = new AssetReopenableStream(assets, filenameUri);
		}
		else {
		    String filename = filenameUri;
		    String FILE_PREFIX="file://";
		    if ( filename.startsWith(FILE_PREFIX) ) {
		        filename = filename.substring(FILE_PREFIX.length());
		    }
			reopenable = new FileReopenableStream(filename);
		}
		
		return reopenable;
	}
	
	public static class FileReopenableStream extends ReopenableStream {
		
		File file;
		
		public FileReopenableStream(File f) {
			// Stores the resolver's result, so later reopen and getFilePath calls use it rather
			// than the original argument.
			file = MainResourceResolver.instance().resolve(f);
		}
		public FileReopenableStream(String f) {
			this(new File(f));
		}
		
		@Override
		public InputStream reopen() throws IOException {
			if ( file == null )
				throw new NullPointerException("file is null");
			
		    FileInputStream is = new FileInputStream(file);
		    
		    return is;
		}
		@Override
		public String getFilePath() {
			return file.getAbsolutePath();
		}
	};
	
	public static class AssetReopenableStream extends ReopenableStream {
	
		/**
		 * Leaves fileName null, so setAsset must be called before reopen. setAssetManager is also
		 * needed unless the EMAssetResolver path is wanted.
		 */
		public AssetReopenableStream() {
		}
		
		public AssetReopenableStream(AssetManager assets, String assetUri) {
		    this.assets = assets;
		    String asset=assetUri;
            String prefix="asset://";
		    if ( asset.startsWith(prefix) ) {
		        asset = asset.substring(prefix.length());
		    }
		    setAsset(asset);
		}
		
		AssetManager assets = null;
		String fileName = null;

		
		public void setAssetManager(AssetManager assets) {
			this.assets = assets;
		}
		
		public void setAsset(String asset) {
			if ( asset == null )
				throw new NullPointerException("asset is null");
			if ( asset == null || asset.length()==0 ) {
				throw new IllegalArgumentException("asset is empty string");
			}
			String assetFull = asset;
			if ( !asset.startsWith("asset://") )
				assetFull = "asset://" + asset; 
			fileName = MainResourceResolver.instance().resolve(assetFull);
			if ( fileName == null ) {
				throw new RuntimeException("resolving asset returns null: " + asset);
			}
			fileName = FilePaths.getPathComponent(fileName);
		}
		
		@Override
		public InputStream reopen() throws IOException {
			InputStream is;
			if ( fileName == null )
				throw new NullPointerException("asset file is null");
			
			// Edit mode or a missing AssetManager opens a disk path from EMAssetResolver, and an
			// open failure there surfaces as a NullPointerException naming both paths.
			// AssetManager.open failures propagate as IOException.
			if ( assets == null || AppKeys.isInEditMode() )
			{
				String newPath = EMAssetResolver.instance().resolve(fileName);
				
			    try {
				    is = new FileInputStream(newPath);
			    } catch ( IOException ex ) {
			    	throw new NullPointerException("You must have assets: " + newPath + " || " + fileName);
			    }
			} else {
			    is = assets.open(fileName);
			}
			return is;
		}

		@Override
		public String getFilePath() {
			// Re-adds the scheme to the stored asset name, so the string can be passed back to
			// createReopenable.
			return "asset://" + fileName;
		}
	};

}
