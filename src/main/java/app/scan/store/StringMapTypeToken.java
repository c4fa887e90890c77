package app.scan.store;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Gson type token that keeps the generic type Map<String, ? extends String>
 * available at runtime for deserialization.
 */
public final class StringMapTypeToken extends TypeToken<Map<String, ? extends String>> {

}
