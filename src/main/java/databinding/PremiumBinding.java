/*
 * Inflates the premium screen's layout and holds its root and WebView, the latter found by id once
 * at construction; a missing id leaves the field null.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import dev.ai.generator.art.R;

/** View binding over layout/premium.xml. */
public final class PremiumBinding {
    public final View root;
    public final WebView webView;

    private PremiumBinding(View root) {
        this.root = root;
        this.webView = root.findViewById(R.id.webView);
    }

    public static PremiumBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PremiumBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Never attached by inflate itself; addView below does it only on request.
        View root = inflater.inflate(R.layout.premium, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new PremiumBinding(root);
    }
}
