/*
 * Declares only a callback interface for acceleration readings and shake force.
 */
package com.selverel;

public class AccelerometerManager {
	public interface Listener {
		void onAccelerationChanged(float x, float y, float z);

		void onShake(float force);
	}
}
