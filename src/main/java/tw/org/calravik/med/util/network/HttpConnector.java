/*
 * Sends one POST request over HTTP or HTTPS and returns the reply body as a single string, and
 * offers a static check for an active network. connect opens the URLConnection kept in the
 * connection field. A doRequest overload then writes either a raw string or URL-encoded key=value
 * pairs to it, and getResponseResult reads the reply. Calling doRequest before connect leaves
 * connection null, so it returns null.
 */
package tw.org.calravik.med.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

public class HttpConnector {
    private URL serverURL;
    private URLConnection connection;
    private String encoding = "UTF-8";
    private String newLineReplacement = "@";

    // 設定 Unicode 編碼
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    // 設定換行的取代字串
    public void setNewLineReplacement(String newLineReplacement) {
        this.newLineReplacement = newLineReplacement;
    }

    // 建立與伺服器的連線
    public void connect(String url) throws Exception {
        // Passing null leaves the Content-Type header unset.
        connect(url, null);
    }

    // 建立與伺服器的連線
    public void connect(String url, String contentType) throws Exception {

        serverURL = new URL(url);

        // The scheme picks the path: https gets a 10-second connect timeout, and any other scheme
        // is cast to HttpURLConnection with a 5-second one; both paths use POST with output
        // enabled.
        if (serverURL.getProtocol().equals("https")) {
            connection = genHttpsConnection(serverURL);
            connection.setConnectTimeout(10000); // Timeout 10 secs
        }
        else {
            HttpURLConnection httpConnection =
                    (HttpURLConnection)serverURL.openConnection();
            httpConnection.setDoOutput(true); // 允許輸出
            httpConnection.setConnectTimeout(5000); // Timeout 5 secs
            httpConnection.setRequestMethod("POST");

            connection = httpConnection;
        }

        // The header has to be set here, before doRequest opens the output stream and the request
        // is sent.
        if (contentType != null) {
            connection.setRequestProperty("Content-Type", contentType);
        }
    }

    // HTTP # POST : 參數直接寫入 body 傳遞
    public String doRequest(String parameters) throws Exception {
        String result = null;

        if (connection != null) {
            // 將參數送到主機上執行
            OutputStreamWriter writer =
                    new OutputStreamWriter(connection.getOutputStream());


            writer.write(parameters);

            writer.flush();
            writer.close();

            // The body must be written and closed before the reply is read.
            result = getResponseResult();
        }

        return result;
    }

    // 取得伺服端回傳的結果字串
    private String getResponseResult() throws Exception {
        StringBuffer serverResponse = new StringBuffer(1024);
        // The reply is decoded with the encoding field, while the request writers use the platform
        // default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                connection.getInputStream(), this.encoding));

        String line;
        try {
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators and empty lines are skipped, so the lines are
                // joined with nothing between them: "a", "", "b" become "ab".
                if (line.length() > 0) serverResponse.append(line);
            }
        }
        finally {
            reader.close();
        }

        return serverResponse.toString();
    }


    // HTTP # POST : 參數以 key=value 形式寫入 body 傳遞
    public String doRequest(Map<String, String> parmMap) throws Exception {
        String result = null;

        if (connection != null) {
            // 將參數編碼後，送到主機上執行
            OutputStreamWriter writer =
                    new OutputStreamWriter(connection.getOutputStream());

            if (parmMap != null) {
                Set<String> keys = parmMap.keySet();
                Iterator<String> it = keys.iterator();
                String key = null;
                int parmCount = 1;
                while (it.hasNext()) {
                    // 第二個參數起以 & 分隔
                    String separator = "";
                    // The counter puts & before every pair except the first. For example, {a=1,
                    // b=x y} is written as a=1&b=x+y in the map's iteration order, because
                    // URLEncoder turns the space into +.
                    if (parmCount > 1) {
                        separator = "&";
                    }
                    key = it.next();
                    writer.write(separator + key + "=" +
                            URLEncoder.encode(parmMap.get(key), "UTF-8"));
                    parmCount++;
                }
            }

            writer.flush();
            writer.close();

            result = getResponseResult();
        }

        return result;
    }

    // 產生 https connection
    private HttpsURLConnection genHttpsConnection(URL url)
            throws Exception {
        HttpsURLConnection httpConnection = null;

        if (url != null) {
            // 使用系統預設的憑證與主機名稱驗證
            httpConnection = (HttpsURLConnection)url.openConnection();
            httpConnection.setDoOutput(true); // 允許輸出
            httpConnection.setRequestMethod("POST");
        }

        return httpConnection;
    }

    // 檢查網路的狀況
    public static boolean isNetworkAvailable(Context c) {
        boolean networkConnected = false;

        ConnectivityManager conn =
                (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager counts as no network; otherwise an active network must exist
        // and report that it is connected.
        if (conn == null) {
            networkConnected = false;
        }
        else {
            NetworkInfo info = conn.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                networkConnected = true;
            }
        }

        return networkConnected;
    }
}
