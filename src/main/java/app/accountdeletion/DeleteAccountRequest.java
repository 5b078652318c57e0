/*
 * Builds a form-encoded POST that sends the stored email, the stored language and a fixed package
 * name to a fixed account-deletion endpoint. The values are read from the activity's view model
 * preferences each time the body is built. getBody encodes whatever getParams returns, getCacheKey
 * keys the request by method and URL, and parseNetworkResponse decodes the reply as text and
 * derives a Volley cache entry from its headers. Volley then delivers the parsed text to the
 * caller's ResponseListener, or a failure to the RequestErrorListener.
 */
package app.accountdeletion;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import dev.ai.generator.art.ui.deleteaccount.DeleteAccountActivity;

import favourites.RequestErrorListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

// POST request that asks the server to delete the current user's account.
public final class DeleteAccountRequest extends StringRequest {
    /**
     * Read on every getParams call, so the parameters reflect the preferences when the body is
     * built, not when the request is constructed.
     */
    public final DeleteAccountActivity activity;

    /**
     * The URL and the POST method are fixed; only the activity and the two callbacks vary.
     */
    public DeleteAccountRequest(DeleteAccountActivity activity, ResponseListener listener, RequestErrorListener errorListener) {
        super(Request.Method.POST, "https://accounts.example/user-deletion-api.php", listener, errorListener);
        this.activity = activity;
    }

    @Override
    public final Map<String, String> getParams() {
        HashMap<String, String> map = new HashMap<>();
        // Both name and email carry the stored email. String.valueOf turns a missing value into
        // the text "null", so the null check in getBody never fires for these values.
        map.put("name", String.valueOf(activity.getViewModel().appPreferences.getEmail()));
        map.put("email", String.valueOf(activity.getViewModel().appPreferences.getEmail()));
        map.put("package_name", "photo.color.changer.editor");
        // String.valueOf applies here too, so a missing language is sent as the text null.
        map.put("lang", String.valueOf(activity.getViewModel().appPreferences.getLanguage()));
        return map;
    }

    @Override
    public final byte[] getBody() {
        // Re-reads getParams, and through it the preferences, on each call.
        Map map = getParams();
        // An empty map yields a null body; since getParams always puts four keys, the encoding
        // branch is the one taken.
        if (map.size() > 0) {
            StringBuilder builder = new StringBuilder();
            try {
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    // The getParams here never produces a null key or value, because every value
                    // passes through String.valueOf.
                    if (entry.getKey() == null || entry.getValue() == null) {
                        throw new IllegalArgumentException(String.format("Request#getParams() or Request#getPostParams() returned a map containing a null key or value: (%s, %s). All keys and values must be non-null.",
                                entry.getKey(), entry.getValue()));
                    }
                    // Each pair is URL-encoded as key=value followed by '&', so the body keeps a
                    // trailing separator, as in k1=v1&k2=v2&; the pair order follows HashMap
                    // iteration and is not fixed.
                    builder.append(URLEncoder.encode((String) entry.getKey(), "UTF-8"));
                    builder.append('=');
                    builder.append(URLEncoder.encode((String) entry.getValue(), "UTF-8"));
                    builder.append('&');
                }
                return builder.toString().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this only turns the checked exception
                // into an unchecked one.
                throw new RuntimeException("Encoding not supported: UTF-8", e);
            }
        }
        return null;
    }

    @Override
    public final String getCacheKey() {
        // Methods 0 and -1 keep the bare URL as the key; any other method is prefixed, so this
        // POST, method 1 in Volley, gets the key 1-<url>.
        String requestUrl = getUrl();
        int requestMethod = getMethod();
        return requestMethod != 0 && requestMethod != -1 ? Integer.toString(requestMethod) + "-" + requestUrl : requestUrl;
    }

    @Override
    protected final Response<String> parseNetworkResponse(NetworkResponse response) {
        Map headers = response.headers;
        byte[] data = response.data;
        String parsed;
        try {
            // The charset name comes from the Content-Type header through Volley's parser; if that
            // name is unsupported, the bytes are decoded with the platform default.
            parsed = new String(data, HttpHeaderParser.parseCharset(headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(data);
        }
        // Both expiry times are measured from this local clock, not from the server's Date.
        long currentTimeMillis = System.currentTimeMillis();
        Cache.Entry entry;
        // Labeled blocks steer the flow: break notCacheable jumps to entry = null, while break
        // done skips that line once an entry is built.
        done:
        {
            notCacheable:
            {
                // Without headers no entry is built, so the response is returned uncached.
                if (headers != null) {
                    String dateHeader = (String) headers.get("Date");
                    long serverDate;
                    if (dateHeader != null) {
                        serverDate = HttpHeaderParser.parseDateAsEpoch(dateHeader);
                    } else {
                        serverDate = 0L;
                    }
                    String cacheControl = (String) headers.get("Cache-Control");
                    boolean hasCacheControl = false;
                    boolean mustRevalidate;
                    long maxAge;
                    long staleWhileRevalidate;
                    if (cacheControl != null) {
                        // Directives are split on commas and trimmed, so "max-age=60,
                        // must-revalidate" yields max-age=60 and must-revalidate.
                        String[] directives = cacheControl.split(",", 0);
                        mustRevalidate = false;
                        maxAge = 0L;
                        staleWhileRevalidate = 0L;
                        for (int index = 0; index < directives.length; index++) {
                            String directive = directives[index].trim();
                            // A no-cache or no-store anywhere in the header discards the entry,
                            // even if max-age appeared earlier.
                            if (directive.equals("no-cache") || directive.equals("no-store")) {
                                break notCacheable;
                            }
                            if (directive.startsWith("max-age=")) {
                                try {
                                    // 8 is the length of max-age=; an unparsable number leaves
                                    // maxAge unchanged, 0 unless an earlier directive set it.
                                    maxAge = Long.parseLong(directive.substring(8));
                                } catch (Exception e) {
                                    // malformed value is ignored
                                }
                            } else if (directive.startsWith("stale-while-revalidate=")) {
                                try {
                                    // 23 is the length of stale-while-revalidate=.
                                    staleWhileRevalidate = Long.parseLong(directive.substring(23));
                                } catch (Exception e) {
                                    // malformed value is ignored
                                }
                            } else if (directive.equals("must-revalidate") || directive.equals("proxy-revalidate")) {
                                mustRevalidate = true;
                            }
                        }
                        // Set even when no directive was recognized, so any Cache-Control header
                        // overrides Expires; without max-age both expiries become the current
                        // time.
                        hasCacheControl = true;
                    } else {
                        mustRevalidate = false;
                        maxAge = 0L;
                        staleWhileRevalidate = 0L;
                    }
                    String expiresHeader = (String) headers.get("Expires");
                    long serverExpires;
                    if (expiresHeader != null) {
                        serverExpires = HttpHeaderParser.parseDateAsEpoch(expiresHeader);
                    } else {
                        serverExpires = 0L;
                    }
                    String lastModifiedHeader = (String) headers.get("Last-Modified");
                    long lastModified;
                    if (lastModifiedHeader != null) {
                        lastModified = HttpHeaderParser.parseDateAsEpoch(lastModifiedHeader);
                    } else {
                        lastModified = 0L;
                    }
                    String etag = (String) headers.get("ETag");
                    long softExpire;
                    long finalExpire;
                    if (hasCacheControl) {
                        softExpire = currentTimeMillis + maxAge * 1000L;
                        // Example: max-age=60 and stale-while-revalidate=30 at time T give softTtl
                        // T+60000 and ttl T+90000; with must-revalidate, ttl stays at T+60000.
                        finalExpire = mustRevalidate ? softExpire : staleWhileRevalidate * 1000L + softExpire;
                    } else {
                        finalExpire = 0L;
                        // Expires counts only relative to Date: with the two one minute apart,
                        // both expiries become now+60000. A missing Date, or an Expires earlier
                        // than Date, leaves both at 0.
                        if (serverDate > 0L && serverExpires >= serverDate) {
                            softExpire = currentTimeMillis + (serverExpires - serverDate);
                            finalExpire = softExpire;
                        } else {
                            softExpire = 0L;
                        }
                    }
                    // softTtl and ttl are absolute epoch milliseconds; etag and lastModified are
                    // kept for revalidating the cached copy.
                    entry = new Cache.Entry();
                    entry.data = data;
                    entry.etag = etag;
                    entry.softTtl = softExpire;
                    entry.ttl = finalExpire;
                    entry.serverDate = serverDate;
                    entry.lastModified = lastModified;
                    entry.responseHeaders = headers;
                    entry.allResponseHeaders = response.allHeaders;
                    break done;
                }
            }
            entry = null;
        }
        // When entry is null, Volley does not cache the response; the text delivered to the
        // listener is the same either way.
        return Response.success(parsed, entry);
    }
}
