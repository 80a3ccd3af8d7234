/*
 * Gives every implementer one shared Gson instance that pretty-prints its output.
 */
package app.ui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public interface JsonHolder {
    Gson GSON = new GsonBuilder().setPrettyPrinting().create();
}
