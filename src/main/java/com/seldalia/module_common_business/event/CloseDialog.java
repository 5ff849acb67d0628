package com.seldalia.module_common_business.event;

/**
 * 关闭当前正在显示的dialog事件总线对象
 */
public class CloseDialog {

}
