/*
 * Serializes the data with Gson and posts it as a JSON body with the given headers. Each call
 * creates a default client and closes it, along with the response, when it returns. The body is
 * read as UTF-8 for any status, but only a 2xx status returns it: 201 gives the body and 404 gives
 * null.
 */
package ai.utils.qa;

import com.google.gson.Gson;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.Map;

public class HttpUtil {
    private static final Gson gson = new Gson();

    /** Posts data as JSON; returns the body on 2xx, else null. A negative timeout keeps the client's defaults. */
    public static String httpPost(String url, Map<String, String> headers, Object data, int timeout) throws IOException {
        HttpPost post = new HttpPost(url);
        // The same milliseconds go to the connect, socket and pool-request timeouts; with Apache
        // HttpClient, 0 means no limit.
        if (timeout >= 0) {
            post.setConfig(RequestConfig.custom().setConnectTimeout(timeout)
                    .setSocketTimeout(timeout).setConnectionRequestTimeout(timeout).build());
        }
        // headers must be non-null; pass an empty map when there are none.
        headers.forEach(post::setHeader);
        post.setEntity(new StringEntity(gson.toJson(data), ContentType.APPLICATION_JSON));
        try (CloseableHttpClient client = HttpClients.createDefault();
             CloseableHttpResponse response = client.execute(post)) {
            int status = response.getStatusLine().getStatusCode();
            String body = EntityUtils.toString(response.getEntity(), "UTF-8");
            return status >= 200 && status < 300 ? body : null;
        }
    }
}
