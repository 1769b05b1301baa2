/*
 * Shows a full-screen, non-cancelable dialog that hosts a web view, loads the URL passed in its
 * arguments and lets the page's JavaScript call back into native code. onCreateView reads the URL
 * and installs the back-key handler, then setupWebView loads that URL, or dismisses the dialog
 * when it is empty. A background image covers the view until the page finishes loading or the page
 * asks to hide it. Page calls arrive on the web view's background thread through the bridge and
 * are posted to the activity's UI thread, where they dismiss the dialog, open a landing page or
 * pass messages to the callback set with setCallback.
 */
package com.bravavik.android.view.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bravavik.android.R;
import com.bravavik.android.base.util.StringUtils;
import com.bravavik.android.base.util.crash.CrashReporter;
import com.bravavik.android.view.webview.FoxBaseSdkWebView;
import com.bravavik.android.view.webview.callback.FoxWebViewCallback;
import com.bravavik.android.view.webview.helper.WebViewHelper;
import com.bravavik.android.view.webview.jsbridge.BaseJsBridge;

public class VideoDialogFragment extends DialogFragment {
	
	private FoxBaseSdkWebView webView;
	private JsBridge jsBridge;
	private ImageView backgroundImage;
	
	private String url;
	private VideoDialogCallback callback;
	
	public static VideoDialogFragment newInstance(@Nullable Bundle args)
	{
		final VideoDialogFragment fragment = new VideoDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	
	/**
	 * Adds itself through a transaction committed with commitAllowingStateLoss, so showing after
	 * the host has saved its state does not throw; any other exception is reported and swallowed.
	 */
	public void showAllowingStateLoss(FragmentManager manager, String tag) {
		try{
			FragmentTransaction fragmentTransaction = manager.beginTransaction();
			//防止异常：IllegalStateException Can not perform this action after onSaveInstanceState
			fragmentTransaction.add(this, tag);
			fragmentTransaction.commitAllowingStateLoss();
		}catch (Exception e){
			CrashReporter.report(e);
			e.printStackTrace();
		}
	}
	
	/**
	 * May be left null; bridge runnables then drop page messages instead of forwarding them.
	 */
	public void setCallback(VideoDialogCallback callback)
	{
		this.callback = callback;
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FoxDialogFragmentStyle);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		Dialog dialog = getDialog();
		if(dialog != null){
			Window window = dialog.getWindow();
			if(window != null){
				// The window is resized here rather than in onCreate because the dialog's window
				// exists by onStart.
				window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
		}
	}
	
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		final View view = inflater.inflate(getLayoutId(), container, false);
		
		webView = view.findViewById(R.id.webView);
		backgroundImage = view.findViewById(R.id.iv_background);
		// The back key never dismisses the dialog, so it closes only on an empty URL or a close
		// request from the page.
		setCancelable(false);
		// Must run before setupWebView, which loads the url this sets; with no arguments url stays
		// null and the dialog is dismissed.
		readArguments();
		setupWebView();
		return view;
	}
	
	@SuppressLint("AddJavascriptInterface")
	private void setupWebView()
	{
		jsBridge = new JsBridge(getContext(),webView);
		// Page scripts reach the JsBridge methods under this object name.
		webView.addJavascriptInterface(jsBridge, "TAHandler");
		String us = webView.getSettings().getUserAgentString();
		webView.getSettings().setUserAgentString(us+"duiba882");
		webView.setBackgroundColor(0xff000000);
		try {
			webView.setFoxWebViewClientAndChromeClient(new FoxWebViewCallback() {
				@Override
				public void onPageFinished(WebView view, String url) {
					// Only the first finished page changes anything; later loads find the image
					// already gone.
					if (backgroundImage.getVisibility() == View.VISIBLE){
						backgroundImage.setVisibility(View.GONE);
					}
				}
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// The return value of WebViewHelper.handleUrl decides whether the web view
					// skips loading this URL itself.
					return WebViewHelper.handleUrl(url, view,true);
				}
			});
		} catch (Exception e) {
			CrashReporter.report(e);
			e.printStackTrace();
		}
		if(!StringUtils.isEmpty(url)){
			webView.loadUrl(url);
		}else{
			dismissAllowingStateLoss();
		}
	}
	
	private int getLayoutId()
	{
		return R.layout.fox_dialog_webview;
	}
	
	private void readArguments()
	{
		final Bundle args = getArguments();
		if(args == null) return;
		url = args.getString("BUNDLE_KEY_URL");
		// getDialog() is non-null here because a DialogFragment builds its dialog before
		// onCreateView runs.
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				// Back key navigates back inside the web page first
				if (keyCode ==KeyEvent.KEYCODE_BACK&&event.getAction() == KeyEvent.ACTION_UP){
					if(webView != null && webView.canGoBack()){
						webView.goBack();
						return true;
					}else{
						return false;
					}
				}
				return false;
			}
		});
	}
	
	public class JsBridge extends BaseJsBridge {
		public JsBridge(Context context, WebView webView)
		{
			super(context, webView);
		}
		
		@JavascriptInterface
		public void close(){
			// Returns when the fragment is detached; the context is cast to Activity to get
			// runOnUiThread.
			if(VideoDialogFragment.this.getContext() ==null) return;
			((Activity)VideoDialogFragment.this.getContext()).runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					if(!VideoDialogFragment.this.isHidden()) VideoDialogFragment.this.dismissAllowingStateLoss();
				}
			});
		}
		@JavascriptInterface
		public void closeLoadingWebview(){
			if(VideoDialogFragment.this.getContext() ==null) return;
			((Activity)VideoDialogFragment.this.getContext()).runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					// Same hiding step as onPageFinished, for pages that signal readiness before
					// they finish loading.
					if (backgroundImage.getVisibility() == View.VISIBLE){
						backgroundImage.setVisibility(View.GONE);
					}
				}
			});
		}
		
		@JavascriptInterface
		public void postMsgToWebview1(final String msg){
			if(VideoDialogFragment.this.getContext() ==null) return;
			((Activity)VideoDialogFragment.this.getContext()).runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					// Null or empty messages are dropped; the type key tells the receiver which
					// bridge method sent the message.
					if(callback !=null && !TextUtils.isEmpty(msg))
						callback.onMessage("KEY_VIDEO_DIALOG_CALLBACK_MESSAGE_ONE", msg);
				}
			});
		}
		@JavascriptInterface
		public void closeWebView(final String msg){
			if(VideoDialogFragment.this.getContext() ==null) return;
			((Activity)VideoDialogFragment.this.getContext()).runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					// The callback gets the message before the dismiss below is requested.
					if(callback !=null && !TextUtils.isEmpty(msg))
						callback.onMessage("KEY_VIDEO_DIALOG_CALLBACK_MESSAGE_TWO", msg);
					if(!VideoDialogFragment.this.isHidden()) VideoDialogFragment.this.dismissAllowingStateLoss();
				}
			});
		}
		
		@JavascriptInterface
		public void toLandingPage(final String url){
			// Kept here: the dialog may be detached by the time the runnable runs.
			final Context context = VideoDialogFragment.this.getContext();
			if(context ==null) return;
			((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					Intent intent = new Intent(context, FoxLandActivity.class);
					// The flag allows a start from a context that may not be an activity task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("BUNDLE_KEY_URL", url);
					context.startActivity(intent);
				}
			});
		}
	}
	
	@Override
	public void onDestroyView()
	{
		// Releases run before super.onDestroyView; nulling webView makes the back-key listener's
		// null check skip it after teardown.
		if(jsBridge != null)
			jsBridge.release();
		if(webView != null){
			webView.release();
			webView = null;
		}
		super.onDestroyView();
	}
}
