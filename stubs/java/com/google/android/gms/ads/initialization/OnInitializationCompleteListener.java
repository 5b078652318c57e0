// Stand-in for AdMob's OnInitializationCompleteListener: the completion callback of MobileAds.initialize().
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
