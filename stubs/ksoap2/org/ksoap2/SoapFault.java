// A small stand-in for the ksoap2 library, written for this project: it holds only what the app calls.
package org.ksoap2;

import java.io.IOException;

/**
 * SOAP Fault 应答，HttpTransportSE.call 把它放进 envelope.bodyIn
 */
public class SoapFault extends IOException {
	/** <faultstring> 的文本 */
	public String faultstring;
}
