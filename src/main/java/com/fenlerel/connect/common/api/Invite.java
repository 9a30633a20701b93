/*
 * Declares invitation-code commands under the "/api" resource at path "invite": getting a code for
 * a campaign, activating a code, and reading a campaign's activation counts. Each command takes
 * one request bean and returns a response bean that may be null. Unlike FilesSync, no command here
 * carries @Authorisation. Five of the six beans also have a constructor taking a String it
 * ignores, which fills the fields with random UUIDs, random campaign numbers, fixed counts or an
 * expiry 100 days ahead.
 */
package com.fenlerel.connect.common.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.connect.common.io.Command;
import com.fenlerel.connect.common.io.Description;
import com.fenlerel.connect.common.io.Example;
import com.fenlerel.connect.common.io.Param;
import com.fenlerel.connect.common.io.Path;
import com.fenlerel.connect.common.io.Server;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

@Path("invite")
@Server(value = Server.Type.connect, resource = "/api")
public interface Invite {

    /**
     * The request carries the campaign number, and the response returns a code with its expiry
     * date.
     */
    @Command("generate-invitation-code")
    @Description("Generate or obtain exising invitation reference code for this campaign")
    @Nullable
    GenerateCodeResponse generateInvitationCode(@Param("request")
                                                @Description("")
                                                @NonNull
                                                GenerateCodeRequest request);

    @Command("activate-invitation-code")
    @Description("Activate code")
    @Example("Possible values are "
            + "ok, "
            + "codeExpired, "
            + "codeInvalid, "
            + "maxReached, "
            + "installationNotUnique. Client app should ignore the response")
    @Nullable
    CodeActivationResponse activateInvitationCode(@Param("request")
                                                  @Description("")
                                                  @Example("abc-123")
                                                  @NonNull
                                                  CodeActivationRequest request);

    /**
     * The response reports the code, the current and maximum activation counts, and the expiry
     * date.
     */
    @Command("get-number-of-activations")
    @Description("Get number of activations for this campaign")
    @Nullable
    GetNumberOfActivationsResponse getNumberOfActivations(@Param("request")
                                                          @Description("")
                                                          @NonNull
                                                          GetNumberOfActivationsRequest request);


    class GenerateCodeRequest {
        /**
         * A boxed Long, so it is null after the no-arg constructor, unlike the primitive campaign
         * in GetNumberOfActivationsRequest, which defaults to 0.
         */
        private Long campaign;

        public GenerateCodeRequest() {
        }

        /**
         * Ignores def and picks a random non-negative campaign number. For example, Math.random()
         * returning 0.25 gives 0.25 × 2^63 = 2305843009213693952. A product that rounds up to 2^63
         * is cast down to Long.MAX_VALUE.
         */
        @SuppressWarnings("this-escape")
        public GenerateCodeRequest(String def) {
            campaign = (long) (Math.random() * Long.MAX_VALUE);
        }

        public GenerateCodeRequest(Long campaign) {
            this.campaign = campaign;
        }

        public Long getCampaign() {
            return campaign;
        }

        public void setCampaign(Long campaign) {
            this.campaign = campaign;
        }

        @Override
        public String toString() {
            return "GenerateCodeRequest{" +
                    "campaign=" + campaign +
                    '}';
        }
    }

    class GenerateCodeResponse {
        private String code;
        private Date expires;

        public GenerateCodeResponse() {
        }

        /**
         * Ignores def, uses a random UUID as the code, and sets the expiry 100 days ahead.
         * TimeUnit.DAYS.toMillis(100) adds 8,640,000,000 ms to the current time.
         */
        @SuppressWarnings("this-escape")
        public GenerateCodeResponse(String def) {
            code = UUID.randomUUID().toString();
            long now = System.currentTimeMillis();
            now += TimeUnit.DAYS.toMillis(100);
            expires = new Date(now);
        }

        public GenerateCodeResponse(String code, Date expires) {
            this.code = code;
            this.expires = expires;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public Date getExpires() {
            return expires;
        }

        public void setExpires(Date expires) {
            this.expires = expires;
        }

        @Override
        public String toString() {
            return "GenerateCodeResponse{" +
                    "code='" + code + '\'' +
                    ", expires=" + expires +
                    '}';
        }
    }

    /**
     * The constant names double as wire values, so renaming one also requires updating the
     * activateInvitationCode example text.
     */
    enum CodeActivationResponseType {
        ok,
        codeExpired,
        codeInvalid,
        maxReached,
        installationNotUnique
    }

    class CodeActivationRequest {
        private String code;

        public CodeActivationRequest() {
        }

        public CodeActivationRequest(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return "CodeActivationRequest{" +
                    "code='" + code + '\'' +
                    '}';
        }
    }

    class CodeActivationResponse {
        private CodeActivationResponseType type;

        public CodeActivationResponse() {
        }

        /**
         * Ignores def and always yields type ok.
         */
        public CodeActivationResponse(String def) {
            this.type = CodeActivationResponseType.ok;
        }

        public CodeActivationResponse(CodeActivationResponseType type) {
            this.type = type;
        }

        public CodeActivationResponseType getType() {
            return type;
        }

        public void setType(CodeActivationResponseType type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return "CodeActivationResponse{" +
                    "type=" + type +
                    '}';
        }
    }


    class GetNumberOfActivationsRequest {
        /**
         * A primitive long, so it cannot be null and defaults to 0 after the no-arg constructor.
         */
        private long campaign;

        public GetNumberOfActivationsRequest() {
        }

        @SuppressWarnings("this-escape")
        public GetNumberOfActivationsRequest(String def) {
            // Uses the same random pick as GenerateCodeRequest: a value from 0 up to
            // Long.MAX_VALUE.
            campaign = (long) (Math.random() * Long.MAX_VALUE);
        }

        public GetNumberOfActivationsRequest(long campaign) {
            this.campaign = campaign;
        }

        public long getCampaign() {
            return campaign;
        }

        public void setCampaign(long campaign) {
            this.campaign = campaign;
        }

        @Override
        public String toString() {
            return "GetNumberOfActivationsRequest{" +
                    "campaign=" + campaign +
                    '}';
        }

    }

    class GetNumberOfActivationsResponse {
        private String code;
        /**
         * Both counts are primitive ints and default to 0 after the no-arg constructor.
         */
        private int numActivations;
        private int maxActivations;
        private Date expires;

        public GetNumberOfActivationsResponse() {
        }

        /**
         * Ignores def and fills in a random UUID code, 5 activations out of a maximum of 10, and
         * an expiry 100 days (8,640,000,000 ms) after the current time.
         */
        @SuppressWarnings("this-escape")
        public GetNumberOfActivationsResponse(String def) {
            this.code = UUID.randomUUID().toString();
            this.numActivations = 5;
            this.maxActivations = 10;
            long now = System.currentTimeMillis();
            now += TimeUnit.DAYS.toMillis(100);
            this.expires = new Date(now);
        }

        public GetNumberOfActivationsResponse(String code, int numActivations, int maxActivations, Date expires) {
            this.code = code;
            this.numActivations = numActivations;
            this.maxActivations = maxActivations;
            this.expires = expires;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public int getNumActivations() {
            return numActivations;
        }

        public void setNumActivations(int numActivations) {
            this.numActivations = numActivations;
        }

        public int getMaxActivations() {
            return maxActivations;
        }

        public void setMaxActivations(int maxActivations) {
            this.maxActivations = maxActivations;
        }

        public Date getExpires() {
            return expires;
        }

        public void setExpires(Date expires) {
            this.expires = expires;
        }

        @Override
        public String toString() {
            return "GetNumberOfActivationsResponse{" +
                    "code='" + code + '\'' +
                    ", numActivations=" + numActivations +
                    ", maxActivations=" + maxActivations +
                    ", expires=" + expires +
                    '}';
        }
    }
}
