package com.brironix.ergedd.api;

import android.os.Handler;
import android.os.Looper;

import com.lorvevia.ergedd.common.AppConfig;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit services. Every Domain-Name shares the one base URL of AppConfig; the
 * signed-in user's token goes with each call; callbacks arrive on the main looper. Scalars come
 * before Gson so String bodies (play logs, fetched files) pass as they are.
 */
public final class ApiFactory {
    private static Retrofit retrofit;
    private static volatile String token;

    private ApiFactory() {
    }

    /** The session token of the signed-in user, or null once signed out. */
    public static void setToken(String value) {
        token = value;
    }

    public static String getToken() {
        return token;
    }

    public static synchronized <T> T create(Class<T> service) {
        if (retrofit == null || !retrofit.baseUrl().toString().equals(AppConfig.baseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        Request request = chain.request();
                        if (token != null) {
                            request = request.newBuilder().header("Authorization", "Bearer " + token).build();
                        }
                        return chain.proceed(request);
                    })
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(AppConfig.baseUrl)
                    .client(client)
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit.create(service);
    }
}
