package com.ixvibex.digadeshud;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

/**
 * The firmware update server. Its base URL is the system property digadeshud.update.url, by default
 * the update server on this machine. Calls run on the io scheduler, so their results arrive off the
 * main thread.
 */
public interface HUDApi {

	String BASE_URL_PROPERTY = "digadeshud.update.url";
	String DEFAULT_BASE_URL = "http://127.0.0.1:8086/";

	static HUDApi create() {
		return new Retrofit.Builder()
				.baseUrl(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL))
				.addCallAdapterFactory(RxJava3CallAdapterFactory.createWithScheduler(Schedulers.io()))
				.addConverterFactory(GsonConverterFactory.create())
				.build()
				.create(HUDApi.class);
	}

	/**
	 * Asks whether a newer firmware than the HUD's hardware, feature and software revision exists.
	 */
	@GET("firmware/check")
	Single<UpdateResponse> checkUpdate(@Query("serial") int serialNumber, @Query("hw") int hardwareRevision, @Query("feature") int featureRevision, @Query("sw") int softwareRevision);

	@Streaming
	@GET("firmware/download")
	Single<ResponseBody> downloadFirmware(@Query("serial") int serialNumber, @Query("file") String fileName);

	/**
	 * Reports the outcome of an update: result is "ok" or "failed", message may be null.
	 */
	@FormUrlEncoded
	@POST("firmware/feedback")
	Completable reportFeedback(@Field("serial") int serialNumber, @Field("result") String result, @Field("message") String message);

	/**
	 * updateAvailable is "yes" when a newer firmware exists; the other fields then name it.
	 */
	class UpdateResponse {
		public String updateAvailable;
		public int hardwareRevision;
		public int featureRevision;
		public int svnRevision;
		public String fileName;
	}
}
