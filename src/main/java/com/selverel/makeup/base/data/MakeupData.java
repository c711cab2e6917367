/*
 * Holds one makeup category's color, intensity, gloss, glitter and option, with copy, set and
 * value comparison helpers used to snapshot and compare undo states.
 */
package com.selverel.makeup.base.data;

public class MakeupData {
	
	public int color;
	public float intensity;
	public float gloss;
	public float glitter;
	
	public int option;		
	
	public MakeupData(){
		color = 0;
		intensity = 0;
		gloss = 0;
		glitter = 0;
	}
	
	/**
	 * Leaves option unchanged, unlike copy, set and equals, which all include it.
	 */
	public void reset(){
		color = 0;
		intensity = 0;
		gloss = 0;
		glitter = 0;
	}
	
	public MakeupData copy(){
		MakeupData copy = new MakeupData();
		copy.color = color;
		copy.intensity = intensity;
		copy.gloss = gloss;
		copy.glitter = glitter;
		copy.option = option;
		return copy;
	}
	
	public void set(MakeupData data){
		color = data.color;
		intensity = data.intensity;
		gloss = data.gloss;
		glitter = data.glitter;
		option = data.option;
	}
	
	/**
	 * Compares all five fields with exact ==, floats included; a null argument throws.
	 */
	public boolean equals(MakeupData data){
		if( color != data.color )
			return false;
		if( intensity != data.intensity )
			return false;
		if( gloss != data.gloss )
			return false;
		if( glitter != data.glitter )
			return false;
		if( option != data.option )
			return false;
		return true;
	}
}
