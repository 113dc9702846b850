/*
 * Scans a barcode with the ZXing camera pipeline, looks the code up on the server, and lets the
 * merchant restock or create the product. Camera setup follows the preview surface: onResume opens
 * the camera at once if the surface exists and otherwise waits for surfaceCreated. onPause tears
 * down the handler, timers and driver. A decode reaches handleDecode, which calls requestGoods,
 * and manual entry feeds the same lookup; a known product gets a restock dialog and an unknown one
 * an offer to open GoodsDetailActivity. Leaving the screen sends GOODS_UPDATE to the optional
 * ResultReceiver.
 */
package com.elnenia.xd.merchant.activity.product;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.text.InputType;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.zxing.Result;
import com.google.zxing.client.android.AmbientLightManager;
import com.google.zxing.client.android.BeepManager;
import com.google.zxing.client.android.CaptureActivityHandler;
import com.google.zxing.client.android.ICapture;
import com.google.zxing.client.android.InactivityTimer;
import com.google.zxing.client.android.ViewfinderView;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.client.result.ResultParser;
import com.elnenia.business.api.bean.ROScan;
import com.elnenia.xd.merchant.R;
import com.elnenia.xd.merchant.activity.Base2Activity;
import com.elnenia.xd.merchant.activity.ConstKey;
import com.elnenia.xd.merchant.ui.dialog.MyDialog2;
import com.elnenia.xd.merchant.ui.dialog.MyEditDialog;
import com.ixmenix.net.ROResp;
import com.ixmenix.utils.Jackson;
import com.ixmenix.utils.LogUtils;
import com.ixmenix.utils.StrUtils;
import com.ixmenix.utils.SysUtils;
import com.ixmenix.utils.ToastBox;

import java.util.HashMap;
import java.util.Map;

public class CaptureActivity extends Base2Activity implements SurfaceHolder.Callback, ICapture {
	private ViewfinderView viewfinderView;
	/**
	 * Null until initCamera creates it after the camera opens, and cleared again in onResume and
	 * onPause; code that posts to it checks for null first.
	 */
	private CaptureActivityHandler handler;
	/**
	 * A new instance is built on each onResume and closed in onPause.
	 */
	private CameraManager cameraManager;
	private ImageView flashImg;
	private ImageView editImg;
	private LinearLayout btnLayout;
	/**
	 * A decode result waiting for the handler; decodeOrStoreSavedBitmap stores it while the
	 * handler is null and sends it once one exists.
	 */
	private Result savedResultToShow;
	/**
	 * True between surfaceCreated and surfaceDestroyed; it decides whether onResume can open the
	 * camera directly or must wait for the surface callback.
	 */
	private boolean hasSurface;
	private InactivityTimer inactivityTimer;
	private BeepManager beepManager;
	private AmbientLightManager ambientLightManager;
	private LinearLayout infoLayout;
	private LinearLayout titleLayout;
	private TextView goodsName;
	private TextView goodsBarcode;
	private ResultReceiver resultReceiver;

	@Override
	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public CameraManager getCameraManager() {
		return cameraManager;
	}

	@Override
	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	/**
	 * Does nothing without a receiver; otherwise it sends the code with an empty bundle.
	 */
	private void sendResultReceiver(int resultCode) {
		if (resultReceiver != null) {
			Bundle bundle = new Bundle();
			resultReceiver.send(resultCode, bundle);
		}
	}

	/**
	 * Both back paths, this one and the system back key below, report GOODS_UPDATE before leaving,
	 * so the caller gets the same code either way.
	 */
	@Override
	protected void onBackFinish() {
		sendResultReceiver(ConstKey.ResultCode.GOODS_UPDATE);
		finish();
	}

	@Override
	public void onBackPressed() {
		sendResultReceiver(ConstKey.ResultCode.GOODS_UPDATE);
		super.onBackPressed();
	}

	@Override
	protected void initialize() {
		canPullRefresh = false;

	}

	@Override
	protected void loadHead() {
		// Keeps the display awake while scanning.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void loadBody() {
		// Optional; left null when the launching intent has no result_receiver.
		Parcelable objResultReceiver = getIntent().getParcelableExtra("result_receiver");
		if (objResultReceiver != null) {
			resultReceiver = (ResultReceiver) objResultReceiver;
		}

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		body_content_layout.addView(inflater.inflate(R.layout.activity_capture, null), layoutParams);

		titleLayout = (LinearLayout) findViewById(R.id.title_layout);
		loadTitle("扫描条码", true, titleLayout);

		infoLayout = (LinearLayout) findViewById(R.id.info_layout);
		goodsName = (TextView) findViewById(R.id.goods_name);
		goodsBarcode = (TextView) findViewById(R.id.goods_barcode);

		btnLayout = (LinearLayout) findViewById(R.id.btn_layout);

		flashImg = (ImageView) findViewById(R.id.flash_img);
		editImg = (ImageView) findViewById(R.id.edit_img);

		flashImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon follows the mode string that flashHandler returns: torch shows the open
				// icon and anything else the closed one. The preview restarts in both branches.
				if (Camera.Parameters.FLASH_MODE_TORCH.equals(cameraManager.flashHandler())) {
					flashImg.setImageResource(R.drawable.flash_open);
					cameraManager.startPreview();
				} else {
					flashImg.setImageResource(R.drawable.flash_close);
					cameraManager.startPreview();
				}
			}
		});
		editImg.setOnClickListener(this);

		// Reset here; surfaceCreated sets it once the preview surface exists.
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		beepManager = new BeepManager(this);
		ambientLightManager = new AmbientLightManager(this);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Any product panel from before the pause is hidden when scanning resumes.
		infoLayout.setVisibility(View.GONE);

		cameraManager = new CameraManager(getApplication());

		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		viewfinderView.setCameraManager(cameraManager);

		// Cleared so that initCamera builds a handler bound to the new CameraManager.
		handler = null;

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// While the surface is already alive no creation callback will fire, so the camera opens
		// now; otherwise surfaceCreated opens it.
		if (hasSurface) {

			initCamera(surfaceHolder);
		} else {

			surfaceHolder.addCallback(this);
		}
		beepManager.updatePrefs();
		ambientLightManager.start(cameraManager);
		inactivityTimer.onResume();

	}

	@Override
	protected void onPause() {
		// The flash icon returns to its closed state for the next resume.
		flashImg.setImageResource(R.drawable.flash_close);
		// The decode handler is stopped and dropped before the driver closes, so no decode step
		// runs against a closed camera.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		inactivityTimer.onPause();
		ambientLightManager.stop();
		beepManager.close();
		cameraManager.closeDriver();
		// If the surface never appeared, the pending callback is removed so that a late
		// surfaceCreated does not open the camera while paused.
		if (!hasSurface) {
			SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
			SurfaceHolder surfaceHolder = surfaceView.getHolder();
			surfaceHolder.removeCallback(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Places the button row 10 dp below the scan frame. For example, a frame bottom of 800
			// px on a 3x density screen gives a top margin of 800 + 30 = 830 px.
			Rect rect = cameraManager.getFramingRect();
			LogUtils.d("rect.top=" + rect.top + ", rect.bottom=" + rect.bottom);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, rect.bottom + SysUtils.dipToPx(CaptureActivity.this, 10), 0, 0);
			btnLayout.setLayoutParams(lp);
		}
	}

	@Override
	public void onPullRefresh() {

	}

	@Override
	public void onListViewLoadMore() {

	}

	@Override
	protected void requestData() {

	}

	@Override
	protected void onClickListener(View view) {
		if (view == editImg) {
			showBarcodeDialog();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

	}

	/**
	 * With no handler the result is kept for later. With a handler, a new or previously kept
	 * result is posted as decode_succeeded and the slot is cleared. initCamera calls this with
	 * nulls only to flush a kept result.
	 */
	private void decodeOrStoreSavedBitmap(Bitmap bitmap, Result result) {

		if (handler == null) {

			savedResultToShow = result;
		} else {
			if (result != null) {
				savedResultToShow = result;
			}
			if (savedResultToShow != null) {
				Message message = Message.obtain(handler, R.id.decode_succeeded, savedResultToShow);
				handler.sendMessage(message);
			}
			savedResultToShow = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A null holder is only logged here; initCamera then throws for it.
		if (holder == null) {
			LogUtils.d("*** WARNING *** surfaceCreated() gave us a null surface!");
		}
		// The flag keeps one surface from opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
		// The beep plays only when a barcode image came with the result.
		if (barcode != null) {
			beepManager.playBeepSoundAndVibrate();
		}
		if (rawResult != null) {
			// The parsed result's text becomes the barcode sent to the server.
			String barCodeStr = ResultParser.parseResult(rawResult).toString();
			requestGoods(barCodeStr);
		}
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		if (surfaceHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}
		// A surface callback that arrives after the camera is already open returns here without a
		// second open.
		if (cameraManager.isOpen()) {
			LogUtils.d("initCamera() while already open -- late SurfaceView callback?");
			return;
		}
		// On an open failure handler stays null and nothing is decoded; a toast tells the user.
		try {
			cameraManager.openDriver(surfaceHolder);

			// A handler is only created when none exists, so a repeat call keeps the running one.
			if (handler == null) {
				handler = new CaptureActivityHandler(this, null, null, null, cameraManager);
			}
			decodeOrStoreSavedBitmap(null, null);
		} catch (Exception e) {
			e.printStackTrace();
			ToastBox.showBottom(this, "无法打开相机");
		}
	}

	/**
	 * Posts restart_preview to the handler after delayMS (500 ms from every caller here) and shows
	 * the viewfinder again; with no handler only the view reset happens.
	 */
	public void restartPreviewAfterDelay(long delayMS) {
		if (handler != null) {
			handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
		}
		resetStatusView();
	}

	private void resetStatusView() {
		viewfinderView.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the loading view and sends the barcode to the scan endpoint. The decline, cancel, save
	 * and error paths each end with restartPreviewAfterDelay(500).
	 */
	private void requestGoods(String _barcode) {
		body_loading_layout.startLoading();
		myApp.apiService.merchantImpl.scan(this, _barcode, new SuccListener<ROScan>(null) {

			@Override
			protected void process(final ROScan response) {

				infoLayout.setVisibility(View.VISIBLE);

				// An empty product name hides the name line rather than showing a blank one.
				if (!TextUtils.isEmpty(response.goods_info.goods_name)) {
					goodsName.setText(response.goods_info.goods_name);
					goodsName.setVisibility(View.VISIBLE);
				} else {
					goodsName.setVisibility(View.GONE);
				}

				goodsBarcode.setText(response.goods_info.barcode);
				// exist == 1 leads to the restock dialog; any other value leads to the offer to
				// create the product.
				if (response.exist == 1) {
					showStorageDialog(response);
				} else {
					final MyDialog2 myDialog2 = new MyDialog2(CaptureActivity.this);

					// Declining hides the panel and resumes scanning. Accepting opens
					// GoodsDetailActivity with the whole scan response as JSON and does not resume
					// the preview here.
					myDialog2.init("", "店里无此商品，是否现在新增", "暂不", "新增", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							myDialog2.cancel();
							infoLayout.setVisibility(View.GONE);
							restartPreviewAfterDelay(500);
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							myDialog2.cancel();
							Intent intent = new Intent(CaptureActivity.this, GoodsDetailActivity.class);
							intent.putExtra("JSON_DATA", Jackson.toJson(response));
							startActivity(intent);
						}
					});
					// Not cancelable, so one of the two buttons must close it and choose the next
					// step.
					myDialog2.setCancelable(false);
					myDialog2.show();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed lookup toasts and resumes scanning, as declining does.
				tipErrorListener.onErrorResponse(error);
				restartPreviewAfterDelay(500);
			}
		});
	}

	/**
	 * Manual entry: a non-empty code goes to requestGoods and closes the dialog, while an empty
	 * one only shows a toast and keeps the dialog open.
	 */
	private void showBarcodeDialog() {
		final MyEditDialog myEditDialog = new MyEditDialog(this);
		myEditDialog.init(null, "请输入条码", "取消", "确定", null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String barcode = myEditDialog.content1Edt.getText().toString();
				if (!TextUtils.isEmpty(barcode)) {
					requestGoods(barcode);
					myEditDialog.cancel();
				} else {
					ToastBox.showBottom(CaptureActivity.this, "请输入条码");
				}
			}
		});
		myEditDialog.content1Edt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
		myEditDialog.setCancelable(false);
		myEditDialog.show();
	}

	/**
	 * Restock dialog for a known product. Cancel hides the panel and resumes scanning, and confirm
	 * writes the new stock total through updateGoods. The third content view opens the product's
	 * detail screen instead.
	 */
	private void showStorageDialog(final ROScan roScan) {
		final MyEditDialog myEditDialog = new MyEditDialog(this);
		myEditDialog.init(null, "请输入补充库存数量", "取消", "确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myEditDialog.cancel();
				infoLayout.setVisibility(View.GONE);
				restartPreviewAfterDelay(500);
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String addedStock = myEditDialog.content1Edt.getText().toString();
				if (!TextUtils.isEmpty(addedStock)) {
					Map<String, String> params = new HashMap<String, String>();
					// The value sent is the current stock plus the entry, so 12 in stock and an
					// entry of 5 sends 17; the signed keyboard also allows -3, which gives 9.
					params.put("goods_storage",
							Integer.toString(roScan.goods_info.goods_storage + StrUtils.strToInt(addedStock, 0)));
					myApp.apiService.merchantImpl.updateGoods(CaptureActivity.this,
							Long.parseLong(roScan.goods_info.stc_id), roScan.goods_info.goods_id, params,
							new SuccListener<ROResp>("保存成功") {
								@Override
								protected void process(ROResp response) {
									// Only after the save succeeds does this code close the
									// dialog, hide the panel and resume scanning.
									myEditDialog.cancel();
									infoLayout.setVisibility(View.GONE);
									restartPreviewAfterDelay(500);
								}
							}, tipErrorListener);
				} else {
					ToastBox.showBottom(CaptureActivity.this, "请输入补充库存数量");
				}
			}
		});
		myEditDialog.content1Edt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
		myEditDialog.setContent3TVListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myEditDialog.cancel();
				// The detail screen gets the product id and the category id taken from the scan
				// response.
				Intent intent = new Intent(CaptureActivity.this, GoodsDetailActivity.class);
				intent.putExtra("GOODS_ID", roScan.goods_info.goods_id);
				intent.putExtra("CATE_ID", StrUtils.strToLong(roScan.goods_info.stc_id, 0));
				startActivity(intent);
			}
		});
		myEditDialog.setCancelable(false);

		myEditDialog.show();
	}

}
