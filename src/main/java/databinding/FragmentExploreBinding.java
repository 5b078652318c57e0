/*
 * Inflates the fragment_explore layout and keeps its web view. The one-argument inflate calls the
 * three-argument form with no parent and no attach.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import dev.ai.generator.art.R;

/** View binding over layout/fragment_explore.xml. */
public final class FragmentExploreBinding {
    public final View root;
    public final WebView webView;

    private FragmentExploreBinding(View root) {
        this.root = root;
        this.webView = root.findViewById(R.id.webView);
    }

    public static FragmentExploreBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentExploreBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing the parent while not attaching lets the XML's layout_ attributes become params
        // for it; addView attaches afterwards if asked.
        View root = inflater.inflate(R.layout.fragment_explore, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentExploreBinding(root);
    }
}
