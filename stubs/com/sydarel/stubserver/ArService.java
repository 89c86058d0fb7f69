/*
 * Stand-in for the AR service (host api.kjg2ar.example) that the AR library's native part asks, part of
 * the stub server: the subject of an account key and bucket with its datasets, and the datasets' files
 * (name.xml, name.dat). Everything comes from data/ar/subjects.json and the files in data/ar/<subjectId>/.
 */
package com.sydarel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

public class ArService implements StubServer.Service {

    public static final String HOST = "api.kjg2ar.example";

    private final JsonArray mSubjects;

    ArService() throws IOException {
        mSubjects = JsonParser.parseString(StubServer.data("ar/subjects.json")).getAsJsonArray();
    }

    /**
     * GET /subject?key=&bucket= answers {subjectId, versionCode, datasets: [{name, version, url}]}, where
     * url + ".xml" / ".dat" are the dataset's files: GET /datasets/<subjectId>/<name>.xml|.dat.
     */
    @Override
    public void handle(String path, Map<String, String> params, HttpExchange exchange) throws IOException {
        if (path.equals("/subject")) {
            JsonObject subject = find("key", params.get("key"), "bucket", params.get("bucket"));
            if (subject == null) {
                StubServer.send(exchange, 404, "{\"error\":\"no subject for this key and bucket\"}");
                return;
            }
            JsonObject reply = subject.deepCopy();
            reply.remove("key");
            reply.remove("bucket");
            for (JsonElement dataset : reply.getAsJsonArray("datasets")) {
                dataset.getAsJsonObject().addProperty("url", "http://" + HOST + "/datasets/"
                        + subject.get("subjectId").getAsString() + "/" + dataset.getAsJsonObject().get("name").getAsString());
            }
            StubServer.send(exchange, 200, reply.toString());
            return;
        }
        String[] parts = path.split("/");
        int dot = parts.length == 4 ? parts[3].lastIndexOf('.') : -1;
        JsonObject subject = parts.length == 4 && parts[1].equals("datasets") ? find("subjectId", parts[2], null, null) : null;
        if (subject == null || dot < 0 || !hasDataset(subject, parts[3].substring(0, dot))
                || !(parts[3].endsWith(".xml") || parts[3].endsWith(".dat"))) {
            StubServer.send(exchange, 404, "{\"error\":\"no such file\"}");
            return;
        }
        StubServer.send(exchange, 200, "application/octet-stream", StubServer.dataBytes("ar/" + parts[2] + "/" + parts[3]));
    }

    /** The subject whose fields match the values (the second pair is skipped when its name is null). */
    private JsonObject find(String name1, String value1, String name2, String value2) {
        for (JsonElement element : mSubjects) {
            JsonObject subject = element.getAsJsonObject();
            if (subject.get(name1).getAsString().equals(value1) && (name2 == null || subject.get(name2).getAsString().equals(value2))) {
                return subject;
            }
        }
        return null;
    }

    private static boolean hasDataset(JsonObject subject, String name) {
        for (JsonElement dataset : subject.getAsJsonArray("datasets")) {
            if (dataset.getAsJsonObject().get("name").getAsString().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
