package json;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {

    private JsonUtils() {
    }

    /**
     * Deep copy, made through the JSON text, so changes to the copy at any depth leave the source
     * alone.
     */
    public static JSONObject copy(JSONObject source) throws JSONException {
        return new JSONObject(source.toString());
    }
}
