/*
 * Singleton over an "accounts" preferences file. init must run before any other call, since sp and
 * context stay null until then. LoginAccount looks up the token on the calling thread. On the main
 * thread it then stores the token, sets it as a page cookie and posts an EventBus map asking for
 * the mh/ page.
 */
package com.briteto.roamtool.rt;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

import com.miretix.util.LogUtil;
import com.miretix.util.MainHandler;
import com.miretix.util.SPUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面保存在本机的账号列表（页面给的 JSON 数组原样保存，每项至少有 name 和 user_token）。
 * 注销只清掉登录态，这里的列表仍在，页面可以据此切换账号：LoginAccount 把该账号的 user_token
 * 写回（本地和页面的 Cookie），再重新打开首页，页面以这个账号登录后照常调用 SetUserToken。
 */
public class AccountManager {
    private static final AccountManager instance = new AccountManager();
    private static final String PAGE_URL = "https://play.playbox.example/";
    private SharedPreferences sp;
    private Context context;

    public static AccountManager getInstance() {
        return instance;
    }

    public void init(Application application) {
        context = application;
        sp = application.getSharedPreferences("accounts", Context.MODE_PRIVATE);
    }

    /** 保存的账号列表，没有时为 "[]" */
    public String GetAccounts() {
        return sp.getString("accounts", "[]");
    }

    public void SetAccounts(String jsonArray) {
        sp.edit().putString("accounts", jsonArray).apply();
    }

    /** 以保存的名为 accountName 的账号登录；没有这个账号时不做什么 */
    public void LoginAccount(String accountName) {
        String token = null;
        try {
            JSONArray accounts = new JSONArray(GetAccounts());
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject account = accounts.optJSONObject(i);
                // There is no break, so with duplicate names the last match wins: two entries
                // named a with tokens x and y log in with y.
                if (account != null && account.optString("name").equals(accountName)) {
                    token = account.optString("user_token");
                }
            }
        } catch (JSONException e) {
            // A corrupt list is logged and then treated as having no such account.
            LogUtil.e("LoginAccount 账号列表无法解析: " + e.getMessage());
        }
        // optString returns an empty string for a missing user_token, so an entry without a token
        // counts as no account.
        if (token == null || token.isEmpty()) {
            LogUtil.w("LoginAccount 没有账号: " + accountName);
            return;
        }
        final String userToken = token;
        // Everything in this block runs later on the main thread, after LoginAccount has returned.
        MainHandler.getInstance().post(() -> {
            SPUtil.setSP(context, "userToken", userToken);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setCookie(PAGE_URL, "user_token=" + userToken);
            // flush writes the cookie to persistent storage, so it survives even if the process
            // ends soon after.
            cookieManager.flush();
            Map<String, Object> event = new HashMap<>();
            // The event is a plain map whose load_address key carries the relative page path mh/.
            event.put("load_address", "mh/");
            EventBus.getDefault().post(event);
        });
    }
}
