package in.co.evmetra.mychat;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * List adapter of the history screens: one text row per entry of the list it is given, so rows
 * added to that list show after notifyDataSetChanged.
 */
public class MessageAdapter1 extends ArrayAdapter<String> {

    public MessageAdapter1(Context context, ArrayList<String> rows) {
        // The framework's one-TextView row layout; each row shows its string as it stands.
        super(context, android.R.layout.simple_list_item_1, rows);
    }
}
