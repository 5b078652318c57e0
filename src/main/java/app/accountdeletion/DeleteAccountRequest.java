package app.accountdeletion;

import E0.X_2;

import F0.k;

import K1.l_2;
import K1.m_2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import b1.n_2;

import dev.ai.generator.art.ui.deleteaccount.DeleteAccountActivity;

import favourites.RequestErrorListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

// POST request that asks the server to delete the current user's account.
public final class DeleteAccountRequest implements Comparable {
    /**
     * compareTo and toString read this. compareTo unboxes it, so it must be assigned before
     * requests are ordered.
     */
    public Integer sequence;
    public K1.i_2 requestQueue;
    public n_2 waitingManager;
    public final DeleteAccountActivity activity;
    public final l_2 eventLog;
    /**
     * Guards canceled and waitingManager, which other threads may read.
     */
    public final Object lock;
    public final boolean cacheEnabled;
    public boolean canceled;
    public K1.b_2 cacheEntry;
    public final int method;
    public final String url;
    public final RequestErrorListener errorListener;
    public final X_2 retryPolicy;
    public final int cacheHash;
    public final Object requestLock;
    public final ResponseListener listener;

    public DeleteAccountRequest(DeleteAccountActivity activity, ResponseListener listener, RequestErrorListener errorListener) {
        this.activity = activity;
        // The log exists only while l_2.c is set; addMarker and finish check the same flag before
        // using it.
        eventLog = l_2.c ? new l_2() : null;
        lock = new Object();
        cacheEnabled = true;
        // Stays 0 when the URL is empty or has no parsable host.
        int hostHash = 0;
        canceled = false;
        cacheEntry = null;
        method = 1;
        url = "https://accounts.example/user-deletion-api.php";
        this.errorListener = errorListener;
        X_2 policy = new X_2();
        policy.a = 2500;
        retryPolicy = policy;
        if (!TextUtils.isEmpty("https://accounts.example/user-deletion-api.php")) {
            Uri uri = Uri.parse("https://accounts.example/user-deletion-api.php");
            if (uri != null) {
                String host = uri.getHost();
                if (host != null) {
                    hostHash = host.hashCode();
                }
            }
        }
        cacheHash = hostHash;
        requestLock = new Object();
        this.listener = listener;
    }

    public final void addMarker(String tag) {
        if (l_2.c) {
            long id = Thread.currentThread().getId();
            eventLog.a(id, tag);
        }
    }

    /**
     * The request leaves the queue's current set before the queue is advanced with b().
     */
    public final void finish(String tag) {
        K1.i_2 queue = this.requestQueue;
        if (queue != null) {
            synchronized ((HashSet) queue.b) {
                ((HashSet) queue.b).remove(this);
            }
            synchronized ((ArrayList) queue.j) {
                // The finished-listener list never holds a usable entry here; any entry is a type error.
                Iterator iterator = ((ArrayList) queue.j).iterator();
                if (iterator.hasNext()) {
                    if (iterator.next() == null) {
                        throw null;
                    }
                    throw new ClassCastException();
                }
            }
            queue.b();
        }
        if (l_2.c) {
            long id = Thread.currentThread().getId();
            // Log entries are only written on the main thread. From any other thread the write is
            // posted there and this call returns at once.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(new K1.h_2(this, tag, id));
                return;
            }
            eventLog.a(id, tag);
            eventLog.b(toString());
        }
    }

    public final byte[] getBody() {
        HashMap map = new HashMap<>();
        int deleteAccountStable = DeleteAccountActivity.$stable;
        DeleteAccountActivity activity = this.activity;
        // Both name and email carry the stored email. String.valueOf turns a missing value into
        // the text "null", so the null check below never fires for these values.
        map.put("name", String.valueOf(activity.getViewModel().userPrefs.getEmail()));
        map.put("email", String.valueOf(activity.getViewModel().userPrefs.getEmail()));
        map.put("package_name", "photo.color.changer.editor");
        map.put("lang", String.valueOf(activity.getViewModel().userPrefs.getLanguage()));
        if (map.size() > 0) {
            StringBuilder builder = new StringBuilder();
            try {
                // HashMap order is unspecified, so parameter order can vary. Every pair ends with
                // '&', e.g. "email=a%40b.c&lang=en&" keeps its trailing ampersand.
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    if (entry.getKey() == null || entry.getValue() == null) {
                        throw new IllegalArgumentException(String.format("Request#getParams() or Request#getPostParams() returned a map containing a null key or value: (%s, %s). All keys and values must be non-null.",
                                entry.getKey(), entry.getValue()));
                    }
                    builder.append(URLEncoder.encode((String) entry.getKey(), "UTF-8"));
                    builder.append('=');
                    builder.append(URLEncoder.encode((String) entry.getValue(), "UTF-8"));
                    builder.append('&');
                }
                return builder.toString().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("Encoding not supported: UTF-8", e);
            }
        }
        return null;
    }

    @Override
    public final int compareTo(Object other) {
        DeleteAccountRequest request = (DeleteAccountRequest) other;
        request.getClass();
        // A lower sequence sorts first.
        return sequence.intValue() - request.sequence.intValue();
    }

    public final String getCacheKey() {
        String requestUrl = url;
        int requestMethod = method;
        // Methods 0 and -1 use the bare URL as the key; any other method is prefixed, as in
        // "1-<url>".
        return requestMethod != 0 && requestMethod != -1 ? Integer.toString(requestMethod) + "-" + requestUrl : requestUrl;
    }

    public final boolean isCanceled() {
        synchronized (lock) {
            return canceled;
        }
    }

    public final void notifyResponseNotUsable() {
        n_2 manager;
        // The manager is read under the lock but called outside it.
        synchronized (lock) {
            manager = this.waitingManager;
        }
        if (manager != null) {
            manager.i(this);
        }
    }

    public final void notifyResponseReceived(k response) {
        n_2 manager;
        synchronized (lock) {
            manager = this.waitingManager;
        }
        if (manager != null) {
            K1.b_2 entry = (K1.b_2) response.a;
            if (entry != null) {
                long currentTimeMillis = System.currentTimeMillis();
                // e holds the final expiry set in parseResponse. A still-valid entry releases
                // every request waiting on the same cache key with this response. An expired or
                // missing entry hands only this request to manager.i.
                if (entry.e >= currentTimeMillis) {
                    String key = getCacheKey();
                    List waiting;
                    synchronized (manager) {
                        waiting = (List) ((HashMap) manager.a).remove(key);
                    }
                    if (waiting != null) {
                        if (m_2.a) {
                            m_2.d("Releasing %d waiting requests for cacheKey=%s.", waiting.size(), key);
                        }
                        for (DeleteAccountRequest request : (List<DeleteAccountRequest>) waiting) {
                            ((p4.c_2) manager.b).r(request, response, null);
                        }
                    }
                    return;
                }
            }
            manager.i(this);
        }
    }

    public final k parseResponse(k response) {
        Map headers = (Map) response.a;
        byte[] data = (byte[]) response.c;
        String parsed;
        try {
            // The charset comes from the response headers. An unsupported one falls back to the
            // platform default.
            parsed = new String(data, P1.i_2.C(headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(data);
        }
        long currentTimeMillis = System.currentTimeMillis();
        K1.b_2 entry;
        done:
        {
            notCacheable:
            {
                if (headers != null) {
                    String dateHeader = (String) headers.get("Date");
                    long serverDate;
                    if (dateHeader != null) {
                        serverDate = P1.i_2.D(dateHeader);
                    } else {
                        serverDate = 0L;
                    }
                    String cacheControl = (String) headers.get("Cache-Control");
                    boolean hasCacheControl = false;
                    boolean mustRevalidate;
                    long maxAge;
                    long staleWhileRevalidate;
                    if (cacheControl != null) {
                        String[] directives = cacheControl.split(",", 0);
                        mustRevalidate = false;
                        maxAge = 0L;
                        staleWhileRevalidate = 0L;
                        for (int index = 0; index < directives.length; index++) {
                            String directive = directives[index].trim();
                            // no-cache or no-store anywhere leaves the entry null, so the body is
                            // returned but nothing is cached.
                            if (directive.equals("no-cache") || directive.equals("no-store")) {
                                break notCacheable;
                            }
                            if (directive.startsWith("max-age=")) {
                                try {
                                    // 8 is the length of "max-age=". A malformed value leaves
                                    // maxAge at 0.
                                    maxAge = Long.parseLong(directive.substring(8));
                                } catch (Exception e) {
                                    // malformed value is ignored
                                }
                            } else if (directive.startsWith("stale-while-revalidate=")) {
                                try {
                                    // 23 is the length of "stale-while-revalidate=". A malformed
                                    // value leaves the window at 0.
                                    staleWhileRevalidate = Long.parseLong(directive.substring(23));
                                } catch (Exception e) {
                                    // malformed value is ignored
                                }
                            } else if (directive.equals("must-revalidate") || directive.equals("proxy-revalidate")) {
                                mustRevalidate = true;
                            }
                        }
                        // This is set even when no directive was recognised, so a present
                        // Cache-Control header always overrides Expires.
                        hasCacheControl = true;
                    } else {
                        mustRevalidate = false;
                        maxAge = 0L;
                        staleWhileRevalidate = 0L;
                    }
                    String expiresHeader = (String) headers.get("Expires");
                    long serverExpires;
                    if (expiresHeader != null) {
                        serverExpires = P1.i_2.D(expiresHeader);
                    } else {
                        serverExpires = 0L;
                    }
                    String lastModifiedHeader = (String) headers.get("Last-Modified");
                    long lastModified;
                    if (lastModifiedHeader != null) {
                        lastModified = P1.i_2.D(lastModifiedHeader);
                    } else {
                        lastModified = 0L;
                    }
                    String etag = (String) headers.get("ETag");
                    long softExpire;
                    long finalExpire;
                    if (hasCacheControl) {
                        // E.g. max-age=60 with stale-while-revalidate=30 gives a soft expiry of
                        // now+60000 ms and a final expiry of now+90000 ms. must-revalidate drops
                        // the stale window, so both become now+60000.
                        softExpire = currentTimeMillis + maxAge * 1000L;
                        finalExpire = mustRevalidate ? softExpire : staleWhileRevalidate * 1000L + softExpire;
                    } else {
                        finalExpire = 0L;
                        // The lifetime is the server's own Expires minus Date, so an offset in the
                        // local clock does not change it. With no Date, or Expires before Date,
                        // both expiries are 0 and the entry counts as expired at once.
                        if (serverDate > 0L && serverExpires >= serverDate) {
                            softExpire = currentTimeMillis + (serverExpires - serverDate);
                            finalExpire = softExpire;
                        } else {
                            softExpire = 0L;
                        }
                    }
                    entry = new K1.b_2();
                    entry.a = data;
                    entry.b = etag;
                    entry.f = softExpire;
                    entry.e = finalExpire;
                    entry.c = serverDate;
                    entry.d = lastModified;
                    entry.g = headers;
                    entry.h = (List) response.d;
                    break done;
                }
            }
            // Reached for null headers as well as for no-cache or no-store.
            entry = null;
        }
        return new k(parsed, entry);
    }

    public final void sendEvent(int event) {
        K1.i_2 queue = this.requestQueue;
        if (queue != null) {
            queue.b();
        }
    }

    @Override
    public final String toString() {
        // Produces "[ ] <url> 0x<host hash> NORMAL <sequence>". sequence prints as "null" until it
        // is assigned.
        String hex = "0x" + Integer.toHexString(cacheHash);
        StringBuilder builder = new StringBuilder("[ ] ");
        synchronized (lock) {}
        return builder.append(url).append(" ").append(hex).append(" ").append("NORMAL").append(" ").append(sequence).toString();
    }
}
