/*
 * Launches MainActivity on its first tab and waits until the popular RecyclerView has children. It
 * then prints the activity name and every text on the window.
 */
package com.teltador.xingdyg;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;

/**
 * The start (README), not part of the test run: brings the server stand-in up, launches
 * MainActivity through its launcher intent and prints the texts on the screen once the home
 * data shows.
 */
public class AppStart extends ScreenTest {

    @Test
    public void start() {
        Activity main = main(0).get();
        RecyclerView popular = main.findViewById(R.id.renqi_rv_main_frg);
        // Printing earlier would show the screen before the home data arrives.
        waitFor("home data", () -> popular.getChildCount() > 0);
        System.out.println("=== " + main.getClass().getSimpleName() + " ===");
        for (String text : texts(main.getWindow().getDecorView())) {
            System.out.println(text);
        }
    }
}
