package com.alnora.slidingmenu.lib.app;

import android.view.View;
import android.view.ViewGroup;

import com.alnora.slidingmenu.lib.SlidingMenu;

/*
 * 内容根视图接口
 * 当使用这个侧滑菜单时，需要作为返回菜单的Activity来实现这个接口
 * 用来处理activity内切换用的侧滑菜单的方法。
 */
public interface SlidingActivityBase {
	
	/*
	 * 获取侧滑菜单
	 */
	public SlidingMenu getSlidingMenu();
	
	/*
	 * 将所选内容切换到以命令打开的内容。
	 */
	public void toggle();
	
	/*
	 * 显示在主窗口菜单。这个效果在一动画显示的菜单。
	 */
	public void showContent();
	
	/*
	 * 显示菜单。这效果在一动画移动菜单显示。
	 */
	public void showMenu();
	
	/*
	 * 显示二级菜单
	 */
	public void showSecondaryMenu();
	
	/*
	 * 将视图资源作为返回菜单中显示
	 */
	public void setBehindContentView(int id);
	
	/*
	 * 将视图资源作为返回菜单中显示
	 */
	public void setBehindContentView(View v);
	
	/*
	 * 将视图资源作为返回菜单中显示
	 */
	public void setBehindContentView(View v, ViewGroup.LayoutParams params);
	
	/*
	 * 设置是否启用动作栏项目和小部件触摸通过接触边，占上风的滑动菜单。
	 */
	public void setSlidingActionBarEnabled(boolean b);
}
