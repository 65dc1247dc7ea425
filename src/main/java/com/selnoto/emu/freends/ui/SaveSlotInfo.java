package com.selnoto.emu.freends.ui;

import android.graphics.Bitmap;

/** 保存插槽信息 */
class SaveSlotInfo {
	
	/** 状态菜单实例 */
	final StateMenu menu;
	
	/** 有效性 */
	boolean valid;
	
	/** 插槽序号 */
	int slotNumber;
	
	/** 插槽标签 */
	String slotLabel;
	
	/** 插槽文件路径 */
	String filePath;
	
	/** 时间戳 */
	long timestamp;
	
	/** 日期文本 */
	String dateText;
	
	/** 插槽截图 显示上屏 */
	Bitmap screenshotTop;
	
	/** 插槽截图 显示下屏 */
	Bitmap screenshotBottom;
	
	int flags;
	
	/** 游玩时间（秒） */
	long playTime;
	
	/** 文件大小 */
	long fileSize;
	
	/** 版本信息 */
	String version;
	
	/**
	 * 构造方法
	 * @param menu 状态菜单实例
	 */
	SaveSlotInfo(StateMenu menu){
		// When valid is false, the adapter shows the slot as corrupted. playTime is in seconds and
		// fileSize in bytes, as the adapter formats them.
		super();
		this.menu = menu;
	}
}
