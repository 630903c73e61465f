/*
 * Retrofit declaration of four ABHA calls, from which Retrofit builds the implementation. Each
 * method returns a Call to execute or enqueue. The three POST answers are typed Object, so the
 * configured converter decides their runtime form. downloadHealthId sends its token in the X-Token
 * header rather than in a body.
 */
package org.pelrevik.eanmapp.ndhm;

import java.util.Map;

import org.pelrevik.eanmapp.ndhm.pojo.create.RequestHealthIdWithAadhaar;
import org.pelrevik.eanmapp.ndhm.pojo.link.LinkRCHIDRequestPojo;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/** ABHA calls of the state server, relative to ApiEndPoint.BASE_URL. */
public interface NDHMApiInterface {

    @POST("ndhm/generateOtp")
    Call<Object> generateOtp(@Body Map<String, String> body);

    @POST("ndhm/createHealthId")
    Call<Object> createHealthId(@Body RequestHealthIdWithAadhaar body);

    /** The ABHA card as Base64 PNG text. */
    @GET("ndhm/downloadHealthId")
    Call<String> downloadHealthId(@Header("X-Token") String token);

    @POST("ndhm/linkHealthId")
    Call<Object> linkHealthId(@Body LinkRCHIDRequestPojo body);
}
