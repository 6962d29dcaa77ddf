/*
 * Models one XML API call, covering both the request and the response. Callers set mFunction and
 * add parameters with setParameter. makeRequestRes then wraps them in an api_value XML document
 * and sends it as an HTTP POST to the path that CSyncApi.API_MAP gives for mFunction. When the
 * response comes back, parsorRes reads the children of api_value into the same object. result,
 * error and err_code go into status fields, and every other child tag goes into mParams, where the
 * result_* accessors read it. Because requests and results share mParams, a response tag with the
 * same name as a sent parameter overwrites the sent value.
 */
package com.brabelor.http.task;

import com.brabelor.http.CSyncApi;
import com.brabelor.http.execption.ParsingException;
import com.brabelor.http.execption.RequestException;
import com.brabelor.http.util.RedLog;

import java.net.URI;
import java.sql.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CXMLApiParams {
	public String loginString;	
	public boolean mSucceed = false;
	public String mFunction;
	public String mErrorMsg;
	public int mErrorCode = 0;
	public String mUrl;

	/**
	 * Holds outgoing parameters at first and parsed response values after parsing. Hashtable
	 * rejects null keys and values, so setParameter with a null value throws NullPointerException.
	 */
	protected Hashtable<String, String> mParams = new Hashtable<String, String>();
	
	/**
	 * mFunction must be set first, otherwise this throws NullPointerException.
	 */
	public boolean isFunction(String func) {
		return this.mFunction.equals(func);
	}

	protected HttpUriRequest makeRequest() throws Exception {
		if (mParams == null) throw new RequestException("no Request Param");

		// The path comes from CSyncApi.API_MAP, keyed by mFunction. For example, "get_point"
		// becomes "/partner/get_point.php" on API_HOST.
		URI uri = URIUtils.createURI(null, CSyncApi.API_HOST, CSyncApi.API_PORT, CSyncApi.API_MAP.get(mFunction), null, null);
		HttpPost request = new HttpPost(uri);
		
		// The body is the XML from toXml, encoded as UTF-8.
		String strXml = this.toXml();
		StringEntity entity = new StringEntity(strXml, HTTP.UTF_8);
		
		request.setEntity(entity);
		request.setHeader("Connection","Keep-Alive");
		request.setHeader("Accept-Charset","UTF-8");
		request.setHeader("Content-Type","multipart/formed-data");
		
		return request;
	}
	
	/**
	 * Turns any failure while building the request into a RequestException, so callers only need
	 * to handle that one type.
	 */
	public HttpUriRequest makeRequestRes() throws RequestException {
		try {
			return this.makeRequest();
		} catch( Exception e) {
			throw new RequestException( e );
		}
	}
	
	/**
	 * Walks the pull-parser events once. Only elements that start while the parser is inside
	 * api_value reach setResult. For example,
	 * <api_value><result>true</result><point>10</point></api_value> sets mSucceed to true and
	 * stores point=10 in mParams.
	 */
	protected void parsor( HttpEntity response ) throws Exception {
		XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
        XmlPullParser parser = parserCreator.newPullParser();				
        parser.setInput(response.getContent(),"UTF-8");
			
		int parserEvent = parser.getEventType();
		boolean bParseParam = false;
		
		while(parserEvent != XmlPullParser.END_DOCUMENT){

		    // getName returns null for text events, but the name is only used for START_TAG and
		    // END_TAG.
		    String tag = parser.getName();

            switch(parserEvent){
            case XmlPullParser.START_TAG:        //parser가 시작 태그를 만나면 
	            if( tag.equals("api_value") ) {
	            	bParseParam = true;
	            } else {
	            	if( bParseParam ) {
	            		// nextText reads up to this element's end tag. An element with child
	            		// elements inside api_value makes it throw, which ends the parse.
	            		setResult( tag, parser.nextText() );
	            	}
	            }
                break;

            case XmlPullParser.END_TAG:  //parser가 끝 태그를 만나면 
           		if( tag.equals("api_value") )
           			bParseParam = false;
                break;
            }
            parserEvent = parser.next();
		}
	}
	
	/**
	 * Logs the failure and then rethrows it as a ParsingException, so no parse error passes
	 * silently.
	 */
	public void parsorRes( HttpEntity response ) throws ParsingException {
		{
			try {
				this.parsor( response);
			} catch( Exception e) {
				ParsingException ex = new ParsingException( e );
				RedLog.e( ex.toString() );
				throw ex;
			}
		}			
	}
	
	public Hashtable<String, String> getParams() {
		return this.mParams;
	}
	
	protected void printLog() {
	}

	public void SetSession() {};
	
	public void setParameter( String key, String value ) {
		mParams.put(key, value);
	}
	
	/**
	 * Sorts one response tag into a status field or into mParams. An api_value tag is ignored.
	 */
	public void setResult( String key, String value ) {
		if( key.equals( "result" ) ) {
    		// Any value other than "true", once surrounding whitespace is removed, counts as
    		// failure.
    		this.mSucceed = (value.trim().equals( "true" ));
    		RedLog.d( "debug : setResult result =>"+value);
    	}
    	else if( key.equals( "error" ) ) {
    		this.mErrorMsg = value;
    	}
    	else if( key.equals( "err_code" ) ) {
    		// A value that is not an integer throws NumberFormatException, which parsorRes turns
    		// into a ParsingException.
    		this.mErrorCode = Integer.valueOf(value);
    	}
    	else if( key.equals( "api_value" ) ) {    		
    		
    	}
    	else {
    		this.mParams.put( key, value );
    	}
	}
	
	public String result_string( String key ) {
		return this.mParams.get( key );
	}
	
	public String result_string_trim( String key ) {
		// The key must be present; a missing key throws NullPointerException when trim is called.
		return this.mParams.get( key ).trim();
	}
	
	public Integer result_int( String key ) {
		// Like result_string_trim, this needs the key to be present and the value to be a plain
		// integer, for example "15" gives 15.
		return Integer.valueOf( this.mParams.get( key ) );
	}
	
	@SuppressWarnings("deprecation")
	public Date result_date( String key ) {
		// The stored value must be in yyyy-mm-dd form, such as "2020-01-31", or Date.valueOf
		// throws IllegalArgumentException.
		return Date.valueOf( this.mParams.get( key  ) );
	}
	
	/**
	 * Writes the function element first and then one element per parameter. Hashtable enumeration
	 * order is unspecified, so the order of the elements can differ from call to call.
	 */
	public String toXml() {
		String ret = String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + "<api_value>"
				+ "<function>%s</function>", this.mFunction);
		final Enumeration<String> enumerationKey = mParams.keys();
		
		while( enumerationKey.hasMoreElements() ) {
			String key = enumerationKey.nextElement();
			// "&" is replaced before "<" and ">" so that the entities just added are not escaped
			// again. For example, "a<b&c" becomes "a&lt;b&amp;c".
			ret += String.format( "<%s>%s</%s>", key, mParams.get(key).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"), key );
	    }
		ret += "</api_value>";
		RedLog.d("XMLApi xml>" + ret);
		return ret;
	}
	
	public Boolean isSuccess() {
		return this.mSucceed;
	}
}
