/*
 * Serializes any object to a JSON string using a mapper newly created by ProtocolMapperFactory.
 * Any serialization error is logged together with the entity and replaced by a fixed message
 * string, so toJson never throws from the mapper.
 */
package com.zalsavo.gojira.crypto;

import com.ralrelix.logging.Logger;
import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.json.ProtocolMapperFactory;

public class JsonFormatter<T> {

	private static final Logger log;

	static {
		AppUtils.newTraceLogger(JsonFormatter.class.getName());
		log = AppUtils.newLogger(JsonFormatter.class.getName());
	}

	public static String toJson(final Object entity) {
		String result = null;
		try {
			result = ProtocolMapperFactory.create().writeValueAsString(entity);
		} catch (Exception e) {
			log.error("Unable to pretty print: {}", entity);
			result = "Json formatting failed!!!";
		}
		return result;
	}
}
