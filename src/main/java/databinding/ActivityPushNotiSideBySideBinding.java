/*
 * Inflates the activity_push_noti_side_by_side layout detached and keeps its web view, found once
 * by id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import dev.ai.generator.art.R;

/** View binding over layout/activity_push_noti_side_by_side.xml. */
public final class ActivityPushNotiSideBySideBinding {
    public final View root;
    public final WebView webView;

    private ActivityPushNotiSideBySideBinding(View root) {
        this.root = root;
        // findViewById returns null when the layout has no view with that id, and webView is then
        // null.
        this.webView = root.findViewById(R.id.webView);
    }

    public static ActivityPushNotiSideBySideBinding inflate(LayoutInflater inflater) {
        return new ActivityPushNotiSideBySideBinding(inflater.inflate(R.layout.activity_push_noti_side_by_side, null, false));
    }
}
