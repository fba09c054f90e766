/*
 * Loads the image named by the "path" extra and lets the user pan it with one finger and
 * pinch-zoom it under a circular mask. On confirm it writes the part inside the circle as a PNG
 * and returns that file's path with RESULT_OK. Every gesture edits one shared Matrix, which is
 * both shown on the ImageView and reused by crop to draw the bitmap, so the saved image matches
 * the screen. ClipView supplies the radius and draws the mask; crop treats ClipView's center as a
 * point in the ImageView's coordinates, so the two views share position and size.
 */
package com.talvivan.newappcode.activity.more.headpic.roundimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.Toast;

import com.talvivan.R;
import com.talvivan.newappcode.activity.more.perinfo.PersonInfoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 圆形头像截取：拖动、缩放图片，确定后截取圆框内的部分，保存后以"path"返回
 */
public class RoundCropImageActivity extends Activity implements View.OnClickListener {

	// 解码时长边不超过该像素，避免大图占用过多内存
	private static final int MAX_SIDE = 1024;
	private ImageView src_pic;
	private ClipView clipview;
	private Bitmap bitmap;
	private final Matrix matrix = new Matrix();
	private boolean isMatrixSet = false;
	private float lastX, lastY;
	private ScaleGestureDetector scaleDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_round);
		src_pic = (ImageView) findViewById(R.id.src_pic);
		clipview = (ClipView) findViewById(R.id.clipview);
		findViewById(R.id.btn_crop).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);

		String path = getIntent().getStringExtra("path");
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// The first decode reads only the size. inSampleSize then doubles until both sides fit;
		// for example, 4000x3000 gives 2 (2000x1500), then 4 (1000x750), so the image is decoded
		// at a quarter of its size.
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = 1;
		while (opts.outWidth / opts.inSampleSize > MAX_SIDE
				|| opts.outHeight / opts.inSampleSize > MAX_SIDE) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(path, opts);
		// A missing or undecodable file yields null; the user is told, and the activity closes
		// before any listener is attached.
		if (bitmap == null) {
			Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		src_pic.setImageBitmap(bitmap);

		// 布局完成后让图片的短边正好填满圆框，并居中
		src_pic.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Global layout can fire many times, so the flag makes the initial fit run
						// once; a width of 0 means layout has not happened yet, and later layouts
						// never refit.
						if (isMatrixSet || src_pic.getWidth() == 0) {
							return;
						}
						isMatrixSet = true;
						// Makes the short side equal the circle's diameter; for example, radius
						// 200 and a 1000x750 bitmap give 400/750 ≈ 0.533, so the image is shown at
						// 533x400 and the translate centers it.
						float scale = 2 * clipview.getRadius()
								/ Math.min(bitmap.getWidth(), bitmap.getHeight());
						matrix.setScale(scale, scale);
						matrix.postTranslate((src_pic.getWidth() - bitmap.getWidth() * scale) / 2,
								(src_pic.getHeight() - bitmap.getHeight() * scale) / 2);
						src_pic.setImageMatrix(matrix);
					}
				});

		scaleDetector = new ScaleGestureDetector(this,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
								detector.getFocusX(), detector.getFocusY());
						src_pic.setImageMatrix(matrix);
						return true;
					}
				});
		src_pic.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The detector sees every event first, and a drag pans only with one pointer and
				// no pinch in progress. lastX and lastY are updated on every event, including the
				// first touch, so the first move does not jump.
				scaleDetector.onTouchEvent(event);
				if (event.getActionMasked() == MotionEvent.ACTION_MOVE
						&& event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
					matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
					src_pic.setImageMatrix(matrix);
				}
				lastX = event.getX();
				lastY = event.getY();
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_crop:
			crop();
			break;
		case R.id.btn_cancel:
			finish();
			break;
		}
	}

	/**
	 * 截取圆框内的图片，存到头像图片目录
	 */
	private void crop() {
		float r = clipview.getRadius();
		int d = (int) (2 * r);
		Bitmap round = Bitmap.createBitmap(d, d, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(round);
		Path circle = new Path();
		circle.addCircle(r, r, r, Path.Direction.CW);
		canvas.clipPath(circle);
		// Shifts the origin so that ClipView's center lands at (r, r), the center of the output;
		// for example, an 800x1000 ClipView has r 320 and a shift of (-80, -180), and the shared
		// matrix then places the bitmap exactly as it appears on screen.
		canvas.translate(r - clipview.getWidth() / 2f, r - clipview.getHeight() / 2f);
		canvas.drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));

		File dir = PersonInfoActivity.FILE_PIC_SCREENSHOT;
		dir.mkdirs();
		// The timestamped name gives every crop a new file in PersonInfoActivity's picture
		// directory.
		File file = new File(dir, "head_" + System.currentTimeMillis() + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			round.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			// On a write failure no result is set and the activity stays open, so the user can try
			// again.
			e.printStackTrace();
			Toast.makeText(this, "头像保存失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent data = new Intent();
		data.putExtra("path", file.getAbsolutePath());
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * 圆形截取框：圆外半透明遮罩，圆心在视图中心
	 */
	public static class ClipView extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		public ClipView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		/**
		 * 40% of the shorter side, so 720x1080 gives 288; before layout the size is 0, so the
		 * radius is 0.
		 */
		public float getRadius() {
			return Math.min(getWidth(), getHeight()) * 0.4f;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			Path outside = new Path();
			outside.addCircle(getWidth() / 2f, getHeight() / 2f, getRadius(), Path.Direction.CW);
			// The inverse fill paints everything outside the circle with translucent black and
			// leaves the circle clear; the white ring is then drawn on its edge.
			outside.setFillType(Path.FillType.INVERSE_WINDING);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0x99000000);
			canvas.drawPath(outside, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			paint.setColor(Color.WHITE);
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getRadius(), paint);
		}
	}
}
