/*
 * Stand-in for appcompat's AppCompatActivity, which no registry reached here serves: the real
 * support-v4 FragmentActivity, on which the app's screens call only what an Activity has.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Has none of appcompat's own members, such as getSupportActionBar.
 */
public class AppCompatActivity extends FragmentActivity {
}
