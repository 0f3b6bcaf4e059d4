// A small stand-in for the ksoap2 library, written for this project: it holds only what the app calls.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * SOAP 1.1 客户端：用 HttpURLConnection POST 请求信封，解析应答放进 envelope.bodyIn
 */
public class HttpTransportSE {
	private static final String ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	private String url;
	private int timeout;
	/** ksoap2 用它保存请求/应答的文本；这里没有人读，只留给调用者设置 */
	public boolean debug;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
		// Unlike ksoap2, which serializes by the envelope's version and dotNet settings, this stub
		// casts bodyOut to SoapObject and always writes the same SOAP 1.1 form.
		byte[] request = writeEnvelope((SoapObject) envelope.bodyOut).getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setFixedLengthStreamingMode(request.length);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			OutputStream os = conn.getOutputStream();
			os.write(request);
			os.close();
			// Fault 一般带 500 状态，应答体照样读
			int status = conn.getResponseCode();
			InputStream is = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (is == null) {
				throw new IOException("HTTP " + status + " without a body");
			}
			try {
				envelope.bodyIn = readBody(is);
			} finally {
				is.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/** <NAME xmlns="NAMESPACE"><prop>value</prop>...</NAME> 放进 SOAP 1.1 信封 */
	private static String writeEnvelope(SoapObject request) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"").append(ENV_NS).append("\"><soap:Body>");
		// 名字照原样写：个别动作名带尾随空格，在标签里是合法的空白
		sb.append("<").append(request.getName()).append(" xmlns=\"")
				.append(escape(request.getNamespace())).append("\">");
		for (int i = 0; i < request.getPropertyCount(); i++) {
			String name = request.getPropertyName(i);
			Object value = request.getProperty(i);
			sb.append("<").append(name).append(">");
			if (value != null) {
				// A nested SoapObject value is written as its escaped toString text here; ksoap2
				// would write it as child elements.
				sb.append(escape(value.toString()));
			}
			sb.append("</").append(name).append(">");
		}
		sb.append("</").append(request.getName()).append(">");
		sb.append("</soap:Body></soap:Envelope>");
		return sb.toString();
	}

	private static String escape(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Body 的第一个元素：Fault 变成 SoapFault，否则变成 SoapObject，子元素的文本依次作属性 */
	private static Object readBody(InputStream is) throws IOException {
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			root = factory.newDocumentBuilder().parse(is).getDocumentElement();
		} catch (ParserConfigurationException e) {
			throw new IOException(e);
		} catch (SAXException e) {
			throw new IOException("SOAP reply is not XML: " + e.getMessage(), e);
		}
		if (!isEnv(root, "Envelope")) {
			throw new IOException("SOAP reply has no Envelope");
		}
		Element body = firstElement(root);
		while (body != null && !isEnv(body, "Body")) {
			body = nextElement(body);
		}
		Element first = body == null ? null : firstElement(body);
		if (first == null) {
			throw new IOException("SOAP reply has an empty Body");
		}
		if (isEnv(first, "Fault")) {
			SoapFault fault = new SoapFault();
			for (Element e = firstElement(first); e != null; e = nextElement(e)) {
				if ("faultstring".equals(e.getLocalName())) {
					fault.faultstring = e.getTextContent();
				}
			}
			return fault;
		}
		SoapObject result = new SoapObject(first.getNamespaceURI(), first.getLocalName());
		for (Element e = firstElement(first); e != null; e = nextElement(e)) {
			// Each child becomes a String of its whole text content, with nested elements
			// flattened; ksoap2 gives text children as SoapPrimitive and nested ones as
			// SoapObject.
			result.addProperty(e.getLocalName(), e.getTextContent());
		}
		return result;
	}

	private static boolean isEnv(Element e, String localName) {
		return ENV_NS.equals(e.getNamespaceURI()) && localName.equals(e.getLocalName());
	}

	private static Element firstElement(Element parent) {
		return element(parent.getFirstChild());
	}

	private static Element nextElement(Element e) {
		return element(e.getNextSibling());
	}

	private static Element element(Node n) {
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}
}
