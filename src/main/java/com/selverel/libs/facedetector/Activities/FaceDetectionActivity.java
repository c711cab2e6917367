/*
 * Shows an asset image and hands a bitmap made from it to a MainFaceDetector with this activity as
 * its delegate. When face points arrive, it draws the face box as a red rectangle and the outer
 * lip box as a blue oval onto the shown bitmap, then sets that bitmap on the ImageView again.
 */
package com.selverel.libs.facedetector.Activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.widget.ImageView;

import com.selverel.libs.facedetector.FacePoints;
import com.selverel.libs.facedetector.MainFaceDetector;
import com.selverel.libs.facedetector.R;
import com.selverel.libs.utils.BitmapUtils;

public class FaceDetectionActivity extends Activity implements
		MainFaceDetector.Delegate {
	ImageView mImageView;
	Bitmap cate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facedetector_activity);

		mImageView = (ImageView) findViewById(R.id.face_detection_imageview);
		cate = BitmapUtils.easyDecode("asset://cate.png",
				Bitmap.Config.ARGB_8888, true);
		mImageView.setImageBitmap(cate);

		// The detector receives the result of BitmapUtils.copy, not cate itself, while cate stays
		// the bitmap the callback draws on.
		MainFaceDetector detector = new MainFaceDetector(
				BitmapUtils.copy(cate), this);
		detector.execute();
	}

	@Override
	public void onFacePointsDetected(MainFaceDetector detector,
			FacePoints facePoints) {
		Canvas canvas = new Canvas(cate);
		// 1. face box drawing
		RectF rect = new RectF();
		facePoints.getFaceBox(rect);
		Paint pt = new Paint();
		pt.setAntiAlias(true);
		pt.setColor(Color.RED);
		pt.setStyle(Paint.Style.STROKE);
		canvas.drawRect(rect, pt);

		// 2. lip box drawing
		rect = new RectF();
		// The same paint is reused with only its color changed, so the oval keeps the anti-aliased
		// stroke style set above.
		facePoints.getOuterLipBox(rect);
		pt.setColor(Color.BLUE);
		canvas.drawOval(rect, pt);

		// update
		mImageView.setImageBitmap(cate);
	}
}
