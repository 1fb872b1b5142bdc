// The start: runs MainActivity on -Dlink, -Dcalls and -DnewLink and prints what it did (see README).
package com.selrero.autv;

import android.content.Intent;
import android.net.Uri;
import android.view.Window;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class Start {
    private static Intent intent(String link) {
        return link == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    private static Object argument(String method, String[] words) {
        if (words.length < 3) {
            return null;
        }
        if (words.length > 3 && method.equals("prefetchOpening")) {
            return Map.of("url", words[2], "segments", Integer.parseInt(words[3]));
        }
        return words[2].equals("true") || words[2].equals("false") ? Boolean.valueOf(words[2]) : words[2];
    }

    private static String key(Path span) {
        try {
            return ", " + Files.readString(span.resolveSibling("key"));
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void run() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent(System.getProperty("link"))).setup();
        MainActivity activity = controller.get();
        boolean cacheCalled = false;
        for (String call : System.getProperty("calls", "").split(";")) {
            String[] words = call.trim().split("\\s+");
            if (words.length < 2) {
                continue;
            }
            Object reply = Dart.call(activity, words[0], words[1], argument(words[1], words));
            System.out.println("reply " + words[0] + " " + words[1] + ": " + reply);
            cacheCalled |= words[0].equals("autv/cache");
        }
        if (System.getProperty("newLink") != null) {
            controller.newIntent(intent(System.getProperty("newLink")));
        }
        System.out.println("pushes on autv/link: " + Dart.pushes(activity, "autv/link"));
        Window window = activity.getWindow();
        System.out.println("keep-screen-on: " + ((window.getAttributes().flags & 128) != 0));
        System.out.printf("status bar #%08X, navigation bar #%08X, divider #%08X, contrast enforced %b, light bars %d%n",
                window.getStatusBarColor(), window.getNavigationBarColor(), window.getNavigationBarDividerColor(),
                window.isNavigationBarContrastEnforced(), window.getInsetsController().getSystemBarsAppearance());
        if (cacheCalled) {
            Dart.awaitCache();
            Path root = activity.getFilesDir().toPath();
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(file -> file.toString().endsWith(".span") || file.toString().endsWith(".ok"))
                        .forEach(file -> System.out.println("filesDir/" + root.relativize(file) + " ("
                                + file.toFile().length() + " bytes" + key(file) + ")"));
            }
        }
    }
}
