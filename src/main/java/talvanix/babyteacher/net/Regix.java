/*
 * Builds a SOAP request whose properties are the bean's public fields, read through their getters,
 * and sends it with JsonHTTP.
 */
package talvanix.babyteacher.net;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.ksoap2.serialization.SoapObject;

public class Regix<T> {
	/**
	 * description:将对象的字段作为参数调用接口
	 * 
	 * @return String 接口返回的数据
	 */
	public String getdate(T t, String action) throws SecurityException,
			NoSuchMethodException, IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {
		SoapObject request = new SoapObject("http://tempuri.org/", action);
		for (Field fd : t.getClass().getFields()) {
			String filedName = fd.getName();
			if (filedName.equals("beanName") || filedName.equals("action"))
				continue;
			// The getter name capitalises the first letter, so field classid needs getClassid(). A
			// public field without such a getter throws NoSuchMethodException, which DataSources
			// reports as an error.
			String firstLetter = filedName.substring(0, 1).toUpperCase();
			String getMethodName = "get" + firstLetter
					+ filedName.substring(1);
			Method getmethod = t.getClass().getMethod(getMethodName);
			// Fields whose getter returns null are left out of the request rather than sent empty.
			if (getmethod.invoke(t) != null) {
				String values = getmethod.invoke(t).toString();
				request.addProperty(filedName, values);
			}
		}
		return JsonHTTP.getobject(action, request);
	}

}
