package com.quadevia.quadevia;

import android.os.AsyncTask;
import android.os.StrictMode;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Holds networking helpers tied to one configurable server. UrlBase and WebUrlBase read system
 * properties with fixed defaults. postData blocks while it sends a form POST and ignores the
 * reply. InternetConnection pings the API host. The inner AsyncTasks getnews and gotolog post form
 * fields and return the response body. They are non-static inner classes, so each needs a Theme
 * instance and uses its UrlBase. Every request builds a new DefaultHttpClient.
 */
public class Theme {

    /**
     * Posts lus, apikey and so first, then the four caller-supplied name/value pairs in order, to
     * UrlBase plus file. It runs on the calling thread.
     */
    public void postData(String file, String uskey,String v1,String d1,String v2,String d2,String v3,String d3,String v4,String d4) {

        String URL=UrlBase()+file;
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(URL);

        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("lus", uskey));
            nameValuePairs.add(new BasicNameValuePair("apikey", "YOUR_API_KEY"));
            nameValuePairs.add(new BasicNameValuePair("so", "Android"));
            nameValuePairs.add(new BasicNameValuePair(v1, d1));
            nameValuePairs.add(new BasicNameValuePair(v2, d2));
            nameValuePairs.add(new BasicNameValuePair(v3, d3));
            nameValuePairs.add(new BasicNameValuePair(v4, d4));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Execute HTTP Post Request
            httpclient.execute(httppost);
            httpclient.getConnectionManager().shutdown();


        } catch (IOException e) {
            // ClientProtocolException extends IOException, so protocol errors end here too and are
            // only logged.
            Log.i("ERROR","CONNECTION");
        }
    }

    /**
     * Runs one system ping and waits for it to exit. It returns true only for exit code 0, and any
     * exception, including an interrupt while waiting, yields false.
     */
    public Boolean InternetConnection(){
        // Let's check for internet conection.
        try {
            Boolean online;
            Process process = Runtime.getRuntime().exec("ping -c 1 " + java.net.URI.create(UrlBase()).getHost());
            int val           = process.waitFor();
            online        = (val == 0);

            if (online)
                System.out.println("Internet access");

            else {
                System.out.println("No Internet access");

            }
            return online;
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }
    }

    /**
     * Endpoint names are appended directly, so they are passed without a leading slash. The
     * system property quadevia.urlbase points the app at another server.
     */
    public String UrlBase(){
        return System.getProperty("quadevia.urlbase", "https://api.service.example/394/");
    }

    /**
     * Read from its own property, separate from UrlBase, so web pages and the API can point at
     * different servers.
     */
    public String WebUrlBase(){

        return System.getProperty("quadevia.weburlbase", "https://www.service.example/");
    }

    /**
     * Expects at least three params: params[0] is the endpoint appended to UrlBase, and params[1]
     * and params[2] are sent as param and param2.
     */
    public class  getnews extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String URL=UrlBase()+params[0];
            StrictMode.enableDefaults();
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(URL);
            String resul="";
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("apikey", "YOUR_API_KEY"));
                nameValuePairs.add(new BasicNameValuePair("so", "Android"));
                nameValuePairs.add(new BasicNameValuePair("param", params[1]));
                nameValuePairs.add(new BasicNameValuePair("param2", params[2]));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);
                // On any network failure the exceptions below are swallowed and the empty string
                // set above is returned.
                resul=EntityUtils.toString(response.getEntity());

            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            }

            return resul;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }
    }

    /**
     * Posts to log.php with param[0] as topic, param[1] as iduser and param[2] as user, plus the
     * device language. At least three params are required.
     */
    public class  gotolog extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.i("GOTOLOG","GOTOLOG");
        }

        @Override
        protected String doInBackground(String... param) {

            String URL=UrlBase()+"log.php";
            StrictMode.enableDefaults();
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(URL);
            // Stays "R" if the request fails, so the result then reads topic plus " R".
            String resul="R";
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("iduser", param[1]));
                nameValuePairs.add(new BasicNameValuePair("apikey", "YOUR_API_KEY"));
                nameValuePairs.add(new BasicNameValuePair("so", "Android"));
                nameValuePairs.add(new BasicNameValuePair("user", param[2]));
                nameValuePairs.add(new BasicNameValuePair("topic", param[0]));
                // Sends the default locale's language code, for example "es" on a Spanish device.
                nameValuePairs.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);
                resul=EntityUtils.toString(response.getEntity());

            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            }

            Log.i("TOPIC",resul);

            // Example: topic "news" with body "OK" returns "news OK".
            return param[0]+" "+resul;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);


            Log.i("TOPIC",s);
        }
    }
}
