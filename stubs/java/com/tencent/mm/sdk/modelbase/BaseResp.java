// Stand-in for the WeChat SDK (the WeChat app cannot run here): WeChat's answer; 0 is success.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
}
