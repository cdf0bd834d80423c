/*
 * Runs SRModule from a script instead of a page. Each line of the calls file is a module method
 * name with one optional argument, or one of "wait N", "allow" or "deny". Methods are looked up by
 * reflection among the @UniJSMethod ones, and their callbacks print "name: data" to standard
 * output. After every line the main looper is idled, so work posted for that moment runs. A
 * permission request that is new since the last line is printed once, and allow or deny answers
 * the most recent request.
 */
package com.fentero.xf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

/**
 * The start: does the uni-app host's part for SRModule under Robolectric. Reads the page's calls,
 * one a line, from the file named by -Dcalls; external storage lies in the folder named by
 * -Dstorage. Not part of the plain test run: mvn test -Dtest=HostExample -Dcalls=...
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        // Without -Dstorage, external storage is target/storage under the working directory, made
        // absolute.
        ShadowEnvironment.setExternalStoragePublicDirectory(Paths.get(System.getProperty("storage", "target/storage")).toAbsolutePath());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SRModule module = new SRModule();
        // The module reaches the Activity through this instance, so it must be set before any
        // call.
        module.mUniSDKInstance = new UniSDKInstance(activity);
        PermissionsRequest printed = null;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // The limit of 2 keeps the argument's spaces: "textToVoice a b" gives the name
            // textToVoice and the argument "a b". A blank line gives an empty name, and that line
            // only idles the looper.
            String[] words = line.trim().split(" ", 2);
            String argument = words.length > 1 ? words[1] : "";
            // Taken before this line's call, so allow or deny answers a request made by an earlier
            // line. With no request ever made this is null, and allow or deny then fails.
            PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (words[0].equals("wait")) {
                // Moves the main looper's clock on by N ms, running every step that falls due on
                // the way.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(argument)));
            } else if (words[0].equals("allow") || words[0].equals("deny")) {
                // A new int array is all 0, which is PERMISSION_GRANTED. So allow reports every
                // permission granted and also grants it in the shadow application, so later
                // permission checks pass. Deny reports -1 for each.
                int[] results = new int[request.requestedPermissions.length];
                if (words[0].equals("allow")) {
                    shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
                } else {
                    Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                }
                module.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            } else if (!words[0].isEmpty()) {
                call(module, words[0], argument);
            }
            // Runs whatever the line posted with no delay, such as init results or errors.
            shadowOf(Looper.getMainLooper()).idle();
            request = shadowOf(activity).getLastRequestedPermission();
            // Compared by identity, so one request is printed only once, however many lines follow
            // it.
            if (request != null && request != printed) {
                System.out.println("permission request " + request.requestCode + ": " + Arrays.toString(request.requestedPermissions));
                printed = request;
            }
        }
    }

    /** Calls the @UniJSMethod of that name as the page would. */
    private static void call(SRModule module, String name, String argument) throws Exception {
        for (Method method : SRModule.class.getMethods()) {
            // The first method with that name wins, so overloads of one name are not told apart.
            if (method.getName().equals(name) && method.isAnnotationPresent(UniJSMethod.class)) {
                Class<?>[] types = method.getParameterTypes();
                Object[] arguments = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    // Arguments are filled by type: a UniJSCallback gets a printer, an int gets
                    // the argument parsed (a non-number throws NumberFormatException), and any
                    // other type gets the raw string. Two String parameters would both get the
                    // same argument.
                    arguments[i] = types[i] == UniJSCallback.class ? printer(name)
                            : types[i] == int.class ? Integer.parseInt(argument) : argument;
                }
                // An exception inside the method comes out wrapped in InvocationTargetException
                // and ends the run.
                method.invoke(module, arguments);
                return;
            }
        }
        throw new IllegalArgumentException("no @UniJSMethod " + name);
    }

    private static UniJSCallback printer(String name) {
        return new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                // Both methods print the same text, so the output does not show whether a callback
                // was kept alive.
                System.out.println(name + ": " + data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                System.out.println(name + ": " + data);
            }
        };
    }
}
