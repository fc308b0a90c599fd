package com.solrevia.outthedoor.weather;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs off the main thread and posts exactly one outcome to the fetcher's handler: success, an
 * HTTP error, or an IOException or a body that is not the expected JSON.
 */
class FetchTask implements Runnable{
    final JsonFetcher fetcher;
    final String url;
    final Class type;
    final JsonFetcher.JsonCallback callback;

    FetchTask(JsonFetcher fetcher, String url, Class type, JsonFetcher.JsonCallback callback) {
        this.fetcher = fetcher;
        this.url = url;
        this.type = type;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            URL apiUrl = new URL(url);

            HttpURLConnection connection = (HttpURLConnection) apiUrl.openConnection();
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestMethod("GET");

            // The code is stored on the fetcher so ErrorRunnable can report it.
            fetcher.responseCode = connection.getResponseCode();

            if (fetcher.responseCode == HttpURLConnection.HTTP_OK) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int length;
                // The whole body is buffered in memory, 1024 bytes at a time; the stream is closed
                // even when a read fails.
                try (InputStream in = connection.getInputStream()) {
                    while ((length = in.read(buffer)) != -1) {
                        byteArrayOutputStream.write(buffer, 0, length);
                    }
                }
                String responseJson = byteArrayOutputStream.toString("UTF-8");

                // A top-level JSON array is wrapped into an object under "dataList"
                if (responseJson.startsWith("[")) {
                    // For example, [1,2] becomes {"dataList":[1,2]}, so the target type needs a
                    // dataList field.
                    responseJson = "{\"dataList\":" + responseJson + "}";
                }

                final Object o = new Gson().fromJson(responseJson, type);

                fetcher.handler.post(new SuccessRunnable(this, o));

            } else {
                fetcher.handler.post(new ErrorRunnable(this));
            }
        } catch (IOException | JsonParseException e) {
            fetcher.handler.post(new FailureRunnable(this));
            e.printStackTrace();
        }
    }
}
