/*
 * Shows download progress for an app update and drives the download through UpdateUtil. show with
 * a URL and checksum opens the dialog, fills title and notes from the CMd fields set by
 * AppUpdateDialog, registers a progress listener and then starts UpdateUtil.downloadApk. Progress
 * text is posted to the UI thread and parsed into the bar; success closes the dialog, while an
 * error closes it, brings back forcedPrompt when one is set and shows a toast.
 */
package com.miretix.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miretix.library.R;
import com.miretix.util.CMd;
import com.miretix.util.ScreenUtil;
import com.miretix.util.ToastUtil;
import com.miretix.util.UpdateUtil;

import java.io.File;

class AppUpdateProgressDialog extends AlertDialog{
	
	private final ProgressBar pbLoadApp;
	private final TextView tvLoadAppProgress;
	private final TextView tvVersionName;
	private final TextView tvContent;
	// Set by AppUpdateDialog for a forced update: shown again when the download fails.
	Dialog forcedPrompt;
	
	private AppUpdateProgressDialog(Context context, int resource) {
		super(context);
		if(resource == 0){   //如果没有指定布局  那么加载默认的布局文件
			if(context.getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE){   //横屏
				resource = context.getResources().getIdentifier("dialog_app_update_progress_miretix_land", "layout", context.getPackageName());
			}else{     //竖屏
				resource = context.getResources().getIdentifier("dialog_app_update_progress_miretix_port", "layout", context.getPackageName());
			}
		}
        View view = View.inflate(context, resource, null);
        // Must run before the view lookups below, since it installs the inflated view as this
        // dialog's content.
        init(view);
        int pb_load_app =context.getResources().getIdentifier("pb_load_app", "id", context.getPackageName());		
		int tv_load_app_progress=context.getResources().getIdentifier("tv_load_app_progress", "id", context.getPackageName());
        int tv_update_title=context.getResources().getIdentifier("tv_update_title", "id", context.getPackageName());
        int tv_update_content=context.getResources().getIdentifier("tv_update_content", "id", context.getPackageName());
        // The bar and progress text are used without checks in onLoading, so every layout needs
        // them; title and content may be absent and are checked before use.
        pbLoadApp=view.findViewById(pb_load_app);
		tvLoadAppProgress=view.findViewById(tv_load_app_progress);
		tvVersionName=view.findViewById(tv_update_title);
		tvContent=view.findViewById(tv_update_content);
		// A maximum of 100 lets the percentage from onLoading go straight into the bar.
		pbLoadApp.setMax(100);
	}
	
	@Override
    public void show() {
    	//已显示时不重复show
    	if(!isShowing()){
    		super.show();
    	}
    }
    
    @Override
    public void cancel() {
    	if(isShowing()){
    		super.cancel();
    	}
    }

    
	public void show(String downloadUrl,String md5){
		show();
		if(tvVersionName!=null){
			tvVersionName.setText("新版本升级V"+CMd.versionNameStr);
		}
		if(tvContent!=null){
			tvContent.setText(CMd.contentStr);
		}
		// Registered before downloadApk is called so that callbacks from the download reach this
		// dialog.
		UpdateUtil.setOnUpdateProgress(new UpdateUtil.OnUpdateProgress() {
			@Override
			public void onSuccess(File apk) {
				// The dialog cannot be cancelled by the user, so success and error are the only
				// ways it closes; after an error a forced update's prompt comes back.
				if(isShowing()){
					cancel();
				}
			}
			@Override
			public void onLoading(final String progress) {
				// Posting to the progress view runs the update on the UI thread, so onLoading can
				// be called from another thread.
				tvLoadAppProgress.post(new Runnable() {
					@Override
					public void run() {
						tvLoadAppProgress.setText(progress);
						// The text must start with an integer followed by a percent sign: "42%"
						// sets the bar to 42 of 100.
						pbLoadApp.setProgress(Integer.parseInt(progress.substring(0, progress.indexOf("%"))));
					}
				});
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallBack) {
				if(isShowing()){
					cancel();
				}
				// forcedPrompt stays null for an optional update, so then only the toast follows
				// the error.
				if(forcedPrompt!=null){
					forcedPrompt.show();
				}
				ToastUtil.Toast(getContext(), getContext().getResources().getString(R.string.text_95));
			}
		});
		UpdateUtil.downloadApk(getContext(), downloadUrl, md5);
	}
	
public static AppUpdateProgressDialog create(final Context context , final int resource) {
        return new AppUpdateProgressDialog(context ,resource);
    }

	private void init(View view) {
		// Showing once lets AlertDialog build its own window content first; the setContentView
		// below then stays in place when the dialog is shown later. cancel here is the override,
		// so it closes the dialog just opened.
		show();
		cancel();
		setContentView(view);
		setCanceledOnTouchOutside(false);
		setCancelable(false);

		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.setGravity(Gravity.CENTER);
		
		//设定显示宽度
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManage = window.getWindowManager();
		Display display = windowManage.getDefaultDisplay();
		display.getMetrics(metrics);
		// Same sizing as the prompt: screen width minus 30 dp, centred.
		params.width=metrics.widthPixels-ScreenUtil.dip2px(getContext(), 30);
		params.gravity = Gravity.CENTER;
		
		//必须重新设置layoutparams
		window.setAttributes(params);
	}
}
