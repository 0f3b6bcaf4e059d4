/*
 * Sends a ksoap2 request to a fixed .NET SOAP service and returns the first property of the reply
 * body as a string, or null when the call fails. A SOAP fault is turned into a JSON error string
 * instead, with dealDoubleQuotes first stripping quotes from the fault text.
 */
package talvanix.babyteacher.net;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import talvanix.babyteacher.util.UtilPublic;

public class JsonHTTP {
    /**
     * 调用WebService 获取返回结果；网络错误时返回 null
     */
    public static String getobject(String methodName, SoapObject request) {        
        UtilPublic.LogInfo(null,"网络数据发送的数据"+request);
        String result = "";
        String URL = "http://service.example:8083/web/service.asmx";
        MyAndroidHttpTransport transport = new MyAndroidHttpTransport(URL,
                15*1000);// 超时时间
        transport.debug = true;
        final int SOAP_VERSION_10 = 100;
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SOAP_VERSION_10);
        envelope.bodyOut = request;
        envelope.dotNet = true; // net应用程式固定法式
        envelope.setOutputSoapObject(request);
        try {
            // The SOAP action is the tempuri namespace plus the method name, which matches the
            // namespace Regix gives the request.
            transport.call("http://tempuri.org/" + methodName, envelope);
            SoapObject body = (SoapObject) envelope.bodyIn;
            result = body.getProperty(0).toString();            
            UtilPublic.LogInfo(null,"网络数据获取的数据"+result);
        } catch (Exception e) {
            UtilPublic.LogError(null,"网络数据获取错误");
            result = null; // 调用失败：DataSources 报 getdata_err
        }
        // This check sits after the try, so a fault body still overrides the null with a JSON
        // object whose state is "0". Such a body fails the cast to SoapObject and reaches the
        // catch first.
        if (envelope.bodyIn instanceof SoapFault) {
            String str = ((SoapFault) envelope.bodyIn).faultstring;
            str = dealDoubleQuotes(str);
            result = "{\"exeustate\":{\"msg\":\"调用werbService接口异常，请检查网络0，"+ str +"\",\"state\":\"0\"}}";
        }
        return result;
    }

    // 特殊符号过滤
        public static String dealDoubleQuotes(String str) {
            // Null gives an empty string; otherwise every double quote is removed, e.g. a"b"
            // becomes ab, so the text cannot end the JSON string it is placed into.
            String dest = "";
            if (str != null) {
                Pattern p = Pattern.compile("\"");
                Matcher m = p.matcher(str);
                dest = m.replaceAll("");
            }
            return dest;
        }
}
