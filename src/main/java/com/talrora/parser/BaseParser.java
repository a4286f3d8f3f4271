package com.talrora.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;

class BaseParser<T> {
	
	/**
	 * The cast to T is unchecked, so a clazz that doesn't match T fails only where the result is
	 * used.
	 */
	T parse(String serverResponse,Class clazz) throws Exception, IOException {
		ObjectMapper objectMapper = new ObjectMapper();
		JsonFactory jf = new JsonFactory();
		JsonParser  jp = jf.createJsonParser(serverResponse); 
		T response=(T) objectMapper.readValue(jp, clazz);
		return response ;
	}
	
	<T> List<T> parseList(String serverResponse,Class clazz) throws Exception {
		ObjectMapper om= new ObjectMapper();
		TypeFactory t = TypeFactory.defaultInstance();
		List<T> responseList = (List<T>) om.readValue(serverResponse,t.constructCollectionType(ArrayList.class, clazz));
		return responseList;
	}
}
