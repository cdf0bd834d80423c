/*
 * Formats the JSON text handed back to the page: a bare code, a code with a quoted data string, or
 * the words joined from one recognizer result.
 */
package util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON text that each callback to the page carries.
 */
public class ResultHelper {

    /** {"code":code} */
    public static String buildResult(int code) {
        return "{\"code\":" + code + "}";
    }

    /** {"code":code,"data":data} */
    public static String buildResult(int code, String data) {
        // JSONObject.quote adds the surrounding quotes and escapes quotes and backslashes, so any
        // data string still gives valid JSON.
        return "{\"code\":" + code + ",\"data\":" + JSONObject.quote(data) + "}";
    }

    /**
     * The words of one recognizer result: the first candidate w of each entry of ws[].cw[], joined
     * in order. A result that is not JSON throws.
     */
    public static String buildResult(String result) throws JSONException {
        StringBuilder words = new StringBuilder();
        JSONArray ws = new JSONObject(result).optJSONArray("ws");
        // A result without "ws" gives the empty string. An entry whose "cw" is absent or empty
        // adds nothing. For example, {"ws":[{"cw":[{"w":"a"}]},{"cw":[]}]} gives "a".
        for (int i = 0; ws != null && i < ws.length(); i++) {
            JSONArray cw = ws.getJSONObject(i).optJSONArray("cw");
            JSONObject first = cw == null ? null : cw.optJSONObject(0);
            if (first != null) {
                // optString gives "" when the candidate has no "w".
                words.append(first.optString("w"));
            }
        }
        return words.toString();
    }
}
