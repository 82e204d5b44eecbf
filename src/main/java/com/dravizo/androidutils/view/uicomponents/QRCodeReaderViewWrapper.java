/*
 * Hosts a QR code camera preview inside a FrameLayout, with an action button that shows a starting
 * message, turns into an error retry, or hides once the camera is up. startCamera hands a runnable
 * to the caller's handler, which decides when it runs. That runnable builds the stateful UI on
 * first use, and postStartCamera then creates a fresh QRCodeReaderView beneath the remaining
 * child. Decoded codes go to handler.qrCodeRead. A failure while starting, or later when the
 * preview surface is created, shows an error dialog and turns the button into a retry that calls
 * startCamera again.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

/**
 * Wrapper component around a QR code reader view
 *
 */
public class QRCodeReaderViewWrapper extends FrameLayout{
	//stateful UI info
	@Nullable
	private QRCodeReaderViewWrapperUI mUI = null;
	
	/**
	 * Handler for the QRCodeReaderViewWrapper
	 * Defines necessary customized methods 
	 */
	public static abstract class QRCodeReaderViewWrapperHandler{
		/**
		 * Receives the code that starts the camera; startCamera changes nothing on screen until
		 * the handler runs it.
		 */
		protected abstract void performCameraAction(@NonNull Runnable cameraActionRunnable);
		protected abstract void qrCodeRead(String qrCode);
		protected abstract String getStartingCameraText();
		protected abstract String getCameraStartErrorText();
		protected abstract String getRetryActionText();
		protected abstract IAnalyticsAppAction getRetryAnalyticsAction();
	}
	
	
	/**
	 * Holds stateful UI
	 */
	private static final class QRCodeReaderViewWrapperUI {
		@Nullable
		QRCodeReaderView qrCodeReaderView = null;
		@NonNull
		private final FrameLayout rootView;
		@NonNull
		final TextView actionButton;
		
		private boolean cameraSuccessfullyStarted = false;
		
		QRCodeReaderViewWrapperUI(@NonNull FrameLayout wrapperView){
			// Because the wrapper is passed as root, the layout is attached to it and the wrapper
			// itself is returned, so rootView is this same wrapper.
			rootView = (FrameLayout) View.inflate(wrapperView.getContext(), R.layout.component_qrcodereaderview_wrapper, wrapperView);
			actionButton = (TextView)wrapperView.findViewById(R.id.component_qrcodereaderview_wrapper_actionbutton);
		}
		
		
		/**
		 * Runs again on every start or retry. It replaces the previous reader view and sets the
		 * success flag, which the surfaceCreated override clears if the camera later fails.
		 */
		void initializeQRCodeReaderView(@NonNull final QRCodeReaderViewWrapperHandler _handler, @NonNull final Runnable _surfaceCreationFailedRunnable){
			this.qrCodeReaderView = new QRCodeReaderView(this.rootView.getContext()){
				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					// Surface creation happens after initializeQRCodeReaderView has returned, so
					// an error here cannot reach postStartCamera's catch and is reported through
					// the failure runnable instead.
					try{
						super.surfaceCreated(holder);
					}catch(Throwable t){
						t.printStackTrace();
						QRCodeReaderViewWrapperUI.this.cameraSuccessfullyStarted = false;
						_surfaceCreationFailedRunnable.run();
					}
				}
			};
			
			//remove any existing QR code reader view
			while(this.rootView.getChildCount() > 1){
				this.rootView.removeViewAt(0);
			}
			
			
			// Index 0 places the preview below the remaining child, so that child stays drawn over
			// the camera image.
			this.rootView.addView(this.qrCodeReaderView, 0 ,  new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			
			
			
			this.qrCodeReaderView.setTorchEnabled(false);
			this.qrCodeReaderView.setAutofocusInterval(10L);
			this.qrCodeReaderView.setOnQRCodeReadListener(new QRCodeReaderView.OnQRCodeReadListener(){
				@Override
				public void onQRCodeRead(String text, PointF[] points) {
					_handler.qrCodeRead(text);
				}
			});
			
			this.cameraSuccessfullyStarted = true;
		}
		
		
		boolean isCameraSuccessfullyStarted(){
			return this.cameraSuccessfullyStarted;
		}
		
		
	}
	
	
	
	
	/**
	 * Constructor
	 */
	public QRCodeReaderViewWrapper(Context context) {
		super(context);
	}

	/**
	 * Constructor
	 */
	public QRCodeReaderViewWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Constructor
	 */
	public QRCodeReaderViewWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}


	private static void postStartCamera(@NonNull final Activity _activity, @NonNull final QRCodeReaderViewWrapper _wrapper, @NonNull final QRCodeReaderViewWrapperHandler _handler, @NonNull final QRCodeReaderViewWrapperUI _mUI){
		try{
			//how we add the qr reader view component
			_mUI.initializeQRCodeReaderView(_handler, new Runnable(){
				@Override
				public void run() {
					setCameraErrorUIState(_activity, _wrapper, _handler, _mUI);
				}
			});

			if(_mUI.isCameraSuccessfullyStarted() == false){
				// Dropping mUI makes the next startCamera remove all views and inflate the layout
				// again; the error state is still shown on the current UI.
				_wrapper.mUI = null;
				setCameraErrorUIState(_activity, _wrapper, _handler, _mUI);
			}else{
				_mUI.actionButton.setVisibility(View.INVISIBLE);
			}

		}catch(Throwable t){
			//camera could not be started
			setCameraErrorUIState(_activity, _wrapper, _handler, _mUI);
			t.printStackTrace();
		}		
	}
	
	/**
	 * Every failure path ends here: a dialog shows the handler's error text, and the button
	 * becomes an enabled, visible retry.
	 */
	private static void setCameraErrorUIState(@NonNull Activity _activity, @NonNull final QRCodeReaderViewWrapper _wrapper, @NonNull final QRCodeReaderViewWrapperHandler _handler, @NonNull QRCodeReaderViewWrapperUI ui){
		AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(_activity)
		.setMessage(_handler.getCameraStartErrorText()) );
		
		ui.actionButton.setText(_handler.getRetryActionText());
		ui.actionButton.setEnabled(true);
		ui.actionButton.setVisibility(View.VISIBLE);
		ui.actionButton.setOnClickListener(new OLLAOnClickListener(_handler.getRetryAnalyticsAction()) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionListenerCallback) {
				// The retry goes through the handler again and reuses mUI unless it was dropped.
				_wrapper.startCamera(_activity, _handler);
				uiActionListenerCallback.onUIActionCompleted();
			}
		});
	}

	
	/**
	 * The lock is held only while performCameraAction is called; a runnable that the handler runs
	 * later runs without it.
	 */
	public synchronized void startCamera(@NonNull final Activity _activity, @NonNull final QRCodeReaderViewWrapperHandler _handler){
		_handler.performCameraAction(new Runnable(){
			@Override
			public void run() {
				if(mUI == null){
					QRCodeReaderViewWrapper.this.removeAllViews();
					mUI = new QRCodeReaderViewWrapperUI(QRCodeReaderViewWrapper.this);
					
				}
				
				mUI.actionButton.setVisibility(VISIBLE);
				// Disabled while starting, so it ignores taps until postStartCamera hides it or
				// setCameraErrorUIState re-enables it as a retry.
				mUI.actionButton.setEnabled(false);
				mUI.actionButton.setText(_handler.getStartingCameraText());
				
				postStartCamera(_activity, QRCodeReaderViewWrapper.this, _handler, mUI);
				
			}
		});
	}
	
	
	//Stops camera preview
	public synchronized void stopCamera(){
		// Does nothing before the first start has built the UI, or while mUI is dropped.
		if(this.mUI == null || this.mUI.qrCodeReaderView == null){
			return;
		}
		
		this.mUI.qrCodeReaderView.stopCamera();
		
	}
	
	
}
