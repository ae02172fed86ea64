// Stand-in for the WeChat SDK (not served); plain stand-in: an answer of the WeChat app (none
// comes, the app is not installed).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
}
