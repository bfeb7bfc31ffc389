/*
 * Adds the configured headers to each outgoing request through HeaderUtils and sends it down the
 * OkHttp chain. It then reads the whole response body into a string and tries a JSON parse only to
 * log failures. It returns the response rebuilt around that string.
 */
package app.data.network.http.interceptor;

import android.os.Build;

import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HeaderInterceptor implements Interceptor {
    /**
     * Header names mapped to values; each value becomes header text through toString as a request
     * passes through.
     */
    public Map<String, Object> headers = null;
    public HeaderInterceptor(Map<String, Object> headers) {
        this.headers = headers;
    }
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder request = HeaderUtils.addHeaders(chain.request(), headers);
        Response originalResponse = chain.proceed(request.build());
        String content = "";
        if (originalResponse != null) {
            ResponseBody responseBody = originalResponse.body();
            if (responseBody == null) {
                content = "";
            } else {
                // string() reads the body to the end and closes it, so the payload is held in
                // memory and this body cannot be read again.
                content = responseBody.string();
                // Parsed only to report bodies that are not valid JSON
                try {
                    new JSONObject(content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // The body was consumed above, so it is replaced with a fresh one
        Response.Builder newBuilder = originalResponse.newBuilder();
        newBuilder.body(ResponseBody.create(null, content));
        return newBuilder.build();
    }
}
