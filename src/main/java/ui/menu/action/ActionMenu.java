package ui.menu.action;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * A row of buttons, one per item, shown over the anchor view at a rectangle in the anchor's
 * coordinates (the text selection). A click reports the item to the click listener and then
 * closes the menu; a touch outside or Back closes it as well. Only a close without a click reports
 * to the dismiss listener (the item's work still reads the selection).
 */
public class ActionMenu {

	public interface OnDismissListener {
		public void onDismiss();
	}

	public interface OnActionItemClickListener {
		public void onItemClick(ActionMenu menu, int position, int actionId);
	}

	private Context context;
	private ArrayList<ActionMenuItem> items = new ArrayList<ActionMenuItem>();
	private OnActionItemClickListener clickListener;
	private PopupWindow window;
	private boolean itemClicked;

	public ActionMenu(Context context) {
		this.context = context;
		window = new PopupWindow(context);
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		window.setOutsideTouchable(true);
		window.setFocusable(true);
	}

	public void setOnDismissListener(final OnDismissListener listener) {
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (!itemClicked) {
					listener.onDismiss();
				}
			}
		});
	}

	public void addActionItem(ActionMenuItem item) {
		items.add(item);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		clickListener = listener;
	}

	public void show(final View anchor, Rect rect) {
		itemClicked = false;
		LinearLayout row = new LinearLayout(context);
		for (int i = 0; i < items.size(); i++) {
			final int position = i;
			Button button = new Button(context);
			button.setText(items.get(i).getTitle());
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itemClicked = true;
					if (clickListener != null) {
						clickListener.onItemClick(ActionMenu.this, position, items.get(position).getActionId());
					}
					window.dismiss();
				}
			});
			row.addView(button);
		}
		window.setContentView(row);
		int[] location = new int[2];
		anchor.getLocationInWindow(location);
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + rect.left, location[1] + rect.top);
	}
}
