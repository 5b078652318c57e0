/*
 * Inflates the splash layout and keeps its root and image view, found by id once in the
 * constructor; the only factory takes a parent and an attach flag.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import dev.ai.generator.art.R;

/** View binding over layout/splash.xml. */
public final class SplashBinding {
    public final View root;
    public final ImageView imageView;

    private SplashBinding(View root) {
        this.root = root;
        this.imageView = root.findViewById(R.id.imageView);
    }

    public static SplashBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.splash, parent, false);
        if (attachToParent) {
            // Needs a non-null parent here.
            parent.addView(root);
        }
        return new SplashBinding(root);
    }
}
