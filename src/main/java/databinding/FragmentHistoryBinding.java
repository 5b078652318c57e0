/*
 * Inflates the history fragment's layout and holds its root and its WebView, found once by id when
 * the binding is built; callers get an instance only through the static inflate methods.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import dev.ai.generator.art.R;

/** View binding over layout/fragment_history.xml. */
public final class FragmentHistoryBinding {
    public final View root;
    public final WebView webView;

    private FragmentHistoryBinding(View root) {
        this.root = root;
        this.webView = root.findViewById(R.id.webView);
    }

    public static FragmentHistoryBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentHistoryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Parent supplies layout params only; with attachToParent true, parent must be non-null.
        View root = inflater.inflate(R.layout.fragment_history, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentHistoryBinding(root);
    }
}
