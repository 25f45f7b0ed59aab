package m9

import com.google.gson.Gson
import com.google.gson.JsonParseException

class j_2 {
    /** Parses the JSON into that class; null when it is no such JSON. */
    fun <T> b(json: String?, cls: Class<T>): T? = try {
        Gson().fromJson(json, cls)
    } catch (e: JsonParseException) {
        null
    }
}
