/*
 * Lazily decodes a fixed set of swatch bitmaps from the asset folder into static per-category
 * arrays and hands them out one at a time. The first getSwatch call loads them through init. Each
 * call then picks an array by category ID and returns its entries in round-robin order, with a
 * separate cursor for each category. unloadSwatches drops every array and clears both flags, so
 * the next getSwatch decodes everything again. All of this state is static and shared by every
 * caller.
 */
package com.selverel.makeup.base.widgets.wheelmenu;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;

import com.selverel.libs.utils.BitmapUtils;
import com.selverel.makeup.base.common.MemoryManager;

import java.io.IOException;

public class SwatchManager{
	
	/**
	 * Each array holds the decoded textures for one category; they are null until init fills them
	 * and null again after unloadSwatches.
	 */
	private static Bitmap[] blush = null;
	private static Bitmap[] eyebrow = null;
	private static Bitmap[] eyeliner = null;
	private static Bitmap[] foundation = null;
	private static Bitmap[] lipgloss = null;
	private static Bitmap[] lipstick = null;
	private static Bitmap[] mascara = null;
	private static Bitmap[] shadow = null;
	/**
	 * Per-category cursors into the arrays above; getSwatch advances one after each read and wraps
	 * it back to 0, which keeps it inside its array.
	 */
	private static int blushIndex;
	private static int eyebrowIndex;
	private static int eyelinerIndex;
	private static int foundationIndex;
	private static int lipglossIndex;
	private static int lipstickIndex;
	private static int mascaraIndex;
	private static int shadowIndex;
	/**
	 * initialized means init has finished once, whether it loaded everything or ran out of memory;
	 * loaded means every array was filled. After an OutOfMemoryError, initialized ends up true
	 * while loaded stays false, so getSwatch keeps returning null until unloadSwatches resets both
	 * flags.
	 */
	private static boolean initialized = false;
	private static boolean loaded = false;

	public static Bitmap getSwatch(int categoryID){
		
		init();
		// Null comes back whenever loading did not complete, so callers must handle a missing
		// swatch.
		if(!loaded)
			return null;
		Bitmap b = null;
		// Several IDs share an array: 1 and 6 both read eyeliner, and 7 and 8 both read
		// foundation. Every ID not listed, including 0 and negatives, reads shadow.
		switch(categoryID){
		case 1:
		case 6:
			b = eyeliner[eyelinerIndex];
			// Wrap-around with a two-entry array: index 0 returns entry 0 and becomes 1; the next
			// call returns entry 1 and the index becomes 2, which is not below the length, so it
			// resets to 0.
			eyelinerIndex++;
			eyelinerIndex = eyelinerIndex < eyeliner.length ? eyelinerIndex : 0;
		break;
		case 2:
			b = mascara[mascaraIndex];
			mascaraIndex++;
			mascaraIndex = mascaraIndex < mascara.length ? mascaraIndex :0;
		break;
		case 7:
		case 8:
			b = foundation[foundationIndex];
			foundationIndex++;
			foundationIndex = foundationIndex < foundation.length ? foundationIndex :0;
		break;
		case 4:
			b = lipstick[lipstickIndex];
			lipstickIndex++;
			lipstickIndex = lipstickIndex < lipstick.length ? lipstickIndex :0;
			
		break;
		case 5:
			b = lipgloss[lipglossIndex];
			lipglossIndex++;
			lipglossIndex = lipglossIndex < lipgloss.length ? lipglossIndex :0;
		break;
		case 9:
			b = blush[blushIndex];
			blushIndex++;
			blushIndex = blushIndex < blush.length ? blushIndex :0;
		break;
		case 3:
			b = eyebrow[eyebrowIndex];
			eyebrowIndex++;
			eyebrowIndex = eyebrowIndex < eyebrow.length ? eyebrowIndex :0;
		break;
		default:
			b = shadow[shadowIndex];
			shadowIndex++;
			shadowIndex = shadowIndex < shadow.length ? shadowIndex :0;
		break;		
		}
		return b;
		
	}
	
	private static void init(){
		if(!initialized){
		// The same pixel budget from MemoryManager is passed to every decode call.
		int largeIconPixelCount = MemoryManager.getPixelCountForLargeIcon();
		loaded = false;
		try{
			blush = new Bitmap[2];
			blush[0] = BitmapUtils.decode("asset://libs/Swatches/blushtexture1.png",Config.ARGB_8888, false, largeIconPixelCount);
			blush[1] = BitmapUtils.decode("asset://libs/Swatches/blushtexture2.png",Config.ARGB_8888, false, largeIconPixelCount);

			eyebrow = new Bitmap[1];
			eyebrow[0] = BitmapUtils.decode("asset://libs/Swatches/eyebrowtexture.png",Config.ARGB_8888, false, largeIconPixelCount);

			eyeliner = new Bitmap[2];
			eyeliner[0] = BitmapUtils.decode("asset://libs/Swatches/eyelinertexture1.png",Config.ARGB_8888, false, largeIconPixelCount);
			eyeliner[1] = BitmapUtils.decode("asset://libs/Swatches/eyelinertexture3.png",Config.ARGB_8888, false, largeIconPixelCount);

			foundation = new Bitmap[3];
			foundation[0] = BitmapUtils.decode("asset://libs/Swatches/foundationtexture1.png",Config.ARGB_8888, false, largeIconPixelCount);
			foundation[1] = BitmapUtils.decode("asset://libs/Swatches/foundationtexture2.png",Config.ARGB_8888, false, largeIconPixelCount);
			foundation[2] = BitmapUtils.decode("asset://libs/Swatches/foundationtexture3.png",Config.ARGB_8888, false, largeIconPixelCount);

			lipgloss = new Bitmap[3];
			lipgloss[0] = BitmapUtils.decode("asset://libs/Swatches/lipgloss1.png",Config.ARGB_8888, false, largeIconPixelCount);
			lipgloss[1] = BitmapUtils.decode("asset://libs/Swatches/lipgloss2.png",Config.ARGB_8888, false, largeIconPixelCount);
			lipgloss[2] = BitmapUtils.decode("asset://libs/Swatches/lipgloss3.png",Config.ARGB_8888, false, largeIconPixelCount);

			lipstick = new Bitmap[3];
			lipstick[0] = BitmapUtils.decode("asset://libs/Swatches/lipsticktexture1.png",Config.ARGB_8888, false, largeIconPixelCount);
			lipstick[1] = BitmapUtils.decode("asset://libs/Swatches/lipsticktexture2.png",Config.ARGB_8888, false, largeIconPixelCount);
			lipstick[2] = BitmapUtils.decode("asset://libs/Swatches/lipsticktexture3.png",Config.ARGB_8888, false, largeIconPixelCount);

			mascara = new Bitmap[2];
			mascara[0] = BitmapUtils.decode("asset://libs/Swatches/mascaratexture1.png",Config.ARGB_8888, false, largeIconPixelCount);
			mascara[1] = BitmapUtils.decode("asset://libs/Swatches/mascaratexture2.png",Config.ARGB_8888, false, largeIconPixelCount);


			shadow = new Bitmap[3];
			shadow[0] = BitmapUtils.decode("asset://libs/Swatches/shadowtexture1.png",Config.ARGB_8888, false, largeIconPixelCount);
			shadow[1] = BitmapUtils.decode("asset://libs/Swatches/shadowtexture2.png",Config.ARGB_8888, false, largeIconPixelCount);
			shadow[2] = BitmapUtils.decode("asset://libs/Swatches/shadowtexture3.png",Config.ARGB_8888, false, largeIconPixelCount);
			loaded = true;

		}catch(IOException e){
			// A missing or unreadable asset becomes an unchecked exception. initialized stays
			// false and the cursors are not reset, so a later call tries the whole load again.
			throw new RuntimeException("Failed to load swatches. Check asset folder.");
		}
		catch(OutOfMemoryError e){
			// Running out of memory part-way releases any arrays already filled and clears both
			// flags. The lines below then set initialized back to true, so no reload happens on
			// its own.
			unloadSwatches();
		}
		// The cursors restart at the first entry each time init completes.
		blushIndex = 0;
		eyebrowIndex = 0;
		eyelinerIndex = 0;
		foundationIndex = 0;
		lipglossIndex = 0;
		lipstickIndex = 0;
		mascaraIndex = 0;
		shadowIndex = 0;
		initialized = true;
		}
	}
	
	public static void unloadSwatches(){
		blush = null;
		eyebrow = null;
		eyeliner = null;
		foundation = null;
		lipgloss = null;
		lipstick = null;
		mascara = null;
		shadow = null;
		loaded = false;
		initialized = false;
		
		// Asks the runtime to reclaim the released bitmaps now; the runtime may ignore the
		// request.
		System.gc();

	}	
}
