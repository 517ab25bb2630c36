/*
 * Stand-in for the mobile-money payment gateway (the billing service the app asks, over HTTP, to
 * collect an amount from a phone number on an operator, and then about the transaction's status).
 * It keeps the transactions it is asked for in memory and never takes money: a transaction answers
 * PENDING, and FAILED once its status has been asked more than PENDING_ANSWERS times. Only
 * markPaid(id), a test's own call, makes a pending transaction SUCCESSFUL. Transaction ids sort in the
 * order they are issued, across restarts too: the time of issue, then a counter.
 *
 *   POST /collect            {"amount", "currency", "operator", "phone"}  -> 201 the transaction
 *   GET  /transactions/<id>  -> 200 the transaction with its status, 404 when unknown
 *
 * Start it on this machine (the app's R.string.payment_gateway_url is http://127.0.0.1:8089/):
 *   java -cp target/classes:$HOME/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar com.talnotec.gateway.GatewayStub 8089
 */
package com.talnotec.gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GatewayStub {
    public static final int PENDING_ANSWERS = 3;

    private final HttpServer server;
    private final Map<String, JSONObject> transactions = new LinkedHashMap<>();
    private final Map<String, Integer> statusQueries = new HashMap<>();
    private static int issued;

    public GatewayStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/collect", this::collect);
        server.createContext("/transactions/", this::status);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The transactions asked for so far, oldest first. */
    public synchronized List<JSONObject> transactions() {
        return new ArrayList<>(transactions.values());
    }

    /** A test's own call: the customer confirmed this pending transaction on the phone. */
    public synchronized void markPaid(String id) throws JSONException {
        JSONObject transaction = transactions.get(id);
        if (transaction == null || !"PENDING".equals(transaction.getString("status"))) {
            throw new IllegalStateException("no pending transaction " + id);
        }
        transaction.put("status", "SUCCESSFUL");
    }

    private void collect(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                answer(exchange, 405, new JSONObject().put("error", "POST only"));
                return;
            }
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject transaction = new JSONObject();
            for (String field : new String[]{"amount", "currency", "operator", "phone"}) {
                if (request.optString(field).isEmpty()) {
                    answer(exchange, 400, new JSONObject().put("error", field + " missing"));
                    return;
                }
                transaction.put(field, request.getString(field));
            }
            if (!(Double.parseDouble(request.getString("amount")) > 0)) {
                answer(exchange, 400, new JSONObject().put("error", "amount must be positive"));
                return;
            }
            String id = nextId();
            transaction.put("transaction_id", id).put("status", "PENDING");
            synchronized (this) {
                transactions.put(id, transaction);
                statusQueries.put(id, 0);
                answer(exchange, 201, transaction);
            }
        } catch (JSONException | NumberFormatException e) {
            answer(exchange, 400, new JSONObject(Map.of("error", "bad request: " + e.getMessage())));
        }
    }

    private static synchronized String nextId() {
        return String.format(Locale.ROOT, "%013d-%06d", System.currentTimeMillis(), ++issued);
    }

    private void status(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/transactions/".length());
        synchronized (this) {
            JSONObject transaction = transactions.get(id);
            if (transaction == null) {
                answer(exchange, 404, new JSONObject(Map.of("error", "unknown transaction")));
                return;
            }
            int asked = statusQueries.merge(id, 1, Integer::sum);
            try {
                if (asked > PENDING_ANSWERS && "PENDING".equals(transaction.getString("status"))) {
                    transaction.put("status", "FAILED");
                }
            } catch (JSONException e) {
                throw new IOException(e);
            }
            answer(exchange, 200, transaction);
        }
    }

    private static void answer(HttpExchange exchange, int code, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        new GatewayStub(port);
        System.out.println("Payment gateway stand-in on http://127.0.0.1:" + port + "/");
    }
}
