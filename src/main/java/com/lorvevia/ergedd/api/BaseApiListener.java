package com.lorvevia.ergedd.api;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Unwraps the {@link ApiResponse} envelope: a code of 0 hands its data to onApiSuccess; any other
 * code, an HTTP error or a network failure goes to onApiFailure.
 */
public abstract class BaseApiListener<T> implements Callback<ApiResponse<T>> {

    public abstract void onApiSuccess(T data);

    public abstract void onApiFailure(ApiErrorMessage error);

    @Override
    public void onResponse(Call<ApiResponse<T>> call, Response<ApiResponse<T>> response) {
        ApiResponse<T> body = response.body();
        if (body == null) {
            onApiFailure(new ApiErrorMessage(response.code(), "网络请求失败（" + response.code() + "）"));
        } else if (body.isSuccess()) {
            onApiSuccess(body.getData());
        } else {
            onApiFailure(new ApiErrorMessage(body.getCode(), body.getMsg()));
        }
    }

    @Override
    public void onFailure(Call<ApiResponse<T>> call, Throwable t) {
        onApiFailure(new ApiErrorMessage(-1, "网络连接失败，请稍后重试"));
    }
}
