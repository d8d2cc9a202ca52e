/*
 * Holds int identifiers for string entries, mixing constants initialized in their declaration with
 * blank finals set in the static block. Values rise by one from 2131755243 through 2131755269,
 * then the last two fields jump to 2131755558 and 2131755559.
 */
package app.resources;

public final class StringIds {
	public static final int abc_action_bar_home_description = 2131755243;
	/**
	 * Blank final set to 2131755244 in the static block, between its inline neighbours 2131755243
	 * and 2131755245.
	 */
	public static final int abc_action_bar_up_description;
	public static final int abc_action_menu_overflow_description = 2131755245;
	public static final int abc_action_mode_done = 2131755246;
	public static final int abc_activity_chooser_view_see_all = 2131755247;
	public static final int abc_activitychooserview_choose_application = 2131755248;
	public static final int abc_capital_off = 2131755249;
	public static final int abc_capital_on = 2131755250;
	/**
	 * The nine menu shortcut labels and abc_prepend_shortcut_label take consecutive values from
	 * 2131755251 through 2131755260, all assigned in the static block.
	 */
	public static final int abc_menu_alt_shortcut_label;
	public static final int abc_menu_ctrl_shortcut_label;
	public static final int abc_menu_delete_shortcut_label;
	public static final int abc_menu_enter_shortcut_label;
	public static final int abc_menu_function_shortcut_label;
	public static final int abc_menu_meta_shortcut_label;
	public static final int abc_menu_shift_shortcut_label;
	public static final int abc_menu_space_shortcut_label;
	public static final int abc_menu_sym_shortcut_label;
	public static final int abc_prepend_shortcut_label;
	public static final int abc_search_hint = 2131755261;
	public static final int abc_searchview_description_clear = 2131755262;
	public static final int abc_searchview_description_query = 2131755263;
	public static final int abc_searchview_description_search;
	public static final int abc_searchview_description_submit = 2131755265;
	public static final int abc_searchview_description_voice = 2131755266;
	public static final int abc_shareactionprovider_share_with = 2131755267;
	public static final int abc_shareactionprovider_share_with_application = 2131755268;
	public static final int abc_toolbar_collapse_description = 2131755269;
	public static final int search_menu_title = 2131755558;
	public static final int status_bar_notification_info_overflow = 2131755559;
	static {
		// Assignments run in declaration order. A reference from another class to any of these
		// fields runs this initializer first, whereas references to inline fields compile to the
		// literal value.
		abc_action_bar_up_description = 2131755244;
		abc_menu_alt_shortcut_label = 2131755251;
		abc_menu_ctrl_shortcut_label = 2131755252;
		abc_menu_delete_shortcut_label = 2131755253;
		abc_menu_enter_shortcut_label = 2131755254;
		abc_menu_function_shortcut_label = 2131755255;
		abc_menu_meta_shortcut_label = 2131755256;
		abc_menu_shift_shortcut_label = 2131755257;
		abc_menu_space_shortcut_label = 2131755258;
		abc_menu_sym_shortcut_label = 2131755259;
		abc_prepend_shortcut_label = 2131755260;
		abc_searchview_description_search = 2131755264;
	}
}
