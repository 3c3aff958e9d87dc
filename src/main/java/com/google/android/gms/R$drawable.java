/*
 * Holds int identifiers for sign-in button, plus-one and powered-by images as static fields that
 * other code reads; the class is final and keeps no instance state.
 */
package com.google.android.gms;

public final class R$drawable {
	
	/**
	 * Blank final, assigned in the static block. It is not a compile-time constant, so other
	 * classes read its value when this class initializes rather than having the number copied in
	 * when they are compiled.
	 */
	public static final int common_signin_btn_icon_dark;
	public static final int common_signin_btn_icon_disabled_dark = 0x7f020084;
	public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f020085;
	public static final int common_signin_btn_icon_disabled_focus_light = 0x7f020086;
	public static final int common_signin_btn_icon_disabled_light = 0x7f020087;
	public static final int common_signin_btn_icon_focus_dark = 0x7f020088;
	public static final int common_signin_btn_icon_focus_light = 0x7f020089;
	/**
	 * Like the icon dark field, this stays a blank final, and its value is set only during class
	 * initialization.
	 */
	public static final int common_signin_btn_icon_light;
	public static final int common_signin_btn_text_disabled_dark = 0x7f020090;
	public static final int common_signin_btn_text_disabled_focus_dark = 0x7f020091;
	public static final int common_signin_btn_text_disabled_focus_light = 0x7f020092;
	public static final int common_signin_btn_text_disabled_light = 0x7f020093;
	public static final int common_signin_btn_text_focus_dark = 0x7f020094;
	public static final int common_signin_btn_text_focus_light = 0x7f020095;
	public static final int common_signin_btn_text_normal_dark = 0x7f020097;
	public static final int common_signin_btn_text_normal_light = 0x7f020098;
	public static final int common_signin_btn_text_pressed_dark = 0x7f020099;
	public static final int common_signin_btn_text_pressed_light = 0x7f02009a;
	/**
	 * Declaration order does not follow value order: these four values sit between the icon and
	 * text ranges above. Every value in the class is distinct.
	 */
	public static final int common_signin_btn_icon_normal_dark = 0x7f02008b;
	public static final int common_signin_btn_icon_normal_light = 0x7f02008c;
	public static final int common_signin_btn_icon_pressed_dark = 0x7f02008d;
	public static final int common_signin_btn_icon_pressed_light = 0x7f02008e;
	public static final int common_signin_btn_text_dark;
	public static final int common_signin_btn_text_light;
	public static final int ic_plusone_medium_off_client = 0x7f0200d7;
	public static final int ic_plusone_small_off_client = 0x7f0200d8;
	public static final int ic_plusone_standard_off_client = 0x7f0200d9;
	public static final int ic_plusone_tall_off_client = 0x7f0200da;
	public static final int powered_by_google_dark = 0x7f0200fa;
	public static final int powered_by_google_light = 0x7f0200fb;

	static {
		// These run once, at class initialization. Each blank final must be assigned exactly once
		// on this path, or the class fails to compile.
		common_signin_btn_icon_dark = 0x7f020083;
		common_signin_btn_icon_light = 0x7f02008a;
		common_signin_btn_text_dark = 0x7f02008f;
		common_signin_btn_text_light = 0x7f020096;
	}
}
