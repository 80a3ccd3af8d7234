package app.api;

import app.network.PgxCall;

import com.obmeza.network.models.shared.ApiResponse;
import com.obmeza.network.models.shared.StringDataApiResponse;
import com.obmeza.scenes.authenticate.models.ConfirmPasswordCode;
import com.obmeza.scenes.authenticate.models.DupeCheck;
import com.obmeza.scenes.authenticate.models.DupeCheckWithDOB;
import com.obmeza.scenes.authenticate.models.ForgotPasswordV6;
import com.obmeza.scenes.authenticate.models.LoginApiResponse;
import com.obmeza.scenes.authenticate.models.LoginRequest;
import com.obmeza.scenes.authenticate.models.LoginWithTokenRequest;
import com.obmeza.scenes.authenticate.models.MultipleAccountCheck;
import com.obmeza.scenes.authenticate.models.PersonalInfoApiResponse;
import com.obmeza.scenes.authenticate.models.ResetPasswordRequest;
import com.obmeza.scenes.authenticate.models.V6Login;

import models.UploadResponse;

import okhttp3.MultipartBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Backend calls for sign-in, password recovery and document upload. Calls other than sign-in and
 * recovery need the session cookie that a sign-in sets.
 */
public interface AuthService {

    @GET("api/v1/profile/personal-info")
    PgxCall<ApiResponse<PersonalInfoApiResponse>> getPersonalInfo();

    @POST("api/v5/login")
    PgxCall<ApiResponse<LoginApiResponse>> login(@Body LoginRequest request);

    @POST("api/v6/login")
    PgxCall<V6Login.Response> loginV6(@Body V6Login.Request request);

    @POST("api/v5/login/token")
    PgxCall<StringDataApiResponse> loginWithToken(@Body LoginWithTokenRequest request);

    @POST("api/v6/login/token")
    PgxCall<StringDataApiResponse> loginWithTokenV6(@Body LoginWithTokenRequest request);

    /** Checks the token from a password-reset link; status is true while it can still be used. */
    @GET("api/v1/password/reset-link")
    PgxCall<StringDataApiResponse> requestPasswordReset(@Query("token") String token);

    /** The email of the account a reset-link token belongs to, in data. */
    @GET("api/v1/password/reset-link/email")
    PgxCall<StringDataApiResponse> getEmailForToken(@Query("token") String token);

    @POST("api/v1/password/reset")
    PgxCall<StringDataApiResponse> resetPassword(@Body ResetPasswordRequest request);

    @POST("api/v6/password/confirm")
    PgxCall<ConfirmPasswordCode.Response> confirmPasswordCode(@Body ConfirmPasswordCode.Request request);

    @POST("api/v6/password/forgot")
    PgxCall<ForgotPasswordV6.Response> forgotPasswordV6(@Body ForgotPasswordV6.Request request);

    @POST("api/v1/account/multiple-check")
    PgxCall<MultipleAccountCheck.Response> multipleAccountCheck(@Body MultipleAccountCheck.Request request);

    @POST("api/v1/account/dupe-check")
    PgxCall<DupeCheck.Response> dupeCheck(@Body DupeCheck.Request request);

    @POST("api/v1/account/dupe-check/dob")
    PgxCall<DupeCheckWithDOB.Response> dupeCheckWithDob(@Body DupeCheckWithDOB.Request request);

    /** The checksum is the hex SHA-256 of the file, which the backend checks against what it got. */
    @Multipart
    @POST("api/v1/documents")
    PgxCall<UploadResponse> uploadDocument(@Part MultipartBody.Part file, @Header("X-Checksum") String checksum);
}
