/*
 * Performs one HTTP request per call on a new thread. The parsed JSON answer, or the error, is
 * posted back through the handler via the main looper. sendAsynchronousRequest copies accessToken
 * before the thread starts, and sendRequest does the blocking work. sendRequest writes the
 * parameters as a UTF-8 JSON body when present and reads the body of success and error answers
 * alike. Any I/O failure becomes ConnectException.
 */
package dk.dortenix.autoapps.DataManager.RequestData;

import android.os.Handler;
import android.os.Looper;

import dk.dortenix.autoapps.UtilityGroup.JSONDictionary;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends requests on a background thread and hands the answer back on the main thread.
 */
public class RequestManager{

    /**
     * When null, no Authorization header is sent. Otherwise it goes out as a Bearer token.
     */
    public String accessToken;

    public interface RequestHandler{
        void handleResponse(JSONDictionary response);
        void handleError(Exception error);
    }

    public void sendAsynchronousRequest(final RequestInfo info, final RequestHandler handler){
        // Read once here, so the thread uses the token as it was at the call even if the field
        // changes later.
        final String token = accessToken;
        // Bound to the main looper, so both callbacks run on the main thread whichever thread
        // calls this method.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable(){
            @Override
            public void run(){
                try{
                    final JSONDictionary response = sendRequest(info, token);
                    mainHandler.post(new Runnable(){
                        @Override
                        public void run(){
                            handler.handleResponse(response);
                        }
                    });
                }
                catch(final Exception error){
                    mainHandler.post(new Runnable(){
                        @Override
                        public void run(){
                            handler.handleError(error);
                        }
                    });
                }
            }
        }).start();
    }

    private JSONDictionary sendRequest(RequestInfo info, String token) throws Exception{
        int status;
        String text;
        try{
            HttpURLConnection connection = (HttpURLConnection) new URL(info.urlString).openConnection();
            connection.setRequestMethod(info.getMethodValue());
            if(token != null){
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            // Only requests with parameters open an output stream. A GET with null parameters
            // sends no body and no Content-Type.
            if(info.parameters != null){
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream output = connection.getOutputStream();
                output.write(info.parameters.toString().getBytes("UTF-8"));
                output.close();
            }
            status = connection.getResponseCode();
            // Codes of 400 and above are read from the error stream, because getInputStream throws
            // for them. The error stream can be null, hence the check below.
            InputStream input = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            if(input != null){
                // Reads up to 4096 bytes at a time until read returns -1, so a 10000-byte body
                // needs at least three reads.
                byte[] chunk = new byte[4096];
                for(int length = input.read(chunk); length != -1; length = input.read(chunk)){
                    buffer.write(chunk, 0, length);
                }
                input.close();
            }
            connection.disconnect();
            text = buffer.toString("UTF-8");
        }
        catch(IOException error){
            // Every I/O failure, from connecting to reading, is reported as ConnectException
            // without the original cause.
            throw new ConnectException();
        }

        // Parsing sits outside the try, so malformed text surfaces as its own exception rather
        // than as ConnectException. The status code plays no part beyond choosing the stream.
        return new JSONDictionary(text);
    }
}
