/*
 * Lets a type report the aspect of its content as an AspectInfo, as SoftwarePreview does.
 */
package com.selverel.libs.facedetector.widgets.camera.aspect;

public interface HasAspect
{
    public abstract AspectInfo aspectInfo();
}
