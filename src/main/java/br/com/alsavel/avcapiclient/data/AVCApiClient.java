/*
 * Fetches a version-check result from a remote HTTP service through Retrofit. The constructor
 * builds the service from a base URL held in string resources, with Gson turning the JSON reply
 * into AVCModel. getAvc then runs one call synchronously and returns the parsed body.
 */
package br.com.alsavel.avcapiclient.data;

import android.content.Context;

import br.com.alsavel.avcapiclient.R;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class AVCApiClient {
    private final AVCService service;

    public AVCApiClient(Context context) {
        service = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.AVC_URL_BASE))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(AVCService.class);
    }

    public AVCModel getAvc(Integer platformNumber, Integer applicationNumber, Integer versionNumber,
                           String playerVersion) throws Exception {
        // The final query parameter "version" is always sent as 2, whatever the caller passes.
        Call<AVCModel> call = service.getAvc(platformNumber, applicationNumber, versionNumber, playerVersion, 2);
        // execute() blocks the calling thread until the reply arrives; body() is null for a
        // non-2xx reply, and AVCRepository turns that null into an AVCException.
        Response<AVCModel> execute = call.execute();
        return execute.body();
    }

    interface AVCService {
        /**
         * Because the path starts with "/", Retrofit resolves it against the root of the base
         * URL's host, not against any path inside the base URL.
         */
        @GET("/plataforma/{plataforma}/aplicacao/{aplicacao}/versao/{versao}")
        Call<AVCModel> getAvc(@Path("plataforma") Integer platformNumber,
                                     @Path("aplicacao") Integer applicationNumber,
                                     @Path("versao") Integer versionNumber,
                                     @Query("player") String playerVersion,
                                     @Query("version") int version);
    }
}
