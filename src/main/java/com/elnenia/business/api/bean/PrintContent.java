package com.elnenia.business.api.bean;

/**
 * One print item. The type and align codes are listed on the fields.
 */
public class PrintContent {
	// 内容
	public String content = "";

	// 类型：1 文本，2二维码，3条形码，4图片
	public int type = 0;

	// 对齐方式:0-左对齐 1-居中 2-右对齐
	public int align = 0;

	// 字体大小
	public int size = 0;

}
