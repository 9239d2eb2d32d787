/*
 * Wraps xUtils HttpUtils to send requests built from plain maps of headers, query string
 * parameters and body parts. doMultiUpload unpacks each HttpRequestParams and calls doUpload with
 * its parts.
 */
package com.brilalia.cuotibang.util;

import com.brilalia.cuotibang.entity.HttpRequestParams;
import com.brilalia.cuotibang.entity.QuestionInfo;
import com.brilalia.cuotibang.entity.WrongTopicInfo;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.List;
import java.util.Map;

public class UploadUtils {

	/**
	 * Null or empty maps are skipped. String body values become text parameters and File values
	 * become file parts; any other type, including null, is dropped without error. A new HttpUtils
	 * is made for every call, and results reach the caller only through callBack.
	 */
	public static void doUpload(String Uri, HttpRequest.HttpMethod methodType, Map<String, String> headerParams, Map<String, String> queryParams, Map<String, Object> bodyParams, 
			RequestCallBack callBack){
		RequestParams params = new RequestParams();
		if (headerParams != null && headerParams.size() != 0) {
			for (Map.Entry<String,String> entry:headerParams.entrySet()) {
				params.addHeader(entry.getKey(), entry.getValue());
			}
		}
		if (queryParams != null && queryParams.size() != 0) {
			for (Map.Entry<String,String> entry:queryParams.entrySet()) {
				params.addQueryStringParameter(entry.getKey(), entry.getValue());
			}
		}
		if (bodyParams != null && bodyParams.size() != 0) {
			for (Map.Entry<String, Object> entry:bodyParams.entrySet()) {
				Object value = entry.getValue();
				if (value instanceof String) {
					params.addBodyParameter(entry.getKey(), (String)value);
				}else if (value instanceof File) {
					params.addBodyParameter(entry.getKey(), (File)value);
				}
			}
		}
		HttpUtils http = new HttpUtils();
		
		http.send(methodType, Uri, params, callBack);
	}
	
	/**
	 * Requests are started in list order without waiting for earlier ones. They all share the one
	 * callBack, which must cope with results from several requests. A null list throws
	 * NullPointerException.
	 */
	public static void doMultiUpload(List<HttpRequestParams> paramsList, RequestCallBack callBack) {
		for (HttpRequestParams httpRequestParams : paramsList) {
			String Uri = httpRequestParams.getUri();
			HttpRequest.HttpMethod methodType = httpRequestParams.getMethodType();
			Map<String, String> headerParams = httpRequestParams.getHeaderParams();
			Map<String, String> queryParams = httpRequestParams.getQueryParams();
			Map<String, Object> bodyParams = httpRequestParams.getBodyParams();
			doUpload(Uri, methodType, headerParams, queryParams, bodyParams, callBack);
		}
	}
	
	public QuestionInfo w2Question(WrongTopicInfo wrongTopicInfo) {
		QuestionInfo questionInfo = new QuestionInfo();
		
		return questionInfo;
	}
}
