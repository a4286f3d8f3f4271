/*
 * Binds JSON text to classes using the Jackson 1.x ObjectMapper, with a new mapper on each call.
 * parse returns one object cast to T, and parseList returns an ArrayList whose elements are bound
 * to clazz.
 */
package com.talrora.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;

class BaseParser<T> {
	
	T parse(String serverResponse,Class clazz) throws Exception, IOException {
		ObjectMapper objectMapper = new ObjectMapper();
		JsonFactory jf = new JsonFactory();
		JsonParser  jp = jf.createJsonParser(serverResponse); 
		return (T) objectMapper.readValue(jp, clazz);
	}
	
	<T> List<T> parseList(String serverResponse,Class clazz) throws Exception {
		ObjectMapper om= new ObjectMapper();
		TypeFactory t = TypeFactory.defaultInstance();
		return (List<T>) om.readValue(serverResponse,t.constructCollectionType(ArrayList.class, clazz));
	}
}
