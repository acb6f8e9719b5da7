/*
 * Answers request sentences through a background worker and a shared cache. Callers use
 * lookupKeywords, which queues each uncached sentence once and then polls the cache. The worker
 * run loop takes queued sentences, calls TulingUtil.getTulingApi on the trimmed text, and caches
 * replies under the untrimmed sentence. A lookup can only succeed while some TulingThread instance
 * is running.
 */
package weixin.tools;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class TulingThread  extends Thread {
	// 请求语句对应的图灵应答缓存
	static Map<String, String> myKeywords = new ConcurrentHashMap<String, String>();
	// 待处理的请求语句队列
	static BlockingQueue<String> myReqWords = new LinkedBlockingQueue<String>() ;
	// 默认最小等待时间
	static long minWaitTime = 128;
	// 默认最大等待时间
	static long maxWaitTime = 1025 ;

	
	public void run() {
		while (true) {
			try {
				// 取出数据
				String reqMsg = myReqWords.take();
				// 与图灵机器交互
				String resMsg = TulingUtil.getTulingApi( reqMsg.trim());
				// 存入结果
				if( resMsg!=null && resMsg.length() > 0) {
					myKeywords.put(reqMsg, resMsg);
				} else {
					// 如果返回结果为空休息maxWaitTime
					sleep(maxWaitTime) ;
				}
				// 每次请求后休息一段时间
				sleep(minWaitTime) ;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static String lookupKeywords(String keyword) {
		String result = null ;
		try {
			if( (result = myKeywords.get(keyword) ) == null ) {
				// Skips queuing if the sentence is already waiting; once taken by the worker it
				// can be queued again.
				if( !myReqWords.contains(keyword)) {
					myReqWords.put(keyword) ;
				}	
				
				boolean isLoop = true ;
				long waitTime = minWaitTime ;
				// Sleeps block the calling thread, doubling from minWaitTime up to maxWaitTime:
				// 128, 256, 512, 1024, then 1025 ms, then gives up with null after about 2945 ms
				// in total.
				do {
					sleep(waitTime) ;
					result = myKeywords.get(keyword) ;
					if( result != null )  {
						isLoop = false ;
						return result ;
					} 
					if( waitTime >= maxWaitTime ) {
						isLoop = false ;
						return result ;
					}
					else {
						waitTime = Math.min( waitTime * 2, maxWaitTime) ;
					}
				} while (isLoop);
			}
		} catch(Exception e ) {
			e.printStackTrace() ;
		}
		
		return result ;
	}
	
	public static void main( String[] args ) {
		try {
			
			
			for( int i=0 ;i<16 ; ++i ) {
				lookupKeywords("Test" + i ) ;
			}
			for( int i=0 ;i<16 ; ++i ) {
				lookupKeywords("Test" + i ) ;
			}
			// 取出数据
			for( int i= 0; i< myReqWords.size(); ++i) {
				String reqMsg = myReqWords.take();
				System.out.println(reqMsg);
				myReqWords.remove(i--);
			}
			
	} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
