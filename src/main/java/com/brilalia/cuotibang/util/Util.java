/*
 * Shows a short Toast with the given message.
 */
package com.brilalia.cuotibang.util;

import android.content.Context;
import android.widget.Toast;

public class Util {
	public static void t(Context context,String meg){
		Toast.makeText(context, meg, Toast.LENGTH_SHORT).show();
	}
}
