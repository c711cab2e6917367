/*
 * Decodes an SVG source with the svgandroid library into a picture-backed Drawable. Unlike
 * CaveRock, it applies no viewBox fix and does not wrap parse errors.
 */
package com.selverel.libs.svg;

import android.graphics.drawable.Drawable;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;
import com.selverel.libs.utils.ReopenableStream;

import java.io.IOException;
import java.io.InputStream;

public class LarvaLabs{
	
	public static Drawable decode(String src) throws IOException {
		ReopenableStream rstream = ReopenableStream.createReopenable(src);
		
		InputStream stream = rstream.reopen();
		
		SVG svg = SVGParser.getSVGFromInputStream(stream);
		
		Drawable d = svg.createPictureDrawable();
		return d;
	}
	
	
}
