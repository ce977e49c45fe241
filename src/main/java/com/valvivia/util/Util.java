/*
 * Shows the given text briefly as a Toast, using the given context.
 */
package com.valvivia.util;

import android.content.Context;
import android.widget.Toast;

public class Util {
	public static void alert(Context context,String text){
		Toast toast=Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.show();
	}

}
