package com.callarix;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callarix.app.login.StartingActivity;
import com.callarix.testing.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The start example: runs the app in its host, Robolectric, from its launcher against the stand-in server, and prints
 * each screen it reaches (activity name and visible texts). Run by name: mvn -B test -Dtest=StartAppExample
 */
public class StartAppExample extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(StartingActivity.class).setup().get();
        print(screen);
        screen = next();
        print(screen);
        // on the guide screen, a first-time user browses as a guest
        View guest = find(screen.getWindow().getDecorView(), "随便逛逛");
        if (guest != null) {
            guest.performClick();
            screen = next();
            print(screen);
        }
    }

    private static void print(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("screen: " + activity.getClass().getName() + " " + texts);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
