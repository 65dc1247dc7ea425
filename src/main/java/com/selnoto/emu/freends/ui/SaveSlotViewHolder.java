package com.selnoto.emu.freends.ui;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * ListView组件包装类.
 */
class SaveSlotViewHolder {
    
    /**
     * 保存插槽列表控件适配器
     */
    final SaveSlotAdapter adapter;
    
    /**
     * 构造方法
     * @param adapter 保存插槽列表控件适配器
     */
    SaveSlotViewHolder(SaveSlotAdapter adapter){
        // Holds the row's child views, found once at inflate time, so getView skips findViewById
        // on recycled rows.
        super();
        this.adapter = adapter;
    }
    
    /**
     * 保存插槽截图 显示上屏
     */
    ImageView topImage;
    
    /**
     * 保存插槽截图 显示下屏
     */
    ImageView bottomImage;
    
    /**
     * 保存插槽日期
     */
    TextView dateView;
    
    /**
     * 保存插槽标签
     */
    TextView slotView;
    
    /**
     * 保存插槽详细信息
     */
    TextView infoView;
    
    /**
     * 驱动器图标
     */
    ImageView driveImage;
}
