package com.valvozo.wentianji.view.swipemenulistview;

/**
 * 菜单item创建接口
 */
public interface SwipeMenuCreator {
    /**
     * Receives the menu to populate with its items.
     */
    void create(SwipeMenu menu);
}
