/*
 * Fetches the news page as HTML and scrapes it into NewsItems by plain string splitting, on an
 * AsyncTask run in the shared thread pool. The static getData starts a new task on every call. The
 * Callback then receives the success flag and the list on the UI thread, and the list is null
 * whenever parsing did not finish.
 */
package com.dradetor.mobile.library.SubFunction;

import android.os.AsyncTask;

import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.data.NewsItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class GetNews {
    public interface Callback {
        void getNewsDidFinish(boolean isSuccessful, ArrayList<NewsItem> newsItemList);
    }

    public static void getData(Callback callback) {
        GetData getData = new GetData(callback);
        // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
        // waiting in the serial queue.
        getData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class GetData extends AsyncTask<Void, Void, Void> {
        private Callback callback;
        private boolean isSuccessful = false;
        private ArrayList<NewsItem> newsItemList;

        private GetData(Callback callback) {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                TaskParams taskParams = new TaskParams();
                taskParams.setUrlString(ApplicationShare.getCommonList().getNewsUrl());
                TaskReturn taskReturn = NetworkHelper.get(taskParams);
                if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String responseMessage = taskReturn.getResponseMessage();

                    // Each item begins after the text03 class marker; element 0 is the page text
                    // before the first marker, which the loop skips by starting at 1.
                    String[] list = responseMessage.split("class=\"text03\">");

                    ArrayList<NewsItem> newsItemList = new ArrayList<>();

                    for (int i = 1; i < list.length; i++) {
                        NewsItem newsItem = new NewsItem();
                        String s = list[i];

                        // Example: the chunk X<a href="p?id=1" title="Hi"> gives date X, title Hi
                        // and a link ending in p?id=1. A chunk without a title or href attribute
                        // throws ArrayIndexOutOfBoundsException, which aborts the whole list.
                        String[] array = s.split("title=\"");
                        String title = array[1];
                        String[] array1 = title.split("\"");
                        title = array1[0];
                        // When the marker text appears anywhere in the chunk, it is appended to
                        // the title in brackets.
                        if (s.contains("置頂")) {
                            title += " [ 置頂 ]";
                        }
                        newsItem.setTitle(title);
                        newsItem.setDate(s.split("<")[0]);
                        newsItem.setUrl("http://www.hospital.example/" + s.split("href=\"")[1].split("\"")[0]);

                        newsItemList.add(newsItem);
                    }

                    this.newsItemList = newsItemList;
                    isSuccessful = true;
                }
            } catch (Exception e) {
                // On any failure isSuccessful stays false and newsItemList stays null.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (callback != null) {
                callback.getNewsDidFinish(isSuccessful, newsItemList);
            }
        }
    }
}
