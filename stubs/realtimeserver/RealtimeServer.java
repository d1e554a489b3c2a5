// Stands in for the realtime database server at the far end of one websocket; it answers a little later, as over a network.
package realtimeserver;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;

public class RealtimeServer implements websocket.WebSocket {
    /** Writes this client has asked to be made when it disconnects, by path. */
    public final HashMap<String, Object> onDisconnect = new HashMap<>();
    public realtime.SocketClient client;
    public boolean open;

    public websocket.WebSocket accept(realtime.SocketClient client) {
        this.client = client;
        open = true;
        return this;
    }

    @Override
    public void send(String text) {
        if (text.equals("0")) return; // keep-alive
        try {
            JSONObject m = new JSONObject(text);
            String p = m.getJSONObject("b").getString("p"), status = "ok";
            // "oc" cancels the on-disconnect writes at the path and below it.
            if (m.getString("a").equals("oc")) onDisconnect.keySet().removeIf(k -> (k + "/").startsWith(p + "/"));
            else status = "invalid_action";
            // Any action other than "oc" gets "invalid_action" here, whereas the real server also
            // carries out writes, listens and on-disconnect writes.
            String answer = new JSONObject().put("r", m.get("r")).put("b", new JSONObject().put("s", status)).toString();
            new Handler(Looper.getMainLooper()).post(() -> {
                if (open) client.onText(answer);
            });
        } catch (Exception e) {
            close();
        }
    }

    @Override
    public void close() {
        open = false;
    }
}
