/*
 * Retrofit interface whose one call fetches the core config for a client id, as an observable.
 */
package com.tds.xdg.core.service;

import com.taptap.reactor.Observable;
import com.tds.xdg.architecture.entity.TDSConfig;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface TDSGlobalCoreService {
    @GET("api/init/v1/config")
    Observable<TDSConfig> fetchTDSCoreConfig(@Query("client_id") String clientId);
}
