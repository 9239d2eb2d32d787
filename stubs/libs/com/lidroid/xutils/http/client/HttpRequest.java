// Stand-in for xUtils 2's HttpRequest (not served by any registry): only its HttpMethod enum is
// used by the callers.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    private HttpRequest() {
    }

    public enum HttpMethod {
        /**
         * Only GET and POST; xUtils also has PUT, DELETE, HEAD and others.
         */
        GET, POST
    }
}
