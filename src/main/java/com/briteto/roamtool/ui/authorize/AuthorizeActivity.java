/*
 * Runs a first-launch consent flow: unless a stored flag shows it was already finished, it shows
 * an agreement dialog, then a permission dialog, and finally opens MainActivity. Links tapped in
 * the agreement dialog open in an embedded web view, which hides the dialog and logo. Pressing
 * back on an agreement page blanks the view and brings the dialog back. Accepting or rejecting
 * permissions both end in goToMainActivity, which stores the flag so later launches go straight to
 * the main screen.
 */
package com.briteto.roamtool.ui.authorize;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.miretix.chrome.ChromeWebView;
import com.miretix.util.CMd;
import com.miretix.util.LogUtil;
import com.miretix.util.SPUtil;
import com.briteto.roamtool.BuildConfig;
import com.briteto.roamtool.R;
import com.briteto.roamtool.ui.App;
import com.briteto.roamtool.ui.MainActivity;
import com.briteto.roamtool.utils.ChannelUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AuthorizeActivity extends AppCompatActivity {
    private static final String TAG = "AuthorizeActivity";
    AuthorizeDialog authorizeDialog;
    AuthorizeRejectDialog authorizeRejectDialog;
    PermissionDialog permissionDialog;
    private ChromeWebView cwvAuthorize;
    private ImageView logImage;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorize);
        // The flag is written under the key TAG by goToMainActivity. Once it is true, every dialog
        // is skipped, and the layout is already set before this check.
        if ((Boolean) SPUtil.getSP(this, TAG, false)) {
            goToMainActivity();
            return;
        }

        mContext = this;

        // The callbacks below use authorizeRejectDialog and permissionDialog, which are assigned
        // only after this dialog is shown. They run on user taps, so those fields are set by then.
        authorizeDialog = AuthorizeDialog.create(this, new AuthorizeDialog.OnListener() {
            @Override
            public void onUrl(String url) {
                loadweb(url);
            }

            @Override
            public void onAccept() {
                LogUtil.d("onAccept");
                authorizeDialog.cancel();
                permissionDialog.show();
            }

            @Override
            public void onReject() {
                LogUtil.d("onReject");
                authorizeRejectDialog.show();
            }

        });
        authorizeDialog.show();

        authorizeRejectDialog = AuthorizeRejectDialog.create(this, new AuthorizeRejectDialog.OnListener() {
            @Override
            public void onRead() {
                authorizeRejectDialog.cancel();
            }

            @Override
            public void onQuit() {
                // Quitting ends the whole process rather than just finishing this activity, so no
                // part of the flow is left running.
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
            }

        });

        permissionDialog = PermissionDialog.create(this, new PermissionDialog.OnListener() {
            @Override
            public void onAccept() {
                // A false result means a system request is pending. The dialog then stays open,
                // and onRequestPermissionsResult cancels it and moves on.
                if (checkAndRequestPermission()) {
                    LogUtil.d("已授权，开始使用");
                    permissionDialog.cancel();
                    goToMainActivity();
                }
            }

            @Override
            public void onReject() {
                // Declining permissions still reaches the main screen and still sets the stored
                // flag, so the consent flow is not offered again.
                permissionDialog.cancel();
                goToMainActivity();
            }

        });

        initWebView();

        logImage = findViewById(R.id.au_logo);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The loop breaks at the first PERMISSION_DENIED, so i stays below permissions.length
        // only on a denial. An interrupted request delivers empty arrays, the loop does not run,
        // and the success branch is taken. Both branches go on to the main screen.
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            int i = 0;
            for (i = 0; i < permissions.length; i++) {
                CMd.Syo("权限申请了吗=== permission:" + permissions[i] + " grantResults:" + grantResults[i]);
                LogUtil.d(i + " permission:" + permissions[i] + " grantResults:" + grantResults[i]);
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    break;
                }
            }
            if (i < permissions.length) {
                LogUtil.d("部分权限未申请，会使应用工作异常");
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_56), Toast.LENGTH_LONG).show();
            } else {
                LogUtil.d("授权成功，开始使用");
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_57), Toast.LENGTH_LONG).show();
            }
            permissionDialog.cancel();
            goToMainActivity();
        }
    }

    /**
     * This code links the requestPermissions call to its result callback; any other request code
     * there is ignored.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 1024;

    /**
     * Returns true when nothing needs asking. That happens below API 23, where runtime permissions
     * do not exist, or when the one permission checked, WRITE_EXTERNAL_STORAGE, is already
     * granted. Otherwise it asks and returns false.
     */
    private boolean checkAndRequestPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        List<String> lackedPermissions = new ArrayList<>();

        LogUtil.d("Manifest.permission.WRITE_EXTERNAL_STORAGE:" + this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            lackedPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (lackedPermissions.isEmpty()) {
            return true;
        }

        String[] requestArray = new String[lackedPermissions.size()];
        lackedPermissions.toArray(requestArray);

        requestPermissions(requestArray, PERMISSIONS_REQUEST_CODE);
        return false;
    }

    /**
     * Calling finish removes this activity from the back stack, so back from the main screen does
     * not return to the consent screens.
     */
    private void goToMainActivity() {
        SPUtil.setSP(this, TAG, true);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void initWebView() {
        cwvAuthorize = findViewById(R.id.cwv_main);
        WebSettings settings = cwvAuthorize.getSettings();
        settings.setSupportZoom(false);
        //禁止长按处理
        cwvAuthorize.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        String key = "ChannelKey/" + ChannelUtil.getChannel(this);

        // The leading space keeps this suffix apart from the default agent. For example, lang
        // "en", version code 12, name "1.2" and channel "x" give " Language/en Matchhub/Android/12
        // 1.2 ChannelKey/x MainPage".
        String uaFlag = String.format(Locale.getDefault()," Language/%s Matchhub/Android/%s %s %s MainPage", App.lang,
                String.valueOf(BuildConfig.VERSION_CODE), BuildConfig.VERSION_NAME, key);
        LogUtil.d("uaFlag:" + uaFlag);
        settings.setUserAgentString(WebSettings.getDefaultUserAgent(this) + uaFlag);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            final WebBackForwardList backForwardList = cwvAuthorize.copyBackForwardList();
            // The view's history can be empty before any page loads; then the current item is null
            // and back keeps its default action.
            if (backForwardList.getCurrentItem() != null) {
                String currentUrl = backForwardList.getCurrentItem().getUrl();
                String userAgreement = getString(R.string.user_agreement_url);
                String privacyAgreement = getString(R.string.privacy_url);
                // The check uses containment, so any URL that includes either agreement address,
                // such as one with extra query text, counts as an agreement page.
                if (currentUrl.contains(userAgreement) || currentUrl.contains(privacyAgreement)) {
                    unloadweb();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Hiding the dialog and logo leaves the loaded page visible; unloadweb reverses both steps.
     */
    private void loadweb(String url) {
        CMd.Syo("加载的URL===" + url);
        cwvAuthorize.loadUrlOrHtml(url);
        authorizeDialog.cancel();
        logImage.setVisibility(View.INVISIBLE);
    }

    private void unloadweb() {
        // Loading an empty page clears what was on screen, which is needed because the history
        // still holds the agreement URL.
        cwvAuthorize.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        authorizeDialog.show();
        logImage.setVisibility(View.VISIBLE);
    }
}
