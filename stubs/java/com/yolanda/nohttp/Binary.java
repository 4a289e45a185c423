// Small replacement of the NoHttp library, written for this project: the file-part type; no caller of this project makes one.
package com.yolanda.nohttp;

public interface Binary {
}
