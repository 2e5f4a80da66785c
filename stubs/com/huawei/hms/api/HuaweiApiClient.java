/* Stand-in for the HMS API client type; nothing creates one here. */
package com.huawei.hms.api;

public class HuaweiApiClient {
}
