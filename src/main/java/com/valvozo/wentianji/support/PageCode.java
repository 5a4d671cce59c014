/*
 * Assigns each app page a fixed five-digit string code, numbered in sequence from 00001 to 00020;
 * they are strings, so the leading zeros are kept.
 */
package com.valvozo.wentianji.support;

/**
 * Codes must stay unique. When one is passed to StatisticalAgent, it becomes the key of that
 * page's statistics, and two pages sharing a code would merge their counts and times.
 */
public class PageCode {

	public static final String MAIN = "00001";				//首页
	public static final String SUMMARY = "00002";			//摘要页
	public static final String DETAIL = "00003";			//详情页
	public static final String SOURCE = "00004";			//原文页
	public static final String ADD_KEY_NEWS = "00005";		//添加关键词
	public static final String ADD_KEY_STOCK = "00006";		//添加股票信息
	public static final String COLLECTION = "00007";		//收藏列表
	public static final String LOGIN = "00008";				//登陆页面
	public static final String REGISTER = "00009";			//注册页面
	public static final String FIND_PASSWORD = "00010";		//找回密码页面
	public static final String PUSH_SETTING = "00011";		//推送设置
	public static final String CONTENT_SETTING = "00012";	//内容设置
	public static final String FONT_SETTING = "00013";		//字号设置
	public static final String FEEDBACK = "00014";			//意见反馈
	public static final String ABOUT = "00015";				//关于页面
	public static final String AGREEMENT = "00016";			//用户协议
	public static final String USERINFO = "00017";       //个人信息
	public static final String SETTING = "00018";       //设置
	public static final String SPREADPATH = "00019";       //传播路径
	public static final String TIANJIINDEX = "00020";       //天机指数
}
