package ir.tapsell.sdk.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;

public class GsonHelper {

    /**
     * Skips static fields only, so transient fields such as GeoInfo's cell lists are serialized.
     */
    private static final Gson customGson = new GsonBuilder()
            .excludeFieldsWithModifiers(Modifier.STATIC)
            .create();

    public static Gson getCustomGson() {
        return customGson;
    }
}
