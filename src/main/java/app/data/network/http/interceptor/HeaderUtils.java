/*
 * Copies a request into a builder and appends each map entry as a header, returning null for a
 * null request.
 */
package app.data.network.http.interceptor;

import android.os.Build;

import androidx.annotation.RequiresApi;

import java.util.Map;
import java.util.Objects;

import okhttp3.Request;

public class HeaderUtils {
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static Request.Builder addHeaders(Request original, Map<String, Object> headers) {
        if(original == null) return null;
        Request.Builder builder = original.newBuilder();
        if(headers != null && headers.size() >0) {
            for(String header : headers.keySet()) {
                // addHeader appends rather than replaces, so a name already on the request gains a
                // second value; a null map value makes requireNonNull throw NullPointerException.
                builder.addHeader(header, Objects.requireNonNull(headers.get(header)).toString());
            }
        }
        builder.method(original.method(), original.body());
        return builder;
    }
}
