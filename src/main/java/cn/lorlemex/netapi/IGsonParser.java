/*
 * Hook that lets a payload finish itself from the reply's ext object after Gson has filled it,
 * called by ApiResultParser.
 */
package cn.lorlemex.netapi;

import com.google.gson.JsonObject;

public interface IGsonParser {

    void afterGsonParse(JsonObject ext);
}
