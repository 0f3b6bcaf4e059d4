/*
 * Thin subclass of ksoap2's HttpTransportSE that only forwards the URL and timeout.
 */
package talvanix.babyteacher.net;

import org.ksoap2.transport.HttpTransportSE;

/**
 * JsonHTTP 用的 SOAP 传输，超时单位毫秒
 */
public class MyAndroidHttpTransport extends HttpTransportSE {
	public MyAndroidHttpTransport(String url, int timeout) {
		super(url, timeout);
	}
}
