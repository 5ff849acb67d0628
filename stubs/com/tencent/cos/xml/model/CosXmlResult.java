// Stand-in for the Tencent COS SDK (not served): the answer to a request.
package com.tencent.cos.xml.model;

public class CosXmlResult {
    public int httpCode;
    public String httpMessage;
    public String accessUrl;
}
