/*
 * Tests the consent dialogs on a bare Activity, without app startup. AuthorizeDialog must turn its
 * two agreement titles into clickable links and route both buttons, and the reject and permission
 * dialogs must route their buttons. Every listener writes into one list, so a single assert checks
 * both which calls happened and their order.
 */
package com.briteto.roamtool.ui.authorize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.briteto.roamtool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AuthorizeDialogsTest {

    @Test
    public void agreementLinksOpenTheirPagesAndButtonsAnswer() {
        // The Application class is set in @Config, so only a plain Activity is needed to host the
        // dialogs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Gets the URLs from onUrl, the link texts and the button callbacks, all in order.
        List<String> calls = new ArrayList<>();
        AuthorizeDialog dialog = AuthorizeDialog.create(activity, new AuthorizeDialog.OnListener() {
            @Override
            public void onUrl(String url) {
                calls.add(url);
            }

            @Override
            public void onAccept() {
                calls.add("accept");
            }

            @Override
            public void onReject() {
                calls.add("reject");
            }
        });
        dialog.show();

        TextView content = dialog.findViewById(R.id.tv_authorize_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly two spans are expected; any other clickable text in the content would break the
        // pairing below.
        assertEquals(2, links.length);
        for (ClickableSpan link : links) {
            // 每个链接只覆盖它自己的《…》文字
            String linked = text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString();
            // The span's text is read before onClick, and calls.add runs after it, so each URL
            // appears just before its own link text.
            link.onClick(content);
            calls.add(linked);
        }
        // Expects the user agreement link before the privacy link, each URL coming from string
        // resources so it matches the build.
        assertEquals(List.of(activity.getString(R.string.user_agreement_url), "《用户协议》",
                activity.getString(R.string.privacy_url), "《隐私政策》"), calls);

        calls.clear();
        // Clicked in reject-then-accept order to show that each button reaches its own callback.
        dialog.findViewById(R.id.tv_authorize_reject).performClick();
        dialog.findViewById(R.id.tv_authorize_accept).performClick();
        assertEquals(List.of("reject", "accept"), calls);

        // 返回键不能绕过协议
        dialog.onBackPressed();
        // Back must leave the dialog showing, so consent cannot be skipped.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void rejectAndPermissionDialogsRouteTheirButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        // These dialogs are never shown; the test relies on their button views existing as soon as
        // create returns.
        AuthorizeRejectDialog reject = AuthorizeRejectDialog.create(activity, new AuthorizeRejectDialog.OnListener() {
            @Override
            public void onRead() {
                calls.add("read");
            }

            @Override
            public void onQuit() {
                calls.add("quit");
            }
        });
        PermissionDialog permission = PermissionDialog.create(activity, new PermissionDialog.OnListener() {
            @Override
            public void onAccept() {
                calls.add("grant");
            }

            @Override
            public void onReject() {
                calls.add("deny");
            }
        });
        reject.findViewById(R.id.tv_authorize_read).performClick();
        reject.findViewById(R.id.tv_authorize_quit).performClick();
        permission.findViewById(R.id.tv_permission_accept).performClick();
        permission.findViewById(R.id.tv_permission_reject).performClick();
        // Each button must reach exactly one callback, with no extra or missing calls.
        assertEquals(List.of("read", "quit", "grant", "deny"), calls);
    }
}
