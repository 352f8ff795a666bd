/*
 * Sends a form-encoded POST and returns the response body as one string. The parameters are joined
 * into key=value pairs separated by "&" and written as UTF-8, and the response is read line by
 * line. A non-200 status, a malformed URL or an I/O error returns null, and the finally block
 * disconnects whenever a connection was opened.
 */
package com.quaravio.timebox;

import android.content.ContentValues;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class RequestHttpURLConnection {
    public String request(String _url, ContentValues _params){

        // HttpURLConnection 참조 변수
        HttpURLConnection urlConn = null;

        // POST 본문으로 보내질 파라미터
        StringBuffer sbParams = new StringBuffer();

//  sbParams에 파라미터 집어넣기
        if(_params == null)
            sbParams.append("");
        else {
            // isAnd turns on after the first pair only when there are two or more, so "&" goes
            // before every pair but the first. {a=1, b=2} gives a=1&b=2 and {appname=0100_A} gives
            // appname=0100_A, in the map's iteration order.
            boolean isAnd = false;
            String key;
            String value;

            for(Map.Entry<String, Object> parameter: _params.valueSet()) {
                key = parameter.getKey();
                value = parameter.getValue().toString();

                if(isAnd)
                    sbParams.append("&");

                sbParams.append(key).append("=").append(value);

                if(!isAnd)
                    if(_params.size() >= 2)
                        isAnd = true;
            }
        }
/////////////////////////////////////////////////////////////
        try {
            URL url = new URL(_url);
            urlConn = (HttpURLConnection) url.openConnection();

            // [2-1]. urlConn 설정
            urlConn.setRequestMethod("POST");
            // A request body needs output enabled, else getOutputStream() throws.
            urlConn.setDoOutput(true);
            urlConn.setRequestProperty("Accept-Charset", "UTF-8");
            urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

            // [2-2]. parameter 전달 및 데이터 읽어오기.
            String result = sbParams.toString();

            // The body is written and closed before getResponseCode, which completes the request
            // and waits for the status.
            OutputStream os = urlConn.getOutputStream();
            os.write(result.getBytes("UTF-8"));
            os.flush();
            os.close();

            //------------------------------
            if(urlConn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;

            //------------------------------
            StringBuffer sbResult = new StringBuffer();
            String line;

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                    urlConn.getInputStream(),
                    "UTF-8"
            ));

            // readLine drops line breaks, so a multi-line body comes back joined without them.
            while((line = bufferedReader.readLine()) != null)
                sbResult.append(line);

            return sbResult.toString();

        } catch (MalformedURLException e) {

            e.printStackTrace();

        } catch (IOException e) {

            e.printStackTrace();

        } finally {
            if(urlConn != null)
                urlConn.disconnect();
        }
        return null;
    }

}
