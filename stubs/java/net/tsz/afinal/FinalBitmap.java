// Stand-in for afinal's FinalBitmap (not served by any registry): loads a picture off the main
// thread and shows it in the view; a view shows only the last address asked for it.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class FinalBitmap {
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	public void display(final ImageView view, final String url) {
		wanted.put(view, url);
		if (url == null || "".equals(url))
			return;
		// Unlike afinal, which caches pictures, every call here downloads the picture again.
		new Thread() {
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					handler.post(new Runnable() {
						public void run() {
							if (url.equals(wanted.get(view)))
								view.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
