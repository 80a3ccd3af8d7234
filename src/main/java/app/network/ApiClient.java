/*
 * Each createPlainService or createDebugService call builds a fresh Retrofit on the shared client,
 * using the base URL read at that moment. That Retrofit has a call adapter that wraps calls in
 * PgxCall together with a converter for error bodies, and a Gson converter that never fills
 * Response-typed fields. The debug variant derives its client from the shared one and adds a
 * header logger.
 */
package app.network;

import android.util.Log;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obmeza.ObmeZaApplication;
import com.obmeza.R;
import com.obmeza.network.models.shared.ApiResponse;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit services whose methods return PgxCall. All services share one OkHttpClient and
 * its cookie jar, so the session cookie set by a sign-in goes out with every later call.
 */
public class ApiClient {

    private static final String TAG = "ApiClient";

    /** Set by the start command and tests to point the app at another backend. */
    private static final String BASE_URL_PROPERTY = "obmeza.api.url";

    // Fields holding the raw Response are filled through ResponseAware, never from JSON.
    private static final Gson gson = new GsonBuilder()
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes field) {
                    // Compared by declared type, so a field declared as Object that holds a
                    // Response is not skipped.
                    return field.getDeclaredClass() == Response.class;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    // No whole class is excluded; only the field rule above applies.
                    return false;
                }
            })
            .create();

    /**
     * One client for the process; its MemoryCookieJar is the single cookie store behind every
     * service.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .cookieJar(new MemoryCookieJar())
            .build();

    public static <T> T createPlainService(Class<T> service) {
        return retrofit(client).create(service);
    }

    /** Like createPlainService, and logs the headers of every request and response. */
    public static <T> T createDebugService(Class<T> service) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> Log.d(TAG, message));
        // HEADERS logs request and response lines with their headers but not the bodies.
        logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        // newBuilder copies the shared client's settings, including its cookie jar, so the debug
        // client sends and stores the same cookies; only the added interceptor differs.
        return retrofit(client.newBuilder().addInterceptor(logging).build()).create(service);
    }

    private static Retrofit retrofit(OkHttpClient httpClient) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl())
                .client(httpClient)
                .addCallAdapterFactory(new PgxCallAdapterFactory())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    // Read on every service creation, so a changed property applies to the next service.
    private static String baseUrl() {
        String url = System.getProperty(BASE_URL_PROPERTY);
        // The system property wins; otherwise the URL comes from the app's string resource via the
        // application context. Retrofit rejects a base URL whose path does not end in "/", so
        // either source must keep that form.
        return url != null ? url : ObmeZaApplication.getAppContext().getString(R.string.api_base_url);
    }

    static final class PgxCallAdapterFactory extends CallAdapter.Factory {
        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            // Returning null tells Retrofit this factory does not handle the type, so methods
            // returning anything else fall through to its other adapters.
            if (getRawType(returnType) != PgxCall.class) {
                return null;
            }
            // For PgxCall<User> the body type is User, which the Gson converter builds from a 2xx
            // body. Methods must declare PgxCall with a type argument: a raw PgxCall is a plain
            // Class, and this cast throws.
            Type bodyType = getParameterUpperBound(0, (ParameterizedType) returnType);
            // Taken from the same Retrofit, so error bodies go through the same Gson as success
            // bodies.
            Converter<ResponseBody, ApiResponse<?>> errorConverter =
                    retrofit.responseBodyConverter(ApiResponse.class, new Annotation[0]);
            return new CallAdapter<Object, PgxCall<Object>>() {
                @Override
                public Type responseType() {
                    return bodyType;
                }

                @Override
                public PgxCall<Object> adapt(Call<Object> call) {
                    return new PgxCall<>(call, errorConverter);
                }
            };
        }
    }

    /** Keeps cookies in memory for the life of the process. */
    static final class MemoryCookieJar implements CookieJar {
        /**
         * Guarded by the synchronized methods, since OkHttp may call the jar from several threads.
         */
        private final List<Cookie> cookies = new ArrayList<>();

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> received) {
            for (Cookie cookie : received) {
                // A received cookie replaces any stored one with the same name, domain and path;
                // the url argument is not used.
                cookies.removeIf(c -> c.name().equals(cookie.name()) && c.domain().equals(cookie.domain())
                        && c.path().equals(cookie.path()));
                cookies.add(cookie);
            }
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            long now = System.currentTimeMillis();
            // Expired cookies are dropped on load, not on save, so one that arrives already
            // expired is stored until the next request. Cookies without an expiry carry OkHttp's
            // far-future expiresAt and stay for the life of the process.
            cookies.removeIf(c -> c.expiresAt() < now);
            List<Cookie> matching = new ArrayList<>();
            for (Cookie cookie : cookies) {
                // matches checks the cookie's domain, path and secure flag against the request
                // URL.
                if (cookie.matches(url)) {
                    matching.add(cookie);
                }
            }
            // A new list, so OkHttp never holds a view into the stored cookies.
            return matching;
        }
    }
}
