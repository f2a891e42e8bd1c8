package com.solvavik.dubai;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class attr {
	}

	public static final class color {
		public static final int toolbar_color = 0x7f050000;
	}

	public static final class drawable {
		public static final int ic_launcher = 0x7f020000;
	}

	public static final class id {
		public static final int ext_page_back = 0x7f060002;
		public static final int ext_page_close = 0x7f060004;
		public static final int ext_page_forward = 0x7f060003;
		public static final int ext_page_view = 0x7f060005;
		public static final int flipp_view = 0x7f060000;
		public static final int map_view = 0x7f060001;
	}

	public static final class layout {
		public static final int view = 0x7f030000;
	}

	public static final class string {
		public static final int app_name = 0x7f040001;
		public static final int back_button = 0x7f040003;
		public static final int close_button = 0x7f040002;
		public static final int forward_button = 0x7f040004;
		public static final int hello = 0x7f040000;
		public static final int map_name = 0x7f040005;
	}
}
