/*
 * Stand-in for TapTap's Skynet service registry: each registered name is a Retrofit 2 instance
 * (Gson bodies) whose service methods return reactor Observables.
 */
package com.taptap.skynet;

import com.taptap.reactor.Observable;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class Skynet {
    private static final Map<String, Retrofit> SERVICES = new ConcurrentHashMap<>();

    private Skynet() {
    }

    public static void register(String name, String baseUrl) {
        SERVICES.put(name, new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(new ObservableCallAdapterFactory())
                .build());
    }

    public static <T> T getService(String name, Class<T> service) {
        return SERVICES.get(name).create(service);
    }

    /** Runs the call when subscribed; emits the body, or HttpException on a non-2xx answer. */
    private static final class ObservableCallAdapterFactory extends CallAdapter.Factory {
        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            if (getRawType(returnType) != Observable.class) {
                return null;
            }
            Type bodyType = getParameterUpperBound(0, (ParameterizedType) returnType);
            return new CallAdapter<Object, Observable<Object>>() {
                @Override
                public Type responseType() {
                    return bodyType;
                }

                @Override
                public Observable<Object> adapt(Call<Object> call) {
                    return Observable.create(subscriber -> {
                        Response<Object> response;
                        try {
                            response = call.clone().execute();
                        } catch (Exception e) {
                            subscriber.onError(e);
                            return;
                        }
                        if (response.isSuccessful()) {
                            subscriber.onNext(response.body());
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new HttpException(response));
                        }
                    });
                }
            };
        }
    }
}
