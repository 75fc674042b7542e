/*
 * Stand-in for React Native's native bridge (CatalystInstanceImpl and the JavaScript engine), which
 * can't load on the JVM. It holds the native modules, runs every queue on the main thread, and
 * answers JavaScript modules with proxies whose calls are recorded and printed: what would reach
 * JavaScript. Test and start class paths only.
 */
package com.facebook.react.bridge;

import com.facebook.react.bridge.queue.MessageQueueThreadSpec;
import com.facebook.react.bridge.queue.QueueThreadExceptionHandler;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.bridge.queue.ReactQueueConfigurationImpl;
import com.facebook.react.bridge.queue.ReactQueueConfigurationSpec;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JvmCatalystInstance implements CatalystInstance {
    /** One call that reached JavaScript. */
    public static class JsCall {
        public final String module;
        public final String method;
        public final Object[] args;

        JsCall(String module, String method, Object[] args) {
            this.module = module;
            this.method = method;
            this.args = args == null ? new Object[0] : args;
        }

        @Override
        public String toString() {
            return "JS <- " + module + "." + method + Arrays.deepToString(args);
        }
    }

    /** Every JavaScript call of every instance, in order. */
    public static final List<JsCall> JS_CALLS = Collections.synchronizedList(new ArrayList<JsCall>());

    private final List<NativeModule> nativeModules;
    private final Map<Class<?>, Object> jsModules = new HashMap<>();
    private final ReactQueueConfiguration queueConfiguration;
    private boolean destroyed;

    public JvmCatalystInstance(List<NativeModule> nativeModules) {
        this.nativeModules = nativeModules;
        this.queueConfiguration = ReactQueueConfigurationImpl.create(
                ReactQueueConfigurationSpec.builder()
                        .setJSQueueThreadSpec(MessageQueueThreadSpec.mainThreadSpec())
                        .setNativeModulesQueueThreadSpec(MessageQueueThreadSpec.mainThreadSpec())
                        .build(),
                new QueueThreadExceptionHandler() {
                    @Override
                    public void handleException(Exception e) {
                        throw new RuntimeException(e);
                    }
                });
    }

    /** The calls to one JavaScript method, oldest first. */
    public static List<JsCall> callsTo(String method) {
        List<JsCall> result = new ArrayList<>();
        synchronized (JS_CALLS) {
            for (JsCall call : JS_CALLS) {
                if (call.method.equals(method)) {
                    result.add(call);
                }
            }
        }
        return result;
    }

    /**
     * Does nothing in this stub, so no JavaScript bundle is ever loaded or run; React Native's
     * native bridge loads the bundle into the engine here.
     */
    @Override
    public void runJSBundle() {
    }

    /**
     * Ignored in this stub, unlike the native bridge, which queues the call for the named
     * JavaScript module; the proxies from getJSModule record their calls without passing through
     * this method.
     */
    @Override
    public void callFunction(ExecutorToken executorToken, String module, String method, NativeArray arguments) {
    }

    /**
     * Ignored in this stub; the native bridge would pass the arguments to the JavaScript callback
     * with this ID.
     */
    @Override
    public void invokeCallback(ExecutorToken executorToken, int callbackID, NativeArray arguments) {
    }

    @Override
    public void destroy() {
        destroyed = true;
        for (NativeModule module : nativeModules) {
            module.onCatalystInstanceDestroy();
        }
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public void initialize() {
        for (NativeModule module : nativeModules) {
            module.initialize();
        }
    }

    @Override
    public ReactQueueConfiguration getReactQueueConfiguration() {
        return queueConfiguration;
    }

    @Override
    public synchronized <T extends JavaScriptModule> T getJSModule(final Class<T> jsInterface) {
        Object module = jsModules.get(jsInterface);
        if (module == null) {
            module = Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class[]{jsInterface},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            if (method.getDeclaringClass() == Object.class) {
                                return method.getName().equals("equals") ? proxy == args[0]
                                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy)
                                        : jsInterface.getSimpleName();
                            }
                            JsCall call = new JsCall(jsInterface.getSimpleName(), method.getName(), args);
                            JS_CALLS.add(call);
                            System.out.println(call);
                            return null;
                        }
                    });
            jsModules.put(jsInterface, module);
        }
        return jsInterface.cast(module);
    }

    @Override
    public <T extends JavaScriptModule> T getJSModule(ExecutorToken executorToken, Class<T> jsInterface) {
        return getJSModule(jsInterface);
    }

    @Override
    public <T extends NativeModule> boolean hasNativeModule(Class<T> nativeModuleInterface) {
        return getNativeModule(nativeModuleInterface) != null;
    }

    @Override
    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        for (NativeModule module : nativeModules) {
            if (nativeModuleInterface.isInstance(module)) {
                return nativeModuleInterface.cast(module);
            }
        }
        return null;
    }

    @Override
    public Collection<NativeModule> getNativeModules() {
        return nativeModules;
    }

    @Override
    public void addBridgeIdleDebugListener(NotThreadSafeBridgeIdleDebugListener listener) {
    }

    @Override
    public void removeBridgeIdleDebugListener(NotThreadSafeBridgeIdleDebugListener listener) {
    }

    @Override
    public boolean supportsProfiling() {
        return false;
    }

    @Override
    public void startProfiler(String title) {
    }

    @Override
    public void stopProfiler(String title, String filename) {
    }

    @Override
    public void setGlobalVariable(String propName, String jsonValue) {
    }

    /**
     * Always 0 in this stub, whereas the native bridge returns a handle to the engine's JavaScript
     * context.
     */
    @Override
    public long getJavaScriptContext() {
        return 0;
    }

    @Override
    public void handleMemoryPressure(MemoryPressure level) {
    }
}
