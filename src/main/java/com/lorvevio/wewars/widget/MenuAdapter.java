/*
 * Adapts a list of strings to menu rows, putting each string into the row layout's lbl_menu_text
 * view.
 */
package com.lorvevio.wewars.widget;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.lorvevio.wewars.R;

class MenuAdapter extends ArrayAdapter<String> {

  public MenuAdapter(Context context) {
    super(context, R.layout.item_normal_menu, R.id.lbl_menu_text);
  }
}
