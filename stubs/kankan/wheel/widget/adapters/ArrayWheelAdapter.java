package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Stand-in for android-wheel's ArrayWheelAdapter: a wheel's items from an array, shown as text.
 */
public class ArrayWheelAdapter<T> {
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	public CharSequence getItemText(int index) {
		return String.valueOf(items[index]);
	}
}
