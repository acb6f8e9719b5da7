/*
 * Sends text to the Tuling open API and turns its JSON reply into plain answer text. The endpoint
 * comes from the system property tuling.url, with a default v2 address. getTulingApi posts the
 * request through getTulingApiV2 and takes the first result text when the intent code is 0. It
 * then replaces certain names in the answer with logos, and any failure yields an empty string.
 */
package weixin.tools;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class TulingUtil {
	// 这个值是在注册信息设置的turing key
	public static String key = "YOUR_TURING_API_KEY" ;
	// 训练用户的userid
	public static String user = "YOUR_TURING_USER_ID" ;
	
    public static String tuling_url = System.getProperty("tuling.url", "http://openapi.turingapi.com/openapi/api/v2");
    public static String prefix = "{\"perception\":{\"inputText\":{\"text\":\"" ;
    /**
     * Built once at class load, so assigning key or user afterwards does not change the request
     * body.
     */
    public static String suffix = "\"}},\"userInfo\":{\"apiKey\":\"" + key + "\",\"userId\":\"" + user + "\"}}";
 
    private static String[] filters = {"本机器人", "图灵", "光年无限"};
    private static String logos = "联动";

	/**
	 * Sends a GET with the URL-encoded text appended as an info parameter and returns the raw
	 * body, or an empty string on any error.
	 */
	@Deprecated
    public static String getTulingApiV1(String info) {  
        String result = "";  
        HttpURLConnection connection = null;  
        StringBuffer sb = new StringBuffer();  
        try {  
            info = URLEncoder.encode(info,"utf-8");  
            URL getUrl = new URL(tuling_url + "&info=" + info);  
            connection = (HttpURLConnection) getUrl.openConnection();  
            connection.connect();  
            BufferedReader reader = new BufferedReader(new InputStreamReader(  
                    connection.getInputStream(),"utf-8"));  
            String line = "";  
            while ((line = reader.readLine()) != null) {  
                sb.append(line);  
            }  
            reader.close();  
            result = sb.toString();  
        } catch (Exception e) {  
            e.printStackTrace();
        } finally {  
            if (connection != null) {  
                connection.disconnect();  
            }   
        }  
        return result;  
    }
    
    // 转义文本中的json特殊字符
    private static String escapeJson(String text) {
        if (text == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added by later escapes are not doubled
        // again; for example, a"b becomes a\"b.
        return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }
    
    public static String getTulingApiV2(String info) {  
        String result = "";   
        // Both client and response are closed by try-with-resources; any exception is printed and
        // the empty result is returned.
        try (CloseableHttpClient httpClient = HttpClientBuilder.create().build()) {  
            HttpPost httpPost = new HttpPost(tuling_url);  
            // 构建为json格式
            httpPost.setEntity(new StringEntity(prefix + escapeJson(info) + suffix, "UTF-8"));  
            try (CloseableHttpResponse response = httpClient.execute(httpPost)) {  
            
                // 读取应答内容
                result = EntityUtils.toString(response.getEntity(), "UTF-8");
            }
        } catch (Exception e) {  
            e.printStackTrace();  
              
        }  
        return result;  
    }  
    
    // 采用V2的接口
    public static String getTulingApi(String info) {
    	String result = "" ;
    	
    	String tulingMsg = TulingUtil.getTulingApiV2(info);
    	// 请求失败时无应答内容
    	if( tulingMsg.isEmpty() ) {
    		return result ;
    	}
    	JSONObject jsonObject = JSONObject.fromObject(tulingMsg);
    	
    	// 0 代表正确应答，具有text节点
    	if( jsonObject.getJSONObject("intent").getInt("code") == 0 ) { 
    		JSONArray jsonArray = jsonObject.getJSONArray("results");
    		result = jsonArray.getJSONObject(0).getJSONObject("values").getString("text") ;
    	}

    	// 针对图灵自己的特定名称用联动替换
    	for (String kw : filters) {  
    		// replaceAll reads each filter as a regular expression; the current entries contain no
    		// regex metacharacters, so they match literally.
    		result = result.replaceAll(kw, logos);  
    	}  
    	
    	return result ;
    }
    
    /**
     * Sends one sample sentence and prints the processed reply.
     */
    public static void main(String[] args) {  
    	String reqMsg = "您误会了" ;
    	
        String tulingMsg = TulingUtil.getTulingApi(reqMsg.trim());  
        System.out.println( tulingMsg ) ;
    }  
}
