/*
 * Adds an Accept-Language header with the device's current language to each request that passes
 * through the OkHttp chain, then sends the rebuilt request on and returns its response.
 */
package app.exercise;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AcceptLanguageInterceptor implements Interceptor {

    public Context context;

    public AcceptLanguageInterceptor(Context context) {
        this.context = context;
    }
    @NonNull
    @Override
    public Response intercept(@NonNull Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request.Builder newRequest = originalRequest.newBuilder();

        String languageCode = context.getResources().getConfiguration().locale.getLanguage();
        // Only the language part of the locale is sent, so a "pt_BR" locale yields "pt"; header()
        // replaces any Accept-Language value the request already had.
        newRequest.header("Accept-Language", languageCode);

        return chain.proceed(newRequest.build());
    }
}
