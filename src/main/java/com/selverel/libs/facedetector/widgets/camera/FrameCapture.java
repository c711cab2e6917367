/*
 * Callback receiving raw preview frame bytes with their width and height.
 */
package com.selverel.libs.facedetector.widgets.camera;

public interface FrameCapture {
	void onFrameCapture(byte[] data, int width, int height);
}
