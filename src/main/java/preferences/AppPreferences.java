package preferences;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import dagger.hilt.android.qualifiers.ApplicationContext;

/**
 * The app's settings, kept in the shared preferences file every screen reads.
 */
@Singleton
public final class AppPreferences {

    public final SharedPreferences prefs;

    @Inject
    public AppPreferences(@ApplicationContext Context context) {
        // The same file PermissionHelper and the premium screens use.
        prefs = context.getSharedPreferences("photo.color.changer.editor", Context.MODE_PRIVATE);
    }

    /** The chosen language; "languageset" is the key the onboarding screens read. */
    public String getLanguage() {
        // Null until a language has been chosen.
        return prefs.getString("languageset", null);
    }

    public void setLanguage(String language) {
        prefs.edit().putString("languageset", language).apply();
    }

    /** How many premium screens Settings has opened; its parity picks the next one. */
    public int getOpenCount() {
        // Starts at 0, so the first open sees an even count.
        return prefs.getInt("openCount", 0);
    }

    public void setOpenCount(int count) {
        putInt("openCount", count);
    }

    /** The account's email, sent with an account deletion request. */
    public String getEmail() {
        return prefs.getString("email", null);
    }

    public void setEmail(String email) {
        prefs.edit().putString("email", email).apply();
    }

    /** True once the splash has been shown in this install. */
    public boolean appIsReady() {
        // False on a fresh install, until markSplashShown(true).
        return prefs.getBoolean("SPLASH_SHOWN", false);
    }

    public void markSplashShown(boolean shown) {
        prefs.edit().putBoolean("SPLASH_SHOWN", shown).apply();
    }

    /** The day (yyyy-MM-dd) the daily counters below belong to. */
    public void setCurrentDate(String date) {
        prefs.edit().putString("CURRENT_DATE", date).apply();
    }

    /** The daily free-use counters, reset when the day changes. */
    public int getDailyFreeUsages() {
        // All counters default to 0 when never written.
        return prefs.getInt("DAILY_FREE_USAGES", 0);
    }

    public void setDailyFreeUsages(int count) {
        putInt("DAILY_FREE_USAGES", count);
    }

    public int getDailyFreeBeta() {
        return prefs.getInt("DAILY_FREE_BETA", 0);
    }

    public void setDailyFreeBeta(int count) {
        putInt("DAILY_FREE_BETA", count);
    }

    public int getDailyFreeDelta() {
        return prefs.getInt("DAILY_FREE_DELTA", 0);
    }

    public void setDailyFreeDelta(int count) {
        putInt("DAILY_FREE_DELTA", count);
    }

    public int getDailyFreeOther() {
        return prefs.getInt("DAILY_FREE_OTHER", 0);
    }

    public void setDailyFreeOther(int count) {
        putInt("DAILY_FREE_OTHER", count);
    }

    /** Remote Config's free-use limits and flags. */
    public void setAnimeFreeUse(int count) {
        putInt("FREE_USE", count);
    }

    public void setAnimeFreeBeta(int count) {
        putInt("FREE_USE_BETA", count);
    }

    public void setAnimeFreeDelta(int count) {
        putInt("FREE_USE_DELTA", count);
    }

    public void setAnimeFreeGeneric(int count) {
        putInt("FREE_USE_OTHER", count);
    }

    public void setFreeLimitDailyCheck(boolean check) {
        prefs.edit().putBoolean("DAILY_FREE_LIMIT_CHECK", check).apply();
    }

    /**
     * Stored as one string, exactly as given.
     */
    public void setPremiumUrls(String urls) {
        prefs.edit().putString("PREMIUM_URLS", urls).apply();
    }

    public void setNewOnboardingFlag(boolean flag) {
        prefs.edit().putBoolean("NEW_ONBOARDING_FLAG", flag).apply();
    }

    public void setFcmTokenFlag(boolean flag) {
        prefs.edit().putBoolean("AI_ART_FCM_TOKEN_FLAG", flag).apply();
    }

    /** The device's id the pages are given ("UUID", written by the home tab). */
    public String getDeviceId() {
        return prefs.getString("UUID", null);
    }

    /** The push token FcmService keeps. */
    public String getToken() {
        return prefs.getString("FCM_TOKEN", null);
    }

    public boolean isAdsEnabled() {
        return prefs.getBoolean("ADS_ENABLED", false);
    }

    /** The third value handed to the home page's loadPage. */
    public int loadPageOption() {
        return prefs.getInt("LOAD_PAGE_OPTION", 0);
    }

    /** How many times the home tab has been loaded. */
    public int getCount() {
        return prefs.getInt("total_appload", 0);
    }

    public void setLoaded(boolean loaded) {
        prefs.edit().putBoolean("LOADED", loaded).apply();
    }

    /** How many paywalls the home tab has opened; its parity picks the next one. */
    public int getPremiumShownCount() {
        return prefs.getInt("PREMIUM_SHOWN_COUNT", 0);
    }

    public void setPremiumShownCount(int count) {
        putInt("PREMIUM_SHOWN_COUNT", count);
    }

    public void setReviewCount(int count) {
        putInt("IN_APP_REVIEW_COUNT", count);
    }

    /** The saved favourites, newest first: each image's base64 data URL. */
    public List<String> getFavourites() {
        // Each call reads and parses the stored string again; callers get a fresh list.
        List<String> favourites = new ArrayList<>();
        try {
            // A missing key reads as an empty array.
            JSONArray array = new JSONArray(prefs.getString("FAVOURITES", "[]"));
            for (int i = 0; i < array.length(); i++) {
                favourites.add(array.getString(i));
            }
        } catch (Exception e) {
            // Corrupt JSON yields the entries read so far. The next add or remove overwrites the
            // stored value with them.
            e.printStackTrace();
        }
        return favourites;
    }

    public void addFavourite(String imageData) {
        List<String> favourites = getFavourites();
        // Removes an existing copy first, so a re-added favourite moves to the front instead of
        // appearing twice.
        favourites.remove(imageData);
        favourites.add(0, imageData);
        putFavourites(favourites);
    }

    public void removeFavourite(String imageData) {
        List<String> favourites = getFavourites();
        // Removing a missing favourite still rewrites the same list.
        favourites.remove(imageData);
        putFavourites(favourites);
    }

    private void putFavourites(List<String> favourites) {
        prefs.edit().putString("FAVOURITES", new JSONArray(favourites).toString()).apply();
    }

    /**
     * apply updates memory at once and writes to disk later, so an immediate read sees the new
     * value.
     */
    private void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}
