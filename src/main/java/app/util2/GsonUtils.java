/*
 * Serializes an object to JSON with Gson as the given class; it returns an empty string for null
 * input or when serialization throws.
 */
package app.util2;

import com.google.gson.Gson;

public class GsonUtils {

    public static <T> String toJson(T object, Class<T> cls) {
        String data = "";
        if (object != null) {
            try {
                Gson gson = new Gson();
                data = gson.toJson(object, cls);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

}
