// A small stand-in for the ksoap2 library, written for this project: it holds only what the app calls.
package org.ksoap2.serialization;

/**
 * 请求和应答的容器：bodyOut 是要发送的 SoapObject，bodyIn 是应答(SoapObject 或 SoapFault)
 */
public class SoapSerializationEnvelope {
	public Object bodyOut;
	public Object bodyIn;
	/** .NET 风格(无类型标注，元素带默认命名空间)；这里只写这一种，字段留给调用者设置 */
	public boolean dotNet;

	/**
	 * @param version ksoap2 的 VER10(100) 与 VER11(110) 用同一个信封命名空间，传输层总写 SOAP 1.1
	 */
	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}
}
