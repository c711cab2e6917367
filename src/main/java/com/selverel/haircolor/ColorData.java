package com.selverel.haircolor;

public class ColorData 
{
	public String TAG = "ColorData";
	public boolean premium = false;
	
	public String bhistogramStr;
	public int bhistogram[] = null;
	public String colorhistogramStr;
	public int colorhistogram[] = null;
	public String ghistogramStr;
	public int ghistogram[] = null;
	public String rhistogramStr;
	public int rhistogram[] = null;
	public String thumb = null;
	public String fileName;
	public int colortype = -1;
	public int meantargetB = -1;
	public int meantargetG = -1;
	public int meantargetR = -1;
	public int totalpixels = -1;
	
	/**
	 * Only space characters separate values, and runs of them collapse. A leading space gives an
	 * empty first token, which the count skips. For example, " 3  5" gives [3, 5]. A null string,
	 * or any non-numeric token such as one with a tab or newline inside, throws.
	 */
	int[] intArrayFromString(String str)
	{
		//convert string of pixel for each color values into integer
		String[] substrings = str.split("[ ]+");
		
		// must count non-empty items first, if not there will be an extra blank
		int ns = 0;
	    for(int i = 0; i < substrings.length; i++){
			if(substrings[i].length() > 0) ns++;
		}
	    
		int[] nums = new int[ns];
		//fill intArray with histogram values
		for(int i=0, nump=0; i < substrings.length; i++)
		{
			if(substrings[i].length() > 0){
				nums[nump] = Integer.parseInt(substrings[i]);
				nump++;
		    }
		}//end for(int i = 0, nump = 0;
		return nums;
	}//end intArrayFromString


	// update all colors to int array
	public void update(){
		// All four *Str fields must be set before this runs. A missing histogram throws here
		// instead of leaving its array null.
		rhistogram    = intArrayFromString(rhistogramStr);
		ghistogram    = intArrayFromString(ghistogramStr);
		bhistogram    = intArrayFromString(bhistogramStr);
		colorhistogram= intArrayFromString(colorhistogramStr);
	}//end update()
	
	public String getThumb() {
		return thumb;
	}

	public int getColortype() {
		return colortype;
	}

	public int getMeantargetB() {
		return meantargetB;
	}

	public int getMeantargetG() {
		return meantargetG;
	}

	public int getMeantargetR() {
		return meantargetR;
	}

	public int getTotalpixels() {
		return totalpixels;
	}

}
