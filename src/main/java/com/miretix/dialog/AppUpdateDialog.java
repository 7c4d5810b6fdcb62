/*
 * Builds a centred prompt that offers a newer app build and, on confirm, hands the download to
 * AppUpdateProgressDialog. The constructor inflates the caller's layout or a default chosen by
 * orientation, finds its views by resource name, and creates the progress dialog up front. show
 * with version data fills the texts, keeps the force flag, URL and checksum, and copies the
 * version name and notes into CMd static fields, which the progress dialog reads later. On a
 * forced update the cancel button ends the process; otherwise it only closes the prompt.
 */
package com.miretix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.miretix.library.R;
import com.miretix.util.CMd;
import com.miretix.util.ScreenUtil;

/**
 * apk更新弹窗界面
 */
public class AppUpdateDialog extends Dialog implements View.OnClickListener{
	
	private Context mcontext;
	private final TextView tvUpdateContent;
	private final int cancelId;
	private final int confirmId;
	private final TextView tvTitle;
	private final TextView tvCancel;
	private boolean isForce;
	private String downloadUrl;
	private String md5;
	private final AppUpdateProgressDialog appUpdateProgressDialog;

    private AppUpdateDialog(Context context, int resource ,int progressResource) {
		super(context);
		this.mcontext=context;
        if(resource == 0){   //如果没有指定布局  那么加载默认的布局文件
			if(context.getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE){   //横屏
				resource = context.getResources().getIdentifier("dialog_app_update_miretix_land", "layout", context.getPackageName());
			}else{     //竖屏
				resource = context.getResources().getIdentifier("dialog_app_update_miretix_port", "layout", context.getPackageName());
			}
		}
        View view = View.inflate(context, resource, null);
        init(view);
        // Ids are resolved by name in the app's package, so a custom layout must contain views
        // with these four names; tv_cancel and tv_confirm are dereferenced right away to attach
        // listeners.
        int tv_update_content = context.getResources().getIdentifier("tv_update_content", "id", context.getPackageName());
		int tv_update_title=context.getResources().getIdentifier("tv_update_title", "id",context.getPackageName());
		cancelId=context.getResources().getIdentifier("tv_cancel", "id",context.getPackageName());
		confirmId=context.getResources().getIdentifier("tv_confirm", "id",context.getPackageName());

		tvUpdateContent=view.findViewById(tv_update_content);
		tvTitle=view.findViewById(tv_update_title);
		tvCancel=view.findViewById(cancelId);
		tvCancel.setOnClickListener(this);

		view.findViewById(confirmId).setOnClickListener(this);
		
		//初始化进度条弹框
		appUpdateProgressDialog = AppUpdateProgressDialog.create(context, progressResource);
    }
    
    public TextView getTvUpdateContent(){
    	return tvUpdateContent;
    }
    
    public TextView getTvUpdateTitle(){
    	return tvTitle;
    }
    
    @Override
    public void show() {
    	//已显示时不重复show
    	if(!isShowing()){
    		super.show();
    	}
    }
    
    /**
     * Cancels only while visible, so a second cancel call from onClick or elsewhere does nothing.
     */
    @Override
    public void cancel() {
    	if(isShowing()){
    		super.cancel();
    	}
    }
    
    /**
     * Returns before showing unless the installed code is lower than the server's: with
     * versionCode 12 and serverVersionCode 12 nothing appears, with 11 against 12 the prompt
     * opens. md5 is stored in both cases.
     */
    public void show(boolean isForce,String versionNameStr,int versionCode,int serverVersionCode,String contentStr,String downloadUrl,String md5){
    	this.md5=md5;
    	if(versionCode >= serverVersionCode){
    		return;
    	}
    	show();
    	this.isForce=isForce;
		this.downloadUrl=downloadUrl;
		String exitText = "退出APP";
		String laterText = "稍后更新";
		// The literals are only fallbacks; with a context the two string resources replace them.
		if(mcontext!=null){
			exitText = mcontext.getResources().getString(R.string.text_93);
			laterText = mcontext.getResources().getString(R.string.text_94);
		}
		tvCancel.setText(isForce?exitText:laterText);
		tvTitle.setText("新版本升级V"+versionNameStr);
		tvUpdateContent.setText(contentStr);
		// Kept statically because AppUpdateProgressDialog.show reads the version name and notes
		// from CMd, not from this dialog.
		CMd.contentStr=contentStr;
		CMd.versionNameStr=versionNameStr;
		tvUpdateContent.setTag(R.id.tag_first, null);
    }
    
    public static AppUpdateDialog create(Context context ,int resource ,int progressResource) {
        return new AppUpdateDialog(context,resource,progressResource);
    }

	/**
	 * Called from the constructor before any view lookup; back and outside touches are disabled,
	 * so only the two buttons close the prompt.
	 */
	private void init(View view) {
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
		// Width is the screen width minus 30 dp: if dip2px turns 30 dp into 90 px, a 1080 px wide
		// screen gives a 990 px dialog.
		params.width=metrics.widthPixels-ScreenUtil.dip2px(getContext(), 30);
		params.gravity = Gravity.CENTER;
		
		//必须重新设置layoutparams
		window.setAttributes(params);
	}

	/**
	 * Confirm closes this prompt, passes it on as forcedPrompt only for a forced update, then
	 * starts the download with the URL and md5 stored by the last show call.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id==cancelId){
			if(isForce){
				System.exit(0);
			}else{
				cancel();
			}
		}else if(id==confirmId){
			cancel();
			appUpdateProgressDialog.forcedPrompt=isForce?this:null;
			appUpdateProgressDialog.show(downloadUrl,md5);
		}
	}

}
