/*
 * Creates Hessian client proxies whose handler adds every entry of the factory's context map as a
 * request header. create stores the application revision under tlg-app-ver and gives the handler
 * the factory's own map rather than a copy. As a result, putContext and clearContext later change
 * the headers of proxies already created, and clearContext also drops the version header until
 * create runs again.
 */
package com.evreto.dream.console.client;

import com.caucho.hessian.client.HessianConnection;
import com.caucho.hessian.client.HessianProxy;
import com.caucho.hessian.client.HessianProxyFactory;
import com.caucho.hessian.io.HessianRemoteObject;
import com.google.common.collect.Maps;
import com.evreto.commons.utils.Revision;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Map;

/**
 * Hessian proxy factory whose proxies send the context entries as headers with every request.
 */
public class HessianProxyWithContextFactory extends HessianProxyFactory {

    private Map<String, String> context = Maps.newHashMap();

    public Object create(Class<?> api, URL url, ClassLoader loader) {
        if (api == null)
            throw new NullPointerException("api must not be null for HessianProxyFactory.create()");
        putContext("tlg-app-ver", Revision.getRevision().toString());
        HessianProxyWithContext handler = new HessianProxyWithContext(url, this, api);
        handler.setContext(context);
        return Proxy.newProxyInstance(loader, new Class[]{api, HessianRemoteObject.class}, handler);
    }

    class HessianProxyWithContext extends HessianProxy {
        private static final long serialVersionUID = 1L;

        private Map<String, String> context = Maps.newHashMap();

        public HessianProxyWithContext(URL url, HessianProxyFactory factory, Class type) {
            super(url, factory, type);
        }

        @SuppressWarnings("unchecked")
        void setContext(Map context) {
            this.context = context;
        }

        @Override
        protected void addRequestHeaders(HessianConnection conn) {
            // The map is read on each request, so the headers match its contents at call time.
            super.addRequestHeaders(conn);
            for (String key : context.keySet())
                conn.addHeader(key, context.get(key));
        }

    }

    public String putContext(String key, String value) {
        return context.put(key, value);
    }

    public void clearContext() {
        context.clear();
    }
}
