package ui.menu.action;

/**
 * One entry of an ActionMenu: the title on its button and the id reported when it is clicked.
 */
public class ActionMenuItem {
	private String title;
	private int actionId;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setActionId(int actionId) {
		this.actionId = actionId;
	}

	public int getActionId() {
		return actionId;
	}
}
