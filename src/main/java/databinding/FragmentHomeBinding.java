/*
 * Inflates the home fragment's layout and keeps its root view and the WebView inside it, looked up
 * by id once at construction; instances come only from the static inflate methods.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import dev.ai.generator.art.R;

/** View binding over layout/fragment_home.xml. */
public final class FragmentHomeBinding {
    public final View root;
    public final WebView webView;

    private FragmentHomeBinding(View root) {
        this.root = root;
        this.webView = root.findViewById(R.id.webView);
    }

    public static FragmentHomeBinding inflate(LayoutInflater inflater) {
        // With no parent, the root gets no parent layout params and is not attached.
        return inflate(inflater, null, false);
    }

    public static FragmentHomeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_home, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentHomeBinding(root);
    }
}
