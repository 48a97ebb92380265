package cn.lorlemex.netapi.model;

import cn.lorlemex.netapi.IGsonParser;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * List payload of an ApiResponse: {"count":n,"datas":[...]}.
 */
public class ResList<T> {

    private int count;

    private List<T> datas;

    /**
     * A missing or null datas reads as an empty list.
     */
    public List<T> getDatas() {
        if (null == datas) {
            datas = new ArrayList<T>();
        }
        return datas;
    }

    /**
     * Hands the response's ext block to every item that implements IGsonParser.
     */
    public void iteratorAfterGsonParse(JsonObject ext) {
        for (T item : getDatas()) {
            if (item instanceof IGsonParser) {
                ((IGsonParser) item).afterGsonParse(ext);
            }
        }
    }
}
