package com.seldalia.module_common_business;

/**
 * 业务常量统一放置此类中
 */

public class BusinessConstant {

}
