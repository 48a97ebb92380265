/*
 * Part of the watch-service stand-in (see WatchService): the phone credit and data queries
 * (Watch.queryCostFlow, HistoryData.getFlowCostListWithCount). A query has the watch ask its
 * operator by SMS; the operator's answer comes a moment later, is kept as a record and announced
 * by the Device.CostFlow push (through the Umeng push stand-in, PushAgent.deliver). A run words
 * the operator's answers with operatorReplies.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CostFlows {

    /** How long the operator takes to answer a query SMS. */
    private static final long ANSWER_DELAY_MS = 2000;

    private final Devices mDevices;
    /** imei to its records, newest first. */
    private final Map<String, List<JsonObject>> mRecords = new HashMap<String, List<JsonObject>>();
    /** imei + "/" + type ("cost" or "flow") to the operator's answer. */
    private final Map<String, String> mReplies = new HashMap<String, String>();
    private final ScheduledExecutorService mOperator = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "operator");
        thread.setDaemon(true);
        return thread;
    });
    private long mNextId = 1000000001L;

    CostFlows(WatchService service) {
        mDevices = service.devices;
        service.command("Watch.queryCostFlow", r -> {
            Devices.Watch watch = mDevices.authorized(r);
            String type = r.required("type");
            if (!"cost".equals(type) && !"flow".equals(type)) {
                throw new WatchService.Refusal("err.param.type", "查询类型错误");
            }
            mOperator.schedule(() -> answer(watch.imei, type), ANSWER_DELAY_MS, TimeUnit.MILLISECONDS);
            return null;
        });
        service.command("HistoryData.getFlowCostListWithCount", r -> {
            return list(mDevices.authorized(r).imei);
        });
    }

    private synchronized JsonObject list(String imei) {
        JsonArray datas = new JsonArray();
        for (JsonObject record : records(imei)) {
            datas.add(record);
        }
        return Devices.list(datas);
    }

    /** What the watch's operator answers to a query of this type ("cost" or "flow"). */
    public synchronized void operatorReplies(String imei, String type, String text) {
        mReplies.put(imei + "/" + type, text);
    }

    /** The operator's SMS reaches the watch: a record is kept, and the app is told by push. */
    private void answer(String imei, String type) {
        String text;
        synchronized (this) {
            text = mReplies.get(imei + "/" + type);
            if (null == text) {
                return;
            }
            JsonObject record = new JsonObject();
            record.addProperty("id", String.valueOf(mNextId++));
            record.addProperty("deviceId", imei);
            record.addProperty("sampleTime", System.currentTimeMillis() / 1000);
            record.addProperty("cost", "cost".equals(type) ? text : "");
            record.addProperty("flow", "flow".equals(type) ? text : "");
            records(imei).add(0, record);
        }
        WatchService.log("operator answers " + imei + " " + type + ", push Device.CostFlow");
        UMessage message = new UMessage();
        message.text = text;
        message.extra.put("msgType", "Device.CostFlow");
        message.extra.put("deviceId", imei);
        PushAgent.deliver(message);
    }

    private List<JsonObject> records(String imei) {
        List<JsonObject> records = mRecords.get(imei);
        if (null == records) {
            records = new ArrayList<JsonObject>();
            mRecords.put(imei, records);
        }
        return records;
    }
}
