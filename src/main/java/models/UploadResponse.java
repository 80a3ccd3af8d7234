package models;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to a document upload: the stored document's id, and the size and SHA-256 checksum the
 * backend computed over what it received.
 */
public class UploadResponse {

    @SerializedName("status")
    private boolean status;

    @SerializedName("documentId")
    private String documentId;

    @SerializedName("fileName")
    private String fileName;

    @SerializedName("size")
    private long size;

    @SerializedName("checksum")
    private String checksum;
}
