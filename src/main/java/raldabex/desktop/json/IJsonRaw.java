package raldabex.desktop.json;

@SuppressWarnings("hiding")
interface IJsonRaw<JSONObject>{
	JSONObject getRawJSON();
	
	/**
	 * Unwraps wrappers to their library object; anything else passes through unchanged.
	 */
	static Object checkIsRawJsonObj(Object obj){
		if(obj instanceof IJsonRaw<?>)
			return ((IJsonRaw<?>)obj).getRawJSON();
		return obj;
	}
}
