// Stand-in for the net.xinhuamm tip (not served by any registry): a short message, green for a
// success and red for a failure, shown until dismiss.
package net.xinhuamm.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

public class Tip {
	private final Context context;
	private final boolean success;
	private Toast toast;

	public Tip(Context context, boolean success) {
		this.context = context;
		this.success = success;
	}

	public void show(String text) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(Color.WHITE);
		view.setPadding(24, 16, 24, 16);
		view.setBackgroundColor(success ? 0xFF2E7D32 : 0xFFC62828);
		toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}

	public void dismiss() {
		if (toast != null)
			toast.cancel();
	}
}
