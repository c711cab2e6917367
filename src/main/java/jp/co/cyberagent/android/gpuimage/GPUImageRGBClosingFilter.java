package jp.co.cyberagent.android.gpuimage;

/**
 * First, perform dilation, then performs an erosion on the dilated image
 */
public class GPUImageRGBClosingFilter extends GPUImageFilterGroup {
	public GPUImageRGBClosingFilter() {
		super();
		// Order matters: dilation then erosion. The reverse order would be an opening.
		addFilter(new GPUImageRGBDilationFilter());
		addFilter(new GPUImageRGBErosionFilter());
	}
	
	public GPUImageRGBClosingFilter(int radius) {
        super();
        // Both passes use the same radius.
        addFilter(new GPUImageRGBDilationFilter(radius));
        addFilter(new GPUImageRGBErosionFilter(radius));
    }
}
