/*
 * Shows the privacy policy page inside a WebView within an alert that has a close button. The
 * title is the app name plus a fixed version suffix. Link clicks inside the page are handled by
 * the nested WebViewClient, which blocks only the policy page's own URL pattern.
 */
package org.syvotor.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.syvotor.R;
import org.syvotor.constants.MainConstants;

public class PolicyDialog extends MainDialog {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        String applicationName = getString(R.string.app_name);
        // The version part is fixed text here and does not come from the build.
        String title = applicationName + " v10.8.1";
        AlertDialog.Builder builder = createDialog();

        if (getDialogParams() != null) {
            // The WebView is created only when params exist, and with no params the dialog is
            // empty.
            builder.setView(getWebView(getContext()));
            builder.setTitle(title);
            builder.setPositiveButton(R.string.close, getDialogParams().getOnClickListener());
        }

        return builder.create();
    }

    private WebView getWebView(Context context) {
        WebView webView = new WebView(context);
        // The WebView is drawn in software instead of with a hardware layer.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.loadUrl(MainConstants.POLICY_URL);
        // The client is attached after loadUrl, and it only affects the links the user opens
        // afterwards.
        webView.setWebViewClient(new WebViewClient());
        // ARGB 0x00000000 is fully transparent, so the dialog's background shows through the page.
        webView.setBackgroundColor(0x00000000);

        return webView;
    }

    /**
     * The class has the same simple name as the platform class and extends it by its full name.
     */
    private static class WebViewClient extends android.webkit.WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();

            // Returning true stops the WebView from loading the link. Only URLs holding both
            // fragments are blocked; every other link loads in place.
            return url != null && url.contains("api.rides.example") && url.contains("public/privacy-policy/client");
        }
    }
}
