// Stand-in for the zxing Android client's ViewfinderView: drawn over the camera preview, it dims
// the screen outside the scanning frame, outlines the frame, pulses a laser line across it and
// shows the points the decoder has just found.
package com.google.zxing.client.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.elnenia.xd.merchant.R;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.camera.CameraManager;

import java.util.ArrayList;
import java.util.List;

public final class ViewfinderView extends View {

    private static final int[] SCANNER_ALPHA = {0, 64, 128, 192, 255, 192, 128, 64};
    private static final long ANIMATION_DELAY = 80L;
    private static final int MAX_POINTS = 20;
    private static final float POINT_SIZE = 6.0f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int maskColor;
    private final int laserColor;
    private final int resultPointColor;
    private final List<float[]> possiblePoints = new ArrayList<float[]>();
    private CameraManager cameraManager;
    private int scannerAlpha;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskColor = context.getResources().getColor(R.color.viewfinder_mask);
        laserColor = context.getResources().getColor(R.color.viewfinder_laser);
        resultPointColor = context.getResources().getColor(R.color.possible_result_points);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    public void drawViewfinder() {
        invalidate();
    }

    /**
     * Keeps a point found in a frame of the given size, placed where it shows on this view.
     */
    public void addPossibleResultPoint(ResultPoint point, int frameWidth, int frameHeight) {
        if (frameWidth <= 0 || frameHeight <= 0) {
            return;
        }
        // Points are scaled from the full frame to the whole view; zxing's maps them from the
        // preview framing rect into the on-screen frame.
        float x = point.getX() * getWidth() / frameWidth;
        float y = point.getY() * getHeight() / frameHeight;
        synchronized (possiblePoints) {
            possiblePoints.add(new float[] {x, y});
            if (possiblePoints.size() > MAX_POINTS) {
                possiblePoints.remove(0);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (cameraManager == null) {
            return;
        }
        // No null check here; zxing's onDraw returns when getFramingRect gives null.
        Rect frame = cameraManager.getFramingRect();
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(maskColor);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        paint.setColor(laserColor);
        canvas.drawRect(frame.left, frame.top, frame.right + 1, frame.top + 2, paint);
        canvas.drawRect(frame.left, frame.top + 2, frame.left + 2, frame.bottom - 1, paint);
        canvas.drawRect(frame.right - 1, frame.top, frame.right + 1, frame.bottom - 1, paint);
        canvas.drawRect(frame.left, frame.bottom - 1, frame.right + 1, frame.bottom + 1, paint);

        paint.setAlpha(SCANNER_ALPHA[scannerAlpha]);
        scannerAlpha = (scannerAlpha + 1) % SCANNER_ALPHA.length;
        int middle = frame.height() / 2 + frame.top;
        canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1, middle + 2, paint);

        paint.setColor(resultPointColor);
        synchronized (possiblePoints) {
            for (float[] point : possiblePoints) {
                canvas.drawCircle(point[0], point[1], POINT_SIZE, paint);
            }
            // Points are dropped after one draw; zxing's redraws the previous set at half opacity
            // and size.
            possiblePoints.clear();
        }

        // Redraws the whole view; zxing's invalidates only the frame area.
        postInvalidateDelayed(ANIMATION_DELAY);
    }
}
