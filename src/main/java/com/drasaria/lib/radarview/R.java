package com.drasaria.lib.radarview;

/**
 * 自动生成的常量类
 */
public final class R{
	
	/**
	 * View 对应的常量
	 */
	public static final class layout{
		public static final int view_radar = 2130968782;
		public static final int item_result = 2130968699;
	}
	
	/**
	 * View的 ID常量
	 */
	public static final class id{
		public static final int tv_result_name = 2131624406;
		public static final int iv_result = 2131624405;
		public static final int iv_bg_wave = 2131624582;
		public static final int iv_center_icon = 2131624583;
		public static final int rl_parent = 2131624584;
		public static final int tvTip = 2131624585;
	}
	
	/**
	 * Drawable常量
	 */
	public static final class drawable{
		public static final int wave0 = 2130838023;
		public static final int wave1 = 2130838024;
		public static final int wave3 = 2130838026;
		public static final int wave2 = 2130838025;
		public static final int wave5 = 2130838028;
		public static final int wave4 = 2130838027;
		public static final int anim_wave = 2130837602;
		public static final int bg_name_result = 2130837607;
	}
}
