/*
 * Builds and sends HTTP requests through a single shared Jersey client using a fluent chain of
 * step interfaces, then reads the JSON response into typed objects. request() lazily creates the
 * client and returns a new RequesterSteps, whose return types allow calls only in this order:
 * path, optional subPath, optional pathParam, any number of queryParam calls, one HTTP verb, then
 * a response reader. The resource under construction lives in a static field that every step
 * rewrites. A status outside 2xx is parsed into a RestError and thrown as CCRestException: POST,
 * PUT and DELETE check right after the call, while GET is checked only when a getResponse method
 * reads it.
 */
package com.cc.rest.client;

import com.cc.rest.client.enumerators.IPARAM;
import com.cc.rest.client.enumerators.IREST_PATH;
import com.cc.rest.error.CCRestException;
import com.cc.rest.error.RestError;
import com.cc.rest.http.HttpStatus;
import com.cc.rest.jersey.ObjectMapperProvider;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.JsonMappingException;

public class Requester {
	/**
	 * Created once on the first request() and reused by every later request.
	 */
	private static Client client;
	/**
	 * Holds the target being built; path() resets it from the endpoint, and each later step
	 * replaces it with a longer copy.
	 */
	private static WebResource webResource;
	private static String targetEndpoint;

	/**
	 * queryParam returns the same step type, so it can be repeated any number of times before a
	 * verb is chosen.
	 */
	public static interface QueryParams extends RequestStep{
		public QueryParams queryParam(IPARAM queryParam, Object value);
	}
	public static interface PahtParamStep extends QueryParams{
		public QueryParams pathParam(Object pathParam);
	}
	/**
	 * Each step's return type narrows what can follow, so a sub-path cannot be added after a path
	 * parameter or query parameter.
	 */
	public static interface SubPathStep extends PahtParamStep {
		public PahtParamStep subPath(IREST_PATH subPath);
	}

	public static interface PathStep{
		public SubPathStep path (IREST_PATH path);
	}

	public static interface EndpointStep {
		public PathStep endpoint (String url);		
	}

	public static interface RequestStep {
		public ResponseStep get(ACCEPT_TYPE accept);
		public ResponseStep post(Object entity) throws Exception;
		public ResponseStep post() throws Exception;
		public ResponseStep put(Object entity) throws Exception;
		public ResponseStep delete() throws Exception;
	}
	
	public static interface ResponseStep {
		public <T> T getResponseObject(Class<T> objectType) throws Exception;
		public <T> T getResponseObject(Class<T> objectType, boolean embeded) throws Exception;		
		public <T> List<T> getResponseList(Class<T> listType) throws Exception;
		public <T> List<T> getResponseList(Class<T> listType, boolean embeded) throws Exception;
		public void prettyPrint() throws Exception;
		public void printEverything() throws Exception;
	}
	

	/**
	 * Each call returns a fresh step object, but the target resource it builds on is the shared
	 * static field.
	 */
	public static PathStep request(){
		initClientAndWebResource();
		return new RequesterSteps();
	}
	
	/**
	 * The null check on client makes this run once, so the endpoint and client configuration are
	 * read only on the first request.
	 */
	private static void initClientAndWebResource(){
		if (client == null) {
			client = Client.create(ClientConfigurator.getClientConfig());
			targetEndpoint = ClientConfigurator.getTargetEndpoint();		
			ObjectMapperProvider.init();
		}
	}
	
	private static class RequesterSteps implements PathStep,SubPathStep,PahtParamStep,QueryParams,ResponseStep {
		
		private ClientResponse clientResponse;
		
		// Any status outside 2xx is read as a RestError body and thrown
		private void checkForError() throws  Exception{					
			if(clientResponse.getStatus() < 200 || clientResponse.getStatus() > 299){
				System.out.println("========ERROR JSON=======");
				// The error body is parsed to a tree and then mapped to RestError; if the body is
				// not JSON in that shape, the parse exception is thrown in place of
				// CCRestException.
				RestError restError = ObjectMapperProvider.objectMapper.readValue(ObjectMapperProvider.objectMapper.readTree(clientResponse.getEntityInputStream()), RestError.class);
				throw new CCRestException(restError);
			}
		}
		
		@Override
		public <T> List<T> getResponseList(Class<T> listType) throws Exception {
			// Buffering before the error check lets the body be read again afterwards and makes
			// available() report its remaining length; an empty body returns null instead of a
			// parse failure.
			clientResponse.bufferEntity();
			InputStream entityInputStream = clientResponse.getEntityInputStream();
			checkForError();
			if (entityInputStream.available()==0) {
				return null;
			} 
			JsonNode mainNode = ObjectMapperProvider.objectMapper.readTree(entityInputStream);			
			// constructCollectionType builds the generic type List<listType>, so with Foo.class
			// each element becomes a Foo rather than a map.
			return ObjectMapperProvider.objectMapper.readValue(mainNode, ObjectMapperProvider.objectMapper.getTypeFactory().constructCollectionType(List.class, listType));
		}

		@Override
		public <T> List<T> getResponseList(Class<T> listType, boolean embeded) throws Exception {	
			checkForError();				
			// In embedded mode the list must sit in a wrapper such as {"items": [...]}; only the
			// value under "items" is mapped.
			if (embeded) {
				JsonNode mainNode = ObjectMapperProvider.objectMapper.readTree(clientResponse.getEntityInputStream());
				// Expects the list wrapped under "items"; a missing wrapper returns null.
				if (mainNode.get("items") != null) {
					return ObjectMapperProvider.objectMapper.readValue(mainNode.get("items"), ObjectMapperProvider.objectMapper.getTypeFactory().constructCollectionType(List.class, listType));
				}else
					return null;
			}else						
				return getResponseList(listType);
		}

		@Override
		public <T> T getResponseObject(Class<T> objectType) throws Exception {
			
			// A Class object cannot carry a list's element type, so list targets are refused here
			// and must go through getResponseList.
			if (List.class.isAssignableFrom(objectType)) {
				throw new CCRestException(new RestError(HttpStatus.BAD_REQUEST, "noListAllowed","For getting list of objects use getResponseList method!","For getting list of objects use getResponseList method!","",null)); 
			}
			
			clientResponse.bufferEntity();
			InputStream entityInputStream = clientResponse.getEntityInputStream();
			checkForError();			
			if (entityInputStream.available()==0) {
				return null;
			} 
			JsonNode mainNode = ObjectMapperProvider.objectMapper.readTree(entityInputStream);
			return ObjectMapperProvider.objectMapper.readValue(mainNode, objectType);
		}

		@Override
		public <T> T getResponseObject(Class<T> objectType, boolean embeded) throws Exception {
			
			if (List.class.isAssignableFrom(objectType)) {
				throw new CCRestException(new RestError(HttpStatus.BAD_REQUEST, "noListAllowed","For getting list of objects use getResponseList method!","For getting list of objects use getResponseList method!","",null)); 
			}
			checkForError();				
			if (embeded) {
				JsonNode mainNode = ObjectMapperProvider.objectMapper.readTree(clientResponse.getEntityInputStream());
				// In embedded mode a body like {"item": {...}} returns only the inner object;
				// without an "item" key the result is null.
				if (mainNode.get("item") != null) {
					return ObjectMapperProvider.objectMapper.readValue(mainNode.get("item"), objectType);
				}else
					return null;
			}else						
				return getResponseObject(objectType);
		}

		@Override
		public void prettyPrint() throws JsonGenerationException,
				JsonMappingException, IOException {
			JsonNode mainNode = ObjectMapperProvider.objectMapper.readTree(clientResponse.getEntityInputStream());
			// Parses the body and writes it back out with indentation; no status check is made
			// first.
			System.out.println(ObjectMapperProvider.objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(mainNode));
		}

		@Override
		public void printEverything() throws JsonGenerationException,
				JsonMappingException, IOException {
			clientResponse.bufferEntity();
			// Prints the raw body as text without parsing or checking the status.
			System.out.println(clientResponse.getEntity(String.class));
		}

		@Override
		public ResponseStep get(ACCEPT_TYPE accept) {
			System.out.println("======= GET "+webResource);
			// The Accept header comes from the chosen ACCEPT_TYPE.
			clientResponse = webResource.accept(accept.getContentType()).get(ClientResponse.class);
			return this;
		}

		@Override
		public ResponseStep post(Object entity) throws Exception {
			System.out.println("======= POST "+webResource);
			// The entity is serialised to a JSON string with the shared mapper and sent with a
			// JSON content type; a failing status throws here, before any response reading.
			clientResponse = webResource.type(ACCEPT_TYPE.JSON.getContentType()).post(ClientResponse.class,ObjectMapperProvider.objectMapper.writeValueAsString(entity));
			checkForError();
			return this;
		}

		@Override
		public ResponseStep post() throws Exception {
			System.out.println("======= POST "+webResource);
			// Sends no body and sets no content type.
			clientResponse = webResource.post(ClientResponse.class);
			checkForError();
			return this;
		}

		@Override
		public ResponseStep put(Object entity) throws Exception {
			System.out.println("======= PUT "+webResource);
			clientResponse = webResource.type(ACCEPT_TYPE.JSON.getContentType())
					.put(ClientResponse.class, ObjectMapperProvider.objectMapper.writeValueAsString(entity));
			checkForError();
			return this;
		}

		@Override
		public ResponseStep delete() throws Exception {
			System.out.println("======= DELETE "+webResource);
			clientResponse = webResource.delete(ClientResponse.class);
			checkForError();
			return this;
		}

		@Override
		public QueryParams queryParam(IPARAM queryParam, Object value) {
			String stringValue = null;
			// A null value, or one whose string form is empty, adds no parameter: "" is skipped,
			// while 5 becomes "5".
			if (value!=null && !String.valueOf(value).isEmpty()) {			
				if (value instanceof Date) {
					// Dates use the mapper's own date format, so query parameters match the date
					// strings in JSON bodies.
					stringValue = ((DateFormat) ObjectMapperProvider.objectMapper.getSerializationConfig().getDateFormat().clone()).format(value);
				}else
					stringValue = String.valueOf(value);
	
				// WebResource.queryParam returns a new resource, so the result must be stored back
				// or the parameter is lost.
				webResource = webResource.queryParam(queryParam.getStringValue(), stringValue);
			}
			return this;
		}

		@Override
		public QueryParams pathParam(Object pathParam) {
			// The value's string form is appended as one path segment, so 42 becomes "/42".
			webResource =webResource.path(String.valueOf(pathParam));
			return this;
		}

		@Override
		public PahtParamStep subPath(IREST_PATH subPath) {
			webResource =webResource.path(subPath.getPath());
			return this;
		}

		@Override
		public SubPathStep path(IREST_PATH path) {
			// Starts again from the configured endpoint, dropping any path or query left on the
			// shared resource by an earlier request.
			webResource = client.resource(targetEndpoint).path(path.getPath());
			return this;
		}
		
	}
	
	/**
	 * Media types offered for the Accept header of get(); POST and PUT always send JSON whatever
	 * is chosen here.
	 */
	public enum ACCEPT_TYPE{
		JSON("application/json"),
		XML("application/xml"),
		TEXT_HTML("text/html"),		
		TEXT_PLAIN("text/plain"),
		TEXT_XML("text/xml"),
		WILDCARD("*/*");
		private final String contentType;
		private ACCEPT_TYPE(String contentType){
			this.contentType = contentType;
		}
		public String getContentType() {
			return contentType;
		} 		
	}
}
