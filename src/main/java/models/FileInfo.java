/*
 * Plain holder filled through setters for uri, name, size and MIME type. Only the name has a
 * getter, so the other three cannot be read back through this class.
 */
package models;

import android.net.Uri;

/**
 * What the content resolver reports about a picked file.
 */
public class FileInfo {

    private Uri uri;
    private String name;
    private long size;
    private String mimeType;

    public String getName() {
        return name;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
