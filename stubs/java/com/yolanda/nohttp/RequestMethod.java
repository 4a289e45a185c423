// Small replacement of the NoHttp library, written for this project: the request methods the app uses.
package com.yolanda.nohttp;

public enum RequestMethod {
    GET, POST
}
