/*
 * Retrofit endpoints: one reads a fixed JSON path into Result, the other streams any given URL.
 */
package com.blogspot.fentaro.reminder.util;

import com.blogspot.fentaro.reminder.model.Result;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface RestService {

    /**
     * A leading slash resolves against the host root of the base URL.
     */
    @GET("/fentaro/tag/master/a.json")
    Call<com.blogspot.fentaro.reminder.model.Result> getVersion();

    /**
     * Streaming leaves the body unbuffered; callers must read and close it.
     */
    @Streaming
    @GET
    Call<ResponseBody> downloadFileWithDynamicUrlAsync(@Url String fileUrl);
}
