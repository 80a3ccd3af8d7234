/*
 * Gson shape for a reply carrying ucid, clientId and a nested first and last name. Only those
 * values have getters; status and exception are parsed but not exposed.
 */
package com.obmeza.scenes.authenticate.models;

import com.google.gson.annotations.SerializedName;

public class PersonalInfoApiResponse {

    @SerializedName("status")
    private boolean status;

    @SerializedName("exception")
    private com.obmeza.network.models.shared.Exception exception;

    @SerializedName("ucid")
    private String ucid;

    @SerializedName("clientId")
    private String clientId;

    @SerializedName("personalInfo")
    private PersonalInfo personalInfo;

    public String getClientId() {
        return clientId;
    }

    public PersonalInfo getPersonalInfo() {
        return personalInfo;
    }

    public String getUcid() {
        return ucid;
    }

    /**
     * getPersonalInfo returns null when the personalInfo key is absent, so check it before reading
     * the names.
     */
    public static class PersonalInfo {

        @SerializedName("firstName")
        private String firstName;
        @SerializedName("lastName")
        private String lastName;

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

    }
}
