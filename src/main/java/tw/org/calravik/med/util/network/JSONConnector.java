/*
 * Wraps HttpConnector to POST either form-encoded pairs or a JSON body and parses the reply as a
 * JSONObject, using a new HttpConnector for each call. The map overload sends no Content-Type,
 * while the two JSON overloads serialize with toJSONString and declare application/json.
 */
package tw.org.calravik.med.util.network;

import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class JSONConnector {
    public JSONObject doRequest(String action, Map<String, String> params)
            throws Exception {
        JSONObject jobj = null;
        HttpConnector conn = new HttpConnector();
        conn.connect(action);

        String ret = conn.doRequest(params);
        if (ret != null) {
            // A reply whose top level is a JSON array or any other non-object fails this cast with
            // a ClassCastException.
            jobj = (JSONObject) JSONValue.parse(ret);
        }

        return jobj;
    }

    public JSONObject doRequest(String action, JSONObject params)
            throws Exception {
        JSONObject jobj = null;
        HttpConnector conn = new HttpConnector();
        conn.connect(action, "application/json; charset=UTF-8");

        String ret = conn.doRequest(params.toJSONString());
        if (ret != null) {
            jobj = (JSONObject) JSONValue.parse(ret);
        }

        return jobj;
    }

    public JSONObject doRequest(String action, JSONArray params)
            throws Exception {
        JSONObject jobj = null;
        HttpConnector conn = new HttpConnector();
        conn.connect(action, "application/json; charset=UTF-8");

        String ret = conn.doRequest(params.toJSONString());
        if (ret != null) {
            jobj = (JSONObject) JSONValue.parse(ret);
        }

        return jobj;
    }
}
