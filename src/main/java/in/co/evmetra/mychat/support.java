/*
 * Shows the support screen by inflating its layout and adds no behaviour of its own.
 */
package in.co.evmetra.mychat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class support extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

    }

}
