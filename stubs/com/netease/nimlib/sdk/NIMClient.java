/*
 * Stand-in for the core SDK host: loads the plug-ins by class name, registers their services and
 * response handlers, links to the server and logs in. getService hands out each service behind a
 * proxy that opens an invocation for every call, and each @RemoteService observer interface as a
 * registry that notifyObservers reaches.
 */
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.NimContext;
import com.netease.nimlib.dispatch.RequestDispatcher;
import com.netease.nimlib.invocation.Invocation;
import com.netease.nimlib.network.packet.codec.Pack;
import com.netease.nimlib.plugin.IPlugin;
import com.netease.nimlib.protocol.request.Request;
import com.netease.nimlib.service.AbstractService;
import com.netease.nimlib.service.RemoteService;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NIMClient {
    private static final String[] PLUGINS = {
            "com.netease.nimlib.rts.plugin.Plugin",
            "com.netease.nimlib.document.plugin.Plugin"};

    private static final Map<Class<?>, Class<? extends AbstractService>> serviceClasses = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();
    private static final Map<Class<?>, List<Observer<Object>>> observers = new ConcurrentHashMap<>();
    private static final List<String> loadedPlugins = new ArrayList<>();

    /** Loads the plug-ins and links to the server at "host:port". */
    public static void init(Context context, String appKey, String server) throws Exception {
        NimContext.init(context, appKey);
        loadedPlugins.clear();
        observers.clear();
        for (String name : PLUGINS) {
            IPlugin plugin = (IPlugin) Class.forName(name).getDeclaredConstructor().newInstance();
            plugin.init(NimContext.getContext());
            serviceClasses.putAll(plugin.getServices());
            RequestDispatcher.getInstance().register(plugin.getResponseHandlers());
            plugin.postInit(NimContext.getContext());
            loadedPlugins.add(name);
        }
        int colon = server.lastIndexOf(':');
        RequestDispatcher.getInstance().connect(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1)));
    }

    public static List<String> getLoadedPlugins() {
        return loadedPlugins;
    }

    /** Logs the account in on the link; the future fails with the server's code. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static InvocationFuture<Void> login(final String account) {
        NimContext.setAccountId(account);
        Request request = new Request() {
            @Override
            public Pack toPayload() {
                return new Pack().putString(account);
            }

            @Override
            public byte getServiceType() {
                return 1;
            }

            @Override
            public byte getCommandId() {
                return 1;
            }
        };
        Invocation invocation = new Invocation();
        request.setInvocation(invocation);
        RequestDispatcher.getInstance().send(request);
        return (InvocationFuture) invocation;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        Object service = services.get(clazz);
        if (service == null) {
            service = Proxy.newProxyInstance(clazz.getClassLoader(), new Class<?>[]{clazz},
                    clazz.isAnnotationPresent(RemoteService.class) ? observerHandler(clazz) : invocationHandler(clazz));
            services.put(clazz, service);
        }
        return (T) service;
    }

    /** Notifies every observer registered through the @RemoteService interface, in order. */
    public static void notifyObservers(Class<?> remoteService, Object event) {
        List<Observer<Object>> list = observers.get(remoteService);
        if (list != null) {
            for (Observer<Object> observer : list) {
                observer.onEvent(event);
            }
        }
    }

    private static InvocationHandler observerHandler(final Class<?> clazz) {
        return new InvocationHandler() {
            @SuppressWarnings("unchecked")
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                List<Observer<Object>> list = observers.get(clazz);
                if (list == null) {
                    list = new CopyOnWriteArrayList<>();
                    observers.put(clazz, list);
                }
                if ((Boolean) args[1]) {
                    list.add((Observer<Object>) args[0]);
                } else {
                    list.remove(args[0]);
                }
                return null;
            }
        };
    }

    private static InvocationHandler invocationHandler(final Class<?> clazz) {
        return new InvocationHandler() {
            private AbstractService impl;

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (impl == null) {
                    impl = serviceClasses.get(clazz).getDeclaredConstructor().newInstance();
                }
                Invocation invocation = new Invocation();
                impl.setInvocation(invocation);
                try {
                    Object result = method.invoke(impl, args);
                    return result != null || method.getReturnType() == void.class ? result : invocation;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        };
    }
}
