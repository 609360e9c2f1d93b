// Stand-in for Facebook's SDK: the HTTP methods a GraphRequest can use.
package com.facebook;

public enum HttpMethod {
    GET,
    POST,
    DELETE
}
