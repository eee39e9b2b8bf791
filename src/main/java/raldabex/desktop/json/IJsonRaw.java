/*
 * Lets wrappers expose their org.json value, which checkIsRawJsonObj unwraps before storage.
 */
package raldabex.desktop.json;

interface IJsonRaw<T>{
	T getRawJSON();
	
	static Object checkIsRawJsonObj(Object obj){
		if(obj instanceof IJsonRaw<?>)
			return ((IJsonRaw<?>)obj).getRawJSON();
		return obj;
	}
}
