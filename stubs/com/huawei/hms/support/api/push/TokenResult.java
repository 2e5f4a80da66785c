/* Stand-in for the HMS push token result; no token is ever fetched here. */
package com.huawei.hms.support.api.push;

public class TokenResult {
}
