package com.zhy.autolayout;

import android.support.v7.app.AppCompatActivity;

/**
 * Stand-in for the zhy AutoLayout library: a plain AppCompatActivity (no screen-size scaling).
 */
public class AutoLayoutActivity extends AppCompatActivity {
}
