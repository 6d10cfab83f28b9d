/*
 * Retrofit endpoints for pricing and order creation; each returns a Call that has not been
 * executed.
 */
package com.bravetro.android.payments;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PaymentsApi {
    @GET("/api/pricing")
    Call<PricingResponse> getPrices(@Query("platform") String platform);

    /**
     * Array queries repeat the key once per element, such as pid=a&pid=b; a null array omits the
     * key.
     */
    @GET("/api/pricing")
    Call<PricingResponse> getPrices(@Query("platform") String platform, @Query("pid") String[] productIds, @Query("coupon") String[] coupons);

    @POST("/api/createorder")
    Call<CreateOrderResponse> createOrder(@Body Payload payload);
}
