/*
 * Helpers for the quake feed: getSiteString downloads its text, convertStringToDocument parses
 * that into a DOM, and getDate and timeToMillis convert marker times. Failures are caught and
 * reported as "", null or 0, which callers check or pass on.
 */
package com.bridaro.earthquake;

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class UtilsHandler {

    private Context context;

    public UtilsHandler(Context context) {
        this.context = context;
    }

    /**
     * Reads the local "dd.MM.yyyy, HH:mm" text that getDate produces back into epoch milliseconds
     * in the device time zone, so the two round-trip to the minute; text that does not parse
     * returns 0.
     */
    public long timeToMillis(String time) {
        long result = 0;
        DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy, HH:mm", Locale.US);
        try {
            result = dateFormat.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads a feed time as UTC "yyyy-MM-dd HH:mm:ss" and writes it in the device time zone as
     * "dd.MM.yyyy, HH:mm", dropping seconds. On a device two hours ahead, 22:30:15 UTC becomes
     * 00:30 of the next day. Any exception, null input included, yields "".
     */
    public String getDate(String time) {
        String result = "";
        try {
            SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = utcFormat.parse(time);
            DateFormat localFormat = new SimpleDateFormat("dd.MM.yyyy, HH:mm", Locale.US);
            localFormat.setTimeZone(TimeZone.getDefault());
            result = localFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the body only for HTTP 200, with each line followed by "\n"; any other status or I/O
     * error gives "". The connection is disconnected in every case.
     */
    public String getSiteString(String url) {
        String result = "";
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) (new URL(url)).openConnection();
            int response = connection.getResponseCode();

            if (response == 200) {
                BufferedReader buffer = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
                StringBuilder stringBuilder = new StringBuilder();
                String inputLine;
                while ((inputLine = buffer.readLine()) != null) {
                    stringBuilder.append(inputLine).append("\n");
                }
                result = stringBuilder.toString();
                buffer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        return result;
    }

    /**
     * Returns null when the text cannot be parsed, an empty download included, and the Loader then
     * shows its nothing-found toast.
     */
    public Document convertStringToDocument(String src) {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        // the XML comes from the network, so entity references are not expanded
        dbFactory.setExpandEntityReferences(false);
        DocumentBuilder dBuilder;
        Document doc = null;
        try {
            dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.parse(new ByteArrayInputStream(src.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return doc;
    }

}
