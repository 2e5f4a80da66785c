package com.renvozo.chaos.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.List;

/**
 * One HTTP GET: open(url), set timeouts and headers, then getResponseCode() runs the request.
 */
public abstract class HttpConnectionBase {

    public abstract void open(String url);

    public abstract void setConnectTimeout(int timeout);

    public abstract void setReadTimeout(int timeout);

    public abstract void setHeader(String name, String value);

    public abstract int getResponseCode() throws IOException;

    public abstract String getHeader(String name);

    public abstract String getContentType();

    public abstract InputStream getInputStream() throws IOException;

    /**
     * @return the addresses the host was resolved to, or null when not known
     */
    public abstract List<InetAddress> getAddresses();

    public abstract void close();
}
