/*
 * turnOn and turnOff call the subclass hooks only when isOn reports a change is needed.
 */
package com.selverel.libs.simpleswitch;

public class Switch {
	
	public void turnOn() {
		if(!isOn()) {
			onDo();
		}
	}
	
	public void turnOff() {
		if(!isOff()) {
			offDo();			
		}
	}

	protected void onDo() {		
	}

	protected void offDo() {		
	}
	
	public boolean isOn() {
		return false;
	}
	
	public boolean isOff() {
		return !isOn();
	}
}
