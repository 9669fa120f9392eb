// Stand-in for the HoloEverywhere library's call in VideoRecords' no-memory dialog, which follows it
// with the platform's AlertDialog; it does nothing.
package org.holoeverywhere;

import android.content.Context;

public class c_2 {

	public static void a(Context context) {
	}
}
