package com.route.event;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the third-party Pomelo-style chat client com.route.event.RouteClient (not served by
 * any registry). Own code, written from its one caller, LivePomelo; it speaks a plain framing, one
 * JSON object per line over TCP (UTF-8):
 * request {"id":n,"route":"...","body":{...}}, response {"id":n,"body":{...}},
 * push {"route":"onChat","body":{...}}. A reader thread hands each response's body to the
 * request's listener and each push to the listeners registered for its route; when the connection
 * fails or the server closes it, the "disconnect" listeners get an empty object (not after close()).
 */
public class RouteClient {

    private final String host;
    private final int port;
    private volatile Socket socket;
    private volatile boolean closed;
    private volatile Thread writer;
    private final BlockingQueue<String> outbox = new LinkedBlockingQueue<String>();
    private int nextId = 1;
    private final Map<Integer, RouteListener> pending = new ConcurrentHashMap<Integer, RouteListener>();
    private final Map<String, List<RouteEventListener>> listeners = new ConcurrentHashMap<String, List<RouteEventListener>>();

    public RouteClient(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Opens the connection on a background thread, so it may be called from the main thread;
     * requests made before the socket is open wait in order in the outbox. A failed connect is
     * reported like a lost connection, through the "disconnect" listeners.
     */
    public void connect() {
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    socket = new Socket(host, port);
                    if (closed) {
                        socket.close();
                    }
                    final Writer out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
                    writer = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                while (!closed) {
                                    out.write(outbox.take() + "\n");
                                    out.flush();
                                }
                            } catch (Exception e) {
                                // closed
                            }
                        }
                    }, "RouteClient-writer");
                    writer.setDaemon(true);
                    writer.start();
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                    String line;
                    while ((line = in.readLine()) != null) {
                        if (line.trim().length() > 0) {
                            dispatch(new JSONObject(line));
                        }
                    }
                } catch (IOException e) {
                    // connection failed, lost or closed
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (writer != null) {
                    writer.interrupt();
                }
                if (!closed) {
                    fire("disconnect", new JSONObject());
                }
            }
        }, "RouteClient-" + host + ":" + port);
        reader.setDaemon(true);
        reader.start();
    }

    public void on(String event, RouteEventListener listener) {
        List<RouteEventListener> list = listeners.get(event);
        if (list == null) {
            list = new CopyOnWriteArrayList<RouteEventListener>();
            listeners.put(event, list);
        }
        list.add(listener);
    }

    public synchronized void request(String route, JSONObject body, RouteListener listener) {
        if (closed) {
            return;
        }
        int id = nextId++;
        JSONObject line = new JSONObject();
        try {
            line.put("id", id);
            line.put("route", route);
            line.put("body", body == null ? new JSONObject() : body);
            if (listener != null) {
                pending.put(id, listener);
            }
            outbox.add(line.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void close() {
        closed = true;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void dispatch(JSONObject line) {
        if (line.has("id")) {
            RouteListener listener = pending.remove(line.optInt("id"));
            if (listener != null) {
                JSONObject body = line.optJSONObject("body");
                listener.onResponse(body == null ? new JSONObject() : body);
            }
        } else if (line.has("route")) {
            fire(line.optString("route"), line);
        }
    }

    private void fire(String event, JSONObject message) {
        List<RouteEventListener> list = listeners.get(event);
        if (list != null) {
            for (RouteEventListener l : list) {
                l.onEvent(new RouteEvent(message));
            }
        }
    }
}
