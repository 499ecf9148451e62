/*
 * Fetches a text over HTTPS on a background task and reports the result to a DownloadListener.
 * load starts a DownloadTask, whose doInBackground calls download off the main thread. Its
 * onPostExecute then calls onSuccess with the text, or onFailure when the read threw an
 * IOException. parseDigits is a static helper that extracts a number from such text.
 */
package com.vellator.myvnlfree;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class TextDownloader {
    private String lastUrl;
    private DownloadListener listener;

    public TextDownloader(Context context, DownloadListener listener) {
        try {
            this.listener = listener;
        }catch (ClassCastException e){
            throw new ClassCastException(context.toString() + " must implement OnPostExecute");
        }
    }
    // скачиваем по ссылке текст
    private String download(String address) throws IOException {
        // The address must use https, because the opened connection is cast to HttpsURLConnection.
        URL url = new URL(address);
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.connect();
        // Reads with the platform default charset and appends a newline after each line, so the
        // result ends with one unless the body is empty.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null) {
            sb.append(line + "\n");
        }
        return sb.toString();
        } finally {
            // Also on an error status or a failed read: the reader is closed by the try.
            conn.disconnect();
        }
    }
    /**
     * Joins every digit in order and drops all other characters: "v1.2.3" gives 123 and "-5" gives
     * 5. Text with no digits gives -1, and null gives the fixed negative value below.
     * Integer.parseInt throws NumberFormatException when the digits exceed the int range, for
     * example eleven digits.
     */
    public static final int parseDigits(String text) {

        if(text == null) return -82342312;
        String res="";
        for(int i=0; i < text.length(); i++){
            if(text.charAt(i) >= '0' && text.charAt(i) <= '9' )  res = res + text.charAt(i);
        }
        if(res.equals(""))return -1;
        else return Integer.parseInt(res);
    }

    /**
     * Each call starts a new task; AsyncTask.execute must be called on the main thread.
     */
    public void load(String url){
        lastUrl = url;
        new DownloadTask().execute(url);
    }

    // класс для фоновой загрузки данных по сети
    private class DownloadTask extends AsyncTask<String, Void, String>{
        String result = null;
        String url = null;
        @Override
        protected String doInBackground(String... params) {
            try {
                url = params [0];
                result = download(params[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }
        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // An empty body yields an empty string rather than null, so it counts as a success.
            if(result != null){
                // Success and failure both report this task's own url.
                listener.onSuccess(url, result);
            }else{
                listener.onFailure(url);
            }
        }
    }
    // интерфейс, для передачи в конструктор как аргумент
    public interface DownloadListener {
        void onSuccess(String url, String result);
        void onFailure(String url);
    }

}
