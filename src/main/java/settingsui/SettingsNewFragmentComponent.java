package settingsui;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;

/**
 * SettingsNewFragment's injector in the fragment component (what Hilt generates as
 * SettingsNewFragment_GeneratedInjector); the fragment has nothing injected.
 */
@EntryPoint
@InstallIn(FragmentComponent.class)
public interface SettingsNewFragmentComponent {
}
