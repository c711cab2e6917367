/*
 * Renders a list of points as GL_POINTS in one uniform color and size, without sampling the input
 * texture. Callers add points in their own content coordinates and set the content size.
 * updateVertexBuffer maps the points to clip space lazily, only after add, clear or setContentSize
 * has raised a dirty flag. onDraw draws to the screen framebuffer when the filter is last in the
 * chain; otherwise it draws into an output framebuffer, which it then passes to its targets and
 * releases. Point edits and drawing synchronize on the filter.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Color;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.Log;

import com.selverel.math.NumberUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class GPUImagePointFilter extends GPUImageFilter {

	public static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform float pointSize;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "	 gl_PointSize = pointSize;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";

	public static final String FRAGMENT_SHADER = "" +
	        "varying highp vec2 textureCoordinate;\n" +
	        " uniform sampler2D inputImageTexture;\n" +
	        " uniform highp vec4 color;\n" +
	        " void main()\n" +
	        " {\n" +
	        "     gl_FragColor = color;\n" +
	        " }";
	
	static final String TAG = GPUImagePointFilter.class.getSimpleName();

	private int mColor = Color.WHITE;
	private float mPointSizeFloat = 10f;
	
	List<PointF> mPoints = new ArrayList<PointF>();
	
	/**
	 * -1 marks a size that has not been set yet.
	 */
	float mContentWidth = -1f;
	float mContentHeight = -1f;
	/**
	 * Starts true so that the first draw builds the buffer.
	 */
	boolean mUpdateVertex = true;

	private FloatBuffer mVertexBuffer;
	
	private int mColorLocation;
	private int mPointSizeLocation;

	public GPUImagePointFilter() {
		super(VERTEX_SHADER, FRAGMENT_SHADER);
	}
	
	@Override
	public void onInit() {
		super.onInit();
		mColorLocation = GLES20.glGetUniformLocation(getProgram(), "color");
		mPointSizeLocation = GLES20.glGetUniformLocation(getProgram(), "pointSize");
	}
	
	@Override
	public void onInitialized() {
		super.onInitialized();
		// Pushes the values that setColor and setPointSize stored before the program existed.
		setColor(mColor);
		setPointSize(mPointSizeFloat);
	}
	
	@Override
	public synchronized void onDraw(final int textureId, final FloatBuffer cubeBuffer,
			final FloatBuffer textureBuffer, boolean isLast) {
		GLES20.glUseProgram(mGLProgId);
		// Pending tasks run after the program is in use and before the initialized check.
		runPendingOnDrawTasks();
		if (!isInitialized()) {
			return;
		}
		
		if (isLast) {
			// Framebuffer 0 is the default one, so the last filter draws to the screen surface.
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		} else {
			if (!mFBOHandler.isOutputFramebufferSet()) {
				// Fetched at the current output size only when nothing, such as an upstream
				// handler, has already set one.
				mFBOHandler.fetchOutputFramebuffer(mOutputWidth, mOutputHeight);
			}
			mFBOHandler.activateOutputFramebuffer();
		}
		
		// First update vertex buffer
		updateVertexBuffer();
		
		((Buffer) mVertexBuffer).position(0);
		GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, mVertexBuffer);
		GLES20.glEnableVertexAttribArray(mGLAttribPosition);
		onDrawArraysPre();
		// Draws one vertex per point; an empty list draws nothing.
		GLES20.glDrawArrays(GLES20.GL_POINTS, 0, mPoints.size());
		onDrawArrayPost();
		GLES20.glDisableVertexAttribArray(mGLAttribPosition);
		
		// Handing off before release keeps the reference count above zero while the targets hold
		// the framebuffer.
		mFBOHandler.passFramebufferToTargets();
		
		// Release related resources
		mFBOHandler.releaseOutputFramebuffer();
		mFBOHandler.releaseInputFramebuffers();
	}
	
	private synchronized void updateVertexBuffer() {
		if (!mUpdateVertex)  {
			return;
		}
		// A missing size only logs a warning, and the mapping still runs with the -1 values. A
		// zero size throws because the mapping would divide by it.
		if (mContentWidth < 0f || mContentHeight < 0f) {
			Log.w(TAG, "You haven't set content size yet!");
		} else if (mContentWidth == 0f || mContentHeight == 0f) {
			throw new RuntimeException("Bad content size " + mContentWidth + " x " + mContentHeight);
		}
		int numPoints = mPoints.size();
		float[] vertexArray = new float[numPoints * 2];
		for (int i = 0; i < numPoints; ++i) {
			PointF p = mPoints.get(i);
			// Maps 0..width to -1..1. With content 200 x 100, the point (50, 75) becomes (-0.5,
			// 0.5).
			vertexArray[i * 2] = p.x / mContentWidth * 2f - 1f;
			vertexArray[i * 2 + 1] = p.y / mContentHeight * 2f - 1f;
		}
		// Allocates 4 bytes per float and two floats per point, and is rebuilt only when the flag
		// is dirty.
		mVertexBuffer =
				ByteBuffer.allocateDirect(vertexArray.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		((Buffer) mVertexBuffer.put(vertexArray)).flip();
		mUpdateVertex = false;
	}

	public synchronized void clear() {
		mPoints.clear();
		mUpdateVertex = true;
	}
	
	public synchronized void add(float x, float y) {
		mPoints.add(new PointF(x, y));
		mUpdateVertex = true;
	}
	
	public void setContentSize(float width, float height) {
		mContentWidth = width;
		mContentHeight = height;
		mUpdateVertex = true;
	}

	public void setColor(int color) {
		mColor = color;
		if (isInitialized()) {
			// Scales each channel from 0..255 to 0..1, so Color.WHITE gives (1, 1, 1, 1).
			float r = Color.red(color) / 255f;
			float g = Color.green(color) / 255f;
			float b = Color.blue(color) / 255f;
			float a = Color.alpha(color) / 255f;
			setFloatVec4(mColorLocation, new float[] { r, g, b, a });
		}
	}
	
	public void setPointSize(float pointSize) {
		// Stores the result of NumberUtils.clamp with 100 and 1 even before init, so onInitialized
		// can apply it.
		mPointSizeFloat = NumberUtils.clamp(pointSize, 100f, 1f);
		if (isInitialized()) {
			setFloat(mPointSizeLocation, mPointSizeFloat);
		}
	}
	
}
