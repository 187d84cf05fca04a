/*
 * Fetches one URL on a new thread for each execute call and reports the outcome through a
 * ResponseListener: the body as one string on success, otherwise a failure with no details. The
 * Handler is bound to the main Looper when the task is built, so callbacks can touch views
 * whichever thread constructed the task.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

// A GET off the main thread; the answer is handed to the listener on the main thread
public class RequestTask
{
    private final String url;
    private final ResponseListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RequestTask(Context context, String url, ResponseListener listener)
    {
        this.url = url;
        this.listener = listener;
    }

    public void execute()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("GET");
                    // Only a 200 status reads the body; any other status falls through to
                    // onFailure, and so does any exception.
                    if (connection.getResponseCode() == 200)
                    {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                        StringBuilder body = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null)
                        {
                            // readLine strips line breaks, so the lines are joined with none: a
                            // body of <a>, a newline, then <b> arrives as <a><b>.
                            body.append(line);
                        }
                        reader.close();
                        final String response = body.toString();
                        mainHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                listener.onResponse(response);
                            }
                        });
                        // Returning here keeps the failure post below from also running, so
                        // exactly one callback fires per execute.
                        return;
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listener.onFailure();
                    }
                });
            }
        }).start();
    }
}
