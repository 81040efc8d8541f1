/*
 * Runs the plug-in components under Robolectric with no uni-app runtime around them. run reads the
 * page file and hands each line to Page.call. Page.call makes the named component once, by
 * reflection from COMPONENTS, then invokes its @JSMethod method with the parsed JSON and a fresh
 * Callback, then idles the main looper so that posted events reach the callbacks. Every Callback
 * of a Page appends to that Page's one log, and run prints exactly the lines a call added by
 * noting the log's size first. The static block starts a RefusingAuthServer and sets live.authUrl
 * to it before any Page makes a component.
 */
package zallalin.com;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garviren.tencentimpro.model.meeting.TRTCMeeting;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.tencent.trtc.TRTCCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import authserver.RefusingAuthServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The page runner: does uni-app's part for a page file of calls, one a line,
 * {@code <Component> <method> <json>}, with {@code #} starting a comment. Each answer is printed
 * as {@code <Component>.<method> <json>}. Started with
 * {@code mvn -q test -Dtest=UniAppPage -Dpage=examples/player.page}; the tests make their pages
 * with {@link Page} too.
 */
@RunWith(RobolectricTestRunner.class)
public class UniAppPage {
    /**
     * Maps the name a page uses to a component class. Peer and RYTrtcMeeting name the same class,
     * yet each is made and cached under its own name, so a page gets two separate meeting
     * components.
     */
    private static final Map<String, String> COMPONENTS = new HashMap<>();
    /** The auth server that RYUtils asks, for every page. */
    public static final RefusingAuthServer AUTH_SERVER;

    static {
        COMPONENTS.put("RYLivePlayer", "com.garviren.tencentlive.RYLivePlayer");
        COMPONENTS.put("RYLivePusher", "com.garviren.tencentlive.RYLivePusher");
        COMPONENTS.put("RYTrtcMeeting", "com.garviren.tencentimpro.RYTrtcMeeting");
        // Another meeting member, on a device of its own: see Page.call.
        COMPONENTS.put("Peer", "com.garviren.tencentimpro.RYTrtcMeeting");
        // The server is started in the static initializer, so live.authUrl is set before any Page
        // in these tests makes a component. The checked exception is wrapped because a static
        // initializer cannot throw one; a failure then leaves the class uninitialized and every
        // test in it fails.
        try {
            AUTH_SERVER = new RefusingAuthServer();
            System.setProperty("live.authUrl", AUTH_SERVER.url());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A callback as the runtime hands it over: spent by invoke, kept by invokeAndKeepAlive. */
    public static class Callback implements JSCallback {
        public final List<JSONObject> answers = new ArrayList<>();
        private final String name;
        private final List<String> log;
        /**
         * Set by the first invoke. After that, both invoke and invokeAndKeepAlive drop their data,
         * so a component that answers a spent callback leaves no trace in answers or in the log.
         */
        private boolean spent;

        Callback(String name, List<String> log) {
            this.name = name;
            this.log = log;
        }

        @Override
        public void invoke(Object data) {
            invokeAndKeepAlive(data);
            spent = true;
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            if (spent) {
                return;
            }
            // The cast assumes every answer is a JSONObject; other data throws ClassCastException
            // back into the component that answered.
            answers.add((JSONObject) data);
            log.add(name + " " + JSON.toJSONString(data));
        }

        /**
         * first and last throw IndexOutOfBoundsException while answers is still empty; with
         * answers a, b and c they give a and c.
         */
        public JSONObject first() {
            return answers.get(0);
        }

        public JSONObject last() {
            return answers.get(answers.size() - 1);
        }
    }

    /** One page: an Activity, the components made on it, and every answer in order. */
    public static class Page {
        /**
         * Each Page gets its own fully set-up Activity and WXSDKInstance, so components of
         * different Pages never share a view tree.
         */
        public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        /**
         * Written by every Callback this Page hands out, in the order the answers arrive; run
         * reads it by position.
         */
        public final List<String> log = new ArrayList<>();
        private final WXSDKInstance instance = new WXSDKInstance(activity);
        private final Map<String, WXComponent> components = new HashMap<>();

        /** The named component, made once, its host view put into the Activity's content. */
        @SuppressWarnings("unchecked")
        public <T extends WXComponent> T component(String name) throws Exception {
            WXComponent component = components.get(name);
            if (component == null) {
                // A name missing from COMPONENTS gives null here, and Class.forName(null) throws
                // NullPointerException. The class also needs a public (WXSDKInstance,
                // WXVContainer, BasicComponentData) constructor, or getConstructor throws
                // NoSuchMethodException.
                Class<?> type = Class.forName(COMPONENTS.get(name));
                component = (WXComponent) type.getConstructor(WXSDKInstance.class, WXVContainer.class, BasicComponentData.class)
                        .newInstance(instance, null, new BasicComponentData(name, name, null));
                // The host view is built before the component is cached, so if createView throws,
                // nothing is stored and the next call tries again.
                activity.addContentView(component.createView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                components.put(name, component);
            }
            return (T) component;
        }

        /** Calls a component's JS method, then runs what the main looper has due. */
        public Callback call(String name, String method, String json) throws Exception {
            WXComponent component = component(name);
            // getMethod finds only public methods, inherited ones included, taking exactly
            // (JSONObject, JSCallback); any other signature gives NoSuchMethodException even when
            // it is annotated.
            Method target = component.getClass().getMethod(method, JSONObject.class, JSCallback.class);
            if (!target.isAnnotationPresent(JSMethod.class)) {
                throw new NoSuchMethodException(name + "." + method + " is not a JS method");
            }
            Callback callback = new Callback(name + "." + method, log);
            // Unwraps the reflective wrapper so the caller, and run's failure line, see the
            // component's own exception; an Error is rethrown as it is because it is not an
            // Exception.
            try {
                target.invoke(component, JSON.parseObject(json), callback);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof Error) {
                    throw (Error) e.getCause();
                }
                throw (Exception) e.getCause();
            }
            // Runs after the peer's init has returned, so the new meeting and beauty manager
            // replace whatever the component held in those fields. Each Peer init makes a new sub
            // cloud.
            if (name.equals("Peer") && method.equals("init")) {
                // The peer's meeting runs over a sub cloud of TRTC's shared one.
                TRTCMeeting meeting = new TRTCMeeting(TRTCCloud.sharedInstance(activity).createSubCloud());
                setField(component, "mMeeting", meeting);
                setField(component, "mBeautyManager", meeting.getBeautyManager());
            }
            // idle runs every task the main looper has due now, such as events posted through a
            // main-looper Handler, so their answers are in the log before call returns; tasks
            // posted with a delay stay queued.
            shadowOf(Looper.getMainLooper()).idle();
            return callback;
        }
    }

    /** A private field of an object, for the tests to see what a stand-in was handed. */
    public static Object field(Object target, String name) throws ReflectiveOperationException {
        return declared(target, name).get(target);
    }

    private static void setField(Object target, String name, Object value) throws ReflectiveOperationException {
        declared(target, name).set(target, value);
    }

    /**
     * Walks from the object's own class up through its superclasses and returns the first field of
     * that name, so a subclass field hides one of the same name in a parent. setAccessible lets
     * private fields be read and written. NoSuchFieldException comes only after Object has been
     * searched.
     */
    private static Field declared(Object target, String name) throws NoSuchFieldException {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    @Test
    public void run() throws Exception {
        // With no -Dpage the test fails at once instead of passing with nothing run.
        String file = System.getProperty("page");
        if (file == null) {
            throw new IllegalArgumentException("name a page file with -Dpage=");
        }
        // One Page serves the whole file, so components and their state carry over from line to
        // line.
        Page page = new Page();
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // Splits into at most three parts, so spaces inside the JSON stay in it: "RYLivePlayer
            // play {"a": 1}" gives "RYLivePlayer", "play" and "{"a": 1}". A one-word line makes
            // call[1] throw inside the try, and again in the catch, which ends the run.
            String[] call = line.split("\\s+", 3);
            // Every line added from here on is printed, including later answers to callbacks that
            // earlier calls kept alive.
            int from = page.log.size();
            try {
                page.call(call[0], call[1], call.length > 2 ? call[2] : "{}");
            } catch (Exception e) {
                // A failed call is logged and the run goes on with the next line. Errors, such as
                // failed assertions, are not caught and stop the run.
                page.log.add(call[0] + "." + call[1] + " failed: " + e);
            }
            for (String answer : page.log.subList(from, page.log.size())) {
                System.out.println(answer);
            }
        }
    }
}
